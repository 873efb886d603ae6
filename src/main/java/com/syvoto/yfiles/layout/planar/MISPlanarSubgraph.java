/*
 * Computes a planar subgraph and a matching edge order around every node for the graph held by a
 * PlanarInformation. createPlanarization first gets a vertex order from VertexOrder. It may try
 * several randomized orders and keep the one with the fewest hidden edges. It then lets
 * OverlapGraphMIS split the edges into two sets plus a list of hidden edges for that order. Each
 * node's edges are arranged as: edge to its order predecessor, its sorted first-set edges, edge to
 * its successor, its sorted second-set edges. Faces and the outer face follow, and the getters
 * work only once isValid has been set.
 */
package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.LoggingUtil;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.DefaultEdgeLayout;
import com.syvoto.yfiles.layout.DefaultGraphLayout;
import com.syvoto.yfiles.layout.DefaultNodeLayout;

import java.util.Comparator;
import java.util.List;

/**
 * An implementation of {@link IInitialPlanarSubgraph} which tries to find a
 * planar subgraph using a Vertex Ordering Heuristic.
 */
@Deprecated
@Internal
public class MISPlanarSubgraph implements IInitialPlanarSubgraph {

  //! common values

  /**
   * the link to the graph structure
   */
  protected Graph graph;

  /**
   * the PlanarInformation object this instance operates on
   */
  protected PlanarInformation planar;


  /**
   * the hidden Edge List
   */
  protected EdgeList hiddenEdges;

  /**
   * The first Node of the computed vertex order
   */
  protected Node globalSource = null;

  /**
   * The last Node of the computed vertex order
   */
  protected Node globalSink = null;

  /**
   * computes the order of the vertices for the MIS Algorithm
   */
  protected VertexOrder vertexOrder;

  /**
   * the edge map with the weight for each edge
   */
  protected IEdgeMap weight;

  /**
   * the Edge that determines the outer face
   */
  protected Edge outerFaceDeterminationEdge = null;
  /**
   * the Node whose first ordered edge determines the outer face
   */
  protected Node outerFaceDeterminationNode = null;

  /**
   * Whether the results of {@link #createPlanarization(PlanarInformation)} are available.
   */
  protected boolean isValid = false;

  //! control parameters


  /**
   * Indicates whether some randomization is incorporated into the embedding process.
   */
  private boolean randomizationEnabled;
  /**
   * Upper bound on how many randomized orders calcOrdering tries; the trial loop also stops early
   * once an order hides no edge.
   */
  private int iterations = 50;


  /**
   * Utility Classes
   */
  protected MIS1Comparator mis1Comparator;
  /**
   * Sorts a node's second-set edges; setOrderNumbers and setCurrentNode must be called before each
   * sort, as createCircularEdgeOrder does for every node.
   */
  protected MIS2Comparator mis2Comparator;
  /**
   * Sorts a node's out-edges by their positions in the per-node cyclic list built in
   * createCircularEdgeOrder.
   */
  protected EdgeListComparator edgeListComparator;

  /**
   * Constructs a new instance of MISPlanarSubgraph.
   */
  public MISPlanarSubgraph() {
    // Without a preset edge, the outer face is later taken from the first edge placed at
    // outerFaceDeterminationNode in createCircularEdgeOrder.
    outerFaceDeterminationEdge = null;
    outerFaceDeterminationNode = null;

    globalSource = null;
    globalSink = null;

    //initially, no results are available
    isValid = false;

    // The comparators are created once and reused for every node; their node and order array are
    // set again before each sort.
    mis1Comparator = new MIS1Comparator();
    mis2Comparator = new MIS2Comparator();
    edgeListComparator = new EdgeListComparator();

    vertexOrder = new VertexOrder();
    // Every edge weighs 1, so OverlapGraphMIS treats all edges alike when it chooses which ones to
    // hide.
    weight = new UnitWeightMap();
  }

  /**
   * Indicates whether some randomization is incorporated
   * into the embedding process.
   * If a simple randomization is used, it is possible to do several runs of the algorithm
   * and returning the one with the minimal number of hidden Edges.
   * The default value is <c>false</c>.
   */
  public boolean isRandomizationEnabled() {
    return randomizationEnabled;
  }

  /**
   * Indicates whether some randomization is incorporated
   * into the embedding process.
   * If a simple randomization is used, it is possible to do several runs of the algorithm
   * and returning the one with the minimal number of hidden Edges.
   * The default value is <c>false</c>.
   */
  public void setRandomizationEnabled(boolean value) {
    // Read by createPlanarization, which passes it to VertexOrder and uses it in calcOrdering to
    // choose between the trial loop and a single order.
    randomizationEnabled = value;
  }

  /**
   * Number of iterations for the randomization process.
   * The default value is 50 Iterations
   */
  public int getIterations() {
    return iterations;
  }

  /**
   * Number of iterations for the randomization process.
   * The default value is 50 Iterations
   */
  public void setIterations(int value) {
    iterations = value;
  }

  /**
   * @see com.syvoto.yfiles.layout.planar.IInitialPlanarSubgraph#getHiddenEdges()
   */
  @Override
  public EdgeList getHiddenEdges() {
    // The hidden list is only meaningful after createPlanarization; before that the call throws
    // instead of returning a stale or null list.
    if (isValid) {
      return hiddenEdges;
    } else {
      throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }
  }

  /**
   * @return the first Node of the vertex order
   */
  public Node getSource() {
    // Only available after createPlanarization has set isValid; otherwise an exception is thrown.
    if (isValid) {
      return globalSource;
    } else {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
  }

  /**
   * @return the last Node of the vertex order
   */
  public Node getSink() {
    if (isValid) {
      return globalSink;
    } else {
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }
  }


  /**
   * @see com.syvoto.yfiles.layout.planar.IInitialPlanarSubgraph#createPlanarization(PlanarInformation)
   */
  @Override
  public void createPlanarization(PlanarInformation planarInformation)
  {
    // Keeps the PlanarInformation; its reverse edges, faces and outer face are filled in by the
    // steps below.
    this.planar = planarInformation;
    graph = planar.getGraph();

    // With no nodes or no edges there is nothing to order or embed: the result is an empty hidden
    // list, and no faces are computed.
    if (graph.nodeCount() == 0 || graph.edgeCount() == 0) {
      //only the trivial case
      hiddenEdges = new EdgeList();
      isValid = true;
      return;
    }

    // VertexOrder must know the graph and the randomization flag before calcOrdering asks it for
    // an order.
    vertexOrder.setGraph(graph);
    vertexOrder.setRandomizationEnabled(randomizationEnabled);

    //the order number of each vertex
    int[] order = new int[graph.nodeCount()];

    // The order array is indexed by Node.index(). Once calcOrdering returns, it holds 1-based
    // positions: the first node of the returned list gets 1.
    OverlapGraphMIS ogmis = new OverlapGraphMIS(graph, weight);
    //calculate an ordering of the vertices
    NodeList nodeList = calcOrdering(order, ogmis);

    // Runs the set computation again for the final order. In randomized mode the last trial may
    // not be the best one, and its hidden edges were unhidden, so this call produces the result
    // that is kept.
    ogmis.computeMaximumIndependentSets(nodeList, order);

    hiddenEdges = ogmis.getHiddenEdges();

    //now, for each Node the predecessor and the successor Edge of the actual ordering is calculated
    //that are needed later on

    INodeMap pred = graph.createNodeMap();
    INodeMap succ = graph.createNodeMap();

    // pred and succ must come from the final order before the circular edge order is built; both
    // maps are disposed right after use.
    initOrdering(pred, succ, nodeList);

    // The two sets are wrapped in new EdgeLists. The per-node order built from them is left in the
    // graph's out-edge order for calcFaces.
    createCircularEdgeOrder(new EdgeList(ogmis.getMis1().iterator()),
        new EdgeList(ogmis.getMis2().iterator()),
        pred, succ, order);

    graph.disposeNodeMap(pred);
    graph.disposeNodeMap(succ);

    //the faces of the planarization can now be calculated

    planar.calcFaces();

    // If createCircularEdgeOrder picked no edge, the graph's first edge decides the outer face.
    if (outerFaceDeterminationEdge == null) {
      outerFaceDeterminationEdge = graph.firstEdge();
    }
    planar.setOuterFace(planar.faceOf(outerFaceDeterminationEdge));
    outerFaceDeterminationEdge = null;

    // Set before dispose so that the getters work from here on.
    isValid = true;

    dispose();
  }

  /**
   * Calculates the vertex Ordering
   * and the hidden Edges using the OverlapGraphMIS
   */
  protected NodeList calcOrdering(int[] order,
                                  OverlapGraphMIS ogmis) {
    int index = 1;

    NodeList newOrderedNodes = new NodeList();
    NodeList minOrderedNodes = null;

    // Randomized mode: each trial draws an order, numbers it, runs the set computation and keeps a
    // copy of the order with the fewest hidden edges.
    if (randomizationEnabled) {
      //if the is configured to be random, run the algorithm with different starting points and taking the one with the minimal number of Crossing Edges

      int iterationCount = 0;

      int minCrossingEdges = Integer.MAX_VALUE;

      // Stops after iterations trials, or as soon as an order needs no hidden edge, since none can
      // do better. Example: with 50 iterations and a trial hiding 0 edges in round 3, only 3
      // trials run.
      while ((iterationCount < iterations) && (minCrossingEdges > 0)) {
        vertexOrder.computeVertexOrder(newOrderedNodes);

        INodeCursor nc;
        // Numbering restarts at 1 in each trial, because computeMaximumIndependentSets reads
        // positions from order.
        index = 1;
        for (nc = newOrderedNodes.nodes(); nc.ok(); nc.next()) {
          order[nc.node().index()] = index++;
        }

        ogmis.computeMaximumIndependentSets(newOrderedNodes, order);

        hiddenEdges = ogmis.getHiddenEdges();
        // The test is strict, so on a tie the earlier order is kept.
        if (minCrossingEdges > hiddenEdges.size()) {
          minCrossingEdges = hiddenEdges.size();
          // A copy is kept because the same list object is handed to computeVertexOrder in every
          // trial.
          minOrderedNodes = new NodeList();
          for (nc = newOrderedNodes.nodes(); nc.ok(); nc.next()) {
            minOrderedNodes.addLast(nc.node());
          }
        }
        // reset graph
        for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
          // Unhides this trial's hidden edges so that the next trial and the final run in
          // createPlanarization start from the whole graph.
          graph.unhide(ec.edge());
        }
        iterationCount++;
      }
      // From here on both branches work on the best order found.
      newOrderedNodes = minOrderedNodes;
    } else {
      //directly take the Result of the vertex ordering
      vertexOrder.computeVertexOrder(newOrderedNodes);
      minOrderedNodes = newOrderedNodes;

    }
    //store the determined vertex priority
    index = 1;
    // Renumbers order from the kept list, since the last trial may have left the numbers of a
    // worse order. Example: the best order [c, a, b] gives c=1, a=2, b=3.
    for (INodeCursor nc = minOrderedNodes.nodes(); nc.ok(); nc.next()) {
      order[nc.node().index()] = index++;
    }

    INodeCursor ends = newOrderedNodes.nodes();
    ends.toFirst();
    // Source and sink are the two ends of the list; with a single node they are the same node.
    globalSource = ends.node();
    ends.toLast();
    globalSink = ends.node();

    for (INodeCursor nc = newOrderedNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // The first node in the order that has an incident edge becomes the node whose first placed
      // edge later fixes the outer face; isolated nodes are skipped because they contribute no
      // edge.
      if (node.degree() != 0) {
        outerFaceDeterminationNode = node;
        break;
      }
    }

    return newOrderedNodes;
  }

  /**
   * Initializes the Ordering <br>
   * For each Node stores the Edge to its predecessor in <c>pred</c>
   * and the Edge to its successor in <c>succ</c>, according to the Ordering <c>nodeList</c>
   */
  protected void initOrdering(INodeMap pred, INodeMap succ, NodeList nodeList) {
    Node node;
    Edge edge;
    for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Both maps start at null, so the first node, the last node and nodes with no edge to an
      // order neighbour report no such edge.
      pred.set(n, null);
      succ.set(n, null);
    }

    for (INodeCursor nc = nodeList.nodes(); nc.ok(); nc.next()) {

      node = nc.node();
      // The node's list cell gives access to its neighbours in the order.
      ListCell cell = nodeList.findCell(node);

      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {

        edge = ec.edge();
        // The first node has no predecessor and the last has no successor, so each check is
        // guarded before the neighbouring cell is read. If several edges join the same two nodes,
        // the last one seen is stored. An edge to the predecessor is never taken as the successor
        // edge.
        if (node != nodeList.first()
            && edge.opposite(node) == nodeList.predCell(cell).getInfo()) {
          pred.set(node, edge);
        } else if (node != nodeList.last()
            && edge.opposite(node) == nodeList.succCell(cell).getInfo()) {
          succ.set(node, edge);
        }
      }
    }
  }

  /**
   * Calculates the incident edges for the mis-edges
   */
  protected void calcMISIncidents(EdgeList edgeList, INodeMap misIncidents) {
    Edge edge;
    Node src, tgt;

    // Each edge is appended to the lists of both its end nodes, so a node collects every edge of
    // the set it touches. Lists are created on first use, and nodes that touch no edge of the set
    // keep null.
    for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
      edge = ec.edge();
      src = edge.source();
      tgt = edge.target();

      if (misIncidents.get(src) == null) {
        EdgeList mis = new EdgeList();
        mis.add(edge);
        misIncidents.set(src, mis);
      } else {
        ((EdgeList) misIncidents.get(src)).add(edge);
      }

      if (misIncidents.get(tgt) == null) {
        EdgeList mis = new EdgeList();
        mis.add(edge);
        misIncidents.set(tgt, mis);
      } else {
        ((EdgeList) misIncidents.get(tgt)).add(edge);
      }
    }
  }

  /**
   * The main method to compute the circular order of incident edges of all vertices.
   */
  protected void createCircularEdgeOrder(EdgeList mies1, EdgeList mies2,
                                         INodeMap pred, INodeMap succ,
                                         int[] order) {

    EdgeList edgeList;

    //misIncidents stores the edges incident to a node that belong to the edge-partition sets
    INodeMap mis1Incidents = graph.createNodeMap();
    INodeMap mis2Incidents = graph.createNodeMap();
    calcMISIncidents(mies1, mis1Incidents);
    calcMISIncidents(mies2, mis2Incidents);

    // Reverse edges must exist before the loop, which calls planar.getReverse for edges that enter
    // the current node.
    createReverseEdges();

    //set the order numbers of the mis-comparators used to sort adjacent edges
    mis1Comparator.setOrderNumbers(order);
    // Both comparators read the same order array that calcOrdering filled.
    mis2Comparator.setOrderNumbers(order);

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();

      EdgeList edgeListFinal = new EdgeList();

      edgeList = (EdgeList) mis1Incidents.get(node);  //The edges incident to "node" that belong to ies1

      if (edgeList != null) {
        // Example with the node at position 5 and first-set neighbours at 7, 9 and 2. Same side
        // sorts descending, so 9 comes before 7. Different sides sort ascending, so 2 comes first.
        // The result is 2, 9, 7.
        mis1Comparator.setCurrentNode(node);
        edgeList.sort(mis1Comparator);
      }

      EdgeList edgeList2 = (EdgeList) mis2Incidents.get(node); //The edges incident to "node" that belong to ies2
      if (edgeList2 != null) {
        // With the same positions, 5 and neighbours 7, 9, 2, the second-set order is 7, 9, 2. Same
        // side sorts ascending, and across sides the larger number comes first.
        mis2Comparator.setCurrentNode(node);
        edgeList2.sort(mis2Comparator);
      }
      //Step 1: add (the reverse of) the previous node incoming edge as first edge
      {
        // Step 1 puts the edge to the order predecessor first. Each edge is added in the direction
        // leaving the node, using its reverse when the node is the target, because sortOutEdges
        // orders outgoing edges.
        Edge predEdge = (Edge) pred.get(node);
        if (predEdge != null) {
          if (predEdge.source() == node) {
            edgeListFinal.add(predEdge);
          } else {
            edgeListFinal.add(planar.getReverse(predEdge));
          }
        }
      }

      //Step 2: add all outgoing mis1 predList (ascending order)
      //and all incoming mis1 predList (descending order)
      if (edgeList != null) {
        for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();

          //outgoing case:
          Node source = edge.source();
          Node searchNode = node;
          if (source == searchNode) {
            edgeListFinal.add(edge);
          } else {
            edgeListFinal.add(planar.getReverse(edge));
          }

          // Only the first edge placed after the predecessor edge at outerFaceDeterminationNode is
          // recorded, and only if no edge was preset; later edges leave it unchanged.
          if ((node == outerFaceDeterminationNode) &&
              (outerFaceDeterminationEdge == null)) {
            outerFaceDeterminationEdge = (Edge) edgeListFinal.last();
          }
        }
      }

      //Step 3: add successor Edge of previous ordering

      Edge edge = (Edge) succ.get(node);
      // Step 3 places the successor edge between the two sets, so in the cyclic list the first-set
      // edges lie between predecessor and successor and the second-set edges lie after the
      // successor.
      if (edge != null) {
        Node source = edge.source();
        Node searchNode = node;
        if (source == searchNode) {
          edgeListFinal.add(edge);
        } else {
          edgeListFinal.add(planar.getReverse(edge));
        }
        if ((node == outerFaceDeterminationNode) &&
            (outerFaceDeterminationEdge == null)) {
          outerFaceDeterminationEdge = (Edge) edgeListFinal.last();
        }
      }

      //Step 4: add all outgoing mis2 predList (ascending order)
      //and all incoming mis2 predList (descending order)

      if (edgeList2 != null) {
        for (IEdgeCursor ec = edgeList2.edges(); ec.ok(); ec.next()) {
          edge = ec.edge();

          //outgoing case:
          if (edge.source() == node) {
            edgeListFinal.add(edge);
          } else {
            edgeListFinal.add(planar.getReverse(edge));
          }

          if ((node == outerFaceDeterminationNode) &&
              (outerFaceDeterminationEdge == null)) {
            outerFaceDeterminationEdge = (Edge) edgeListFinal.last();
          }
        }
      }

      // The finished list gives each out-edge its cyclic rank, and sortOutEdges reorders the
      // node's outgoing edges to match.
      edgeListComparator.setEdgeList(edgeListFinal);
      node.sortOutEdges(edgeListComparator);
    }

    graph.disposeNodeMap(mis1Incidents);
    graph.disposeNodeMap(mis2Incidents);
  }

  /**
   * Creates the reverse edge of each edge of the graph
   * in the planar information.
   */
  protected void createReverseEdges() {
    // Iterates a snapshot of the current edges, so each of them gets exactly one reverse even if
    // createReverse adds edges to the graph.
    EdgeList edgeList = new EdgeList(graph.getEdgeCursor());
    for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
      planar.createReverse(ec.edge());
    }
  }

  /**
   * Hook for releasing temporary data; does nothing here.
   */
  public void dispose() {
  }

  /**
   * Debug method logging the Vertex order.
   */
  protected void showVertexOrder(int[] order) {
    LoggingUtil.log(0, "VERTEX ORDER");
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Prints each node with its 1-based position taken from order.
      LoggingUtil.log(0, "Node: " + node + " index: " + order[node.index()]);
    }
  }

  /**
   * Debug method logging the edge partition result.
   */
  protected void showEdgePartitionResult(List mies1, List mies2) {
    LoggingUtil.log(0, "EDGE PARTITION RESULT");

    LoggingUtil.log(0, "SET ONE");
    for (int i = 0; i < mies1.size(); i++) {
      LoggingUtil.log(0, " edge: " + mies1.get(i));
    }

    LoggingUtil.log(0, "SET TWO");
    for (int i = 0; i < mies2.size(); i++) {
      LoggingUtil.log(0, " edge: " + mies2.get(i));
    }

    LoggingUtil.log(0, "HIDDEN EDGES");
    for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      LoggingUtil.log(0, " edge: " + ec.edge());
    }
  }

  /**
   * Debug method building a layout of the MIS edges as arcs above and below
   * the vertices placed in their order.
   */
  protected void showGraphicDebug(EdgeList mis1, EdgeList mis2, int[] order) {
    DefaultGraphLayout layout = new DefaultGraphLayout();
    DefaultNodeLayout nodeLayout;
    DefaultEdgeLayout edgeLayout;
    IEdgeCursor ec;

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      nodeLayout = new DefaultNodeLayout();
      nodeLayout.setSize(20, 20);
      // Nodes sit on one horizontal line, 40 units apart by order number, each 20 by 20.
      nodeLayout.setLocation(order[node.index()] * 40, 0);
      layout.setNodeLayout(node, nodeLayout);
    }

    for (ec = mis1.edges(); ec.ok(); ec.next()) {
      edgeLayout = new DefaultEdgeLayout();

      int distance = order[ec.edge().target().index()] - order[ec.edge().source().index()];
      // Each first-set edge gets one bend above the line, at x halfway between the two node
      // positions plus 10 (half a node width) and a height of 20 per step of distance. Example:
      // source at 2 and target at 5 give distance 3 and a bend at (150, -60). A target earlier in
      // the order gives a negative distance and flips the arc.
      edgeLayout.addPoint(order[ec.edge().source().index()] * 40 + distance * 20 + 10, -distance * 20);
      layout.setEdgeLayout(ec.edge(), edgeLayout);
    }

    for (ec = mis2.edges(); ec.ok(); ec.next()) {
      edgeLayout = new DefaultEdgeLayout();

      int distance = order[ec.edge().target().index()] - order[ec.edge().source().index()];
      // Second-set edges get the same bend mirrored below the line, at y = distance * 20.
      edgeLayout.addPoint(order[ec.edge().source().index()] * 40 + distance * 20 + 10, distance * 20);
      layout.setEdgeLayout(ec.edge(), edgeLayout);
    }
  }

  /**
   * Debug method logging incoming and outgoing
   * edges under each Node
   */
  protected void showIncidentEdges(INodeMap mis1Edges, INodeMap mis2Edges,
                                   IEdgeMap inEdge, IEdgeMap outEdge) {
    LoggingUtil.log(0, "INCIDENT EDGES");

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      LoggingUtil.log(0, " Node: " + node + " ->: " + (Edge) outEdge.get(node));
      LoggingUtil.log(0, " Node: " + node + " <-: " + (Edge) inEdge.get(node));

      EdgeList list = (EdgeList) mis1Edges.get(node);
      if (list != null) {
        for (IEdgeCursor ec = list.edges(); ec.ok(); ec.next()) {
          LoggingUtil.log(0, "  MIS1: Node: " + node + " Edge: " + ec.edge());
        }
      }
      list = (EdgeList) mis2Edges.get(node);
      if (list != null) {
        for (IEdgeCursor ec = list.edges(); ec.ok(); ec.next()) {
          LoggingUtil.log(0, "  MIS2: Node: " + node + " Edge: " + ec.edge());
        }
      }
    }
  }

  /**
   * Compares two edges whether they appear earlier or later in the EdgeList.
   * This class only makes sense in the context of a Node, because it only sorts
   * the edges in the Comparators EdgeList to order the edges of a node to the next
   * edges in the EdgeList - so, each edge is contained in the two EdgeLists of its
   * adjacent Nodes.
   */
  public static class EdgeListComparator implements Comparator {

    /**
     * The sorted edge list.
     */
    @Deprecated
    @Internal
    public EdgeList sortedEdges;

    /**
     * Sets The new EdgeList
     */
    public void setEdgeList(EdgeList sortedEdges) {
      // The list is stored by reference and must stay unchanged while a sort using this comparator
      // runs.
      this.sortedEdges = sortedEdges;
    }

    @Override
    public int compare(Object o1, Object o2) {
      Edge edge1 = (Edge) o1;
      Edge edge2 = (Edge) o2;
      // Edges rank by their position in sortedEdges, so sorting reproduces that list's order.
      // Example: for the list [e3, e1, e2], e1 ranks below e2 and above e3.
      int sortedIndex1 = sortedEdges.indexOf(edge1);
      int sortedIndex2 = sortedEdges.indexOf(edge2);

      return Comparators.compare(sortedIndex1, sortedIndex2);
    }
  }

  /**
   * Implements the comparator to sort the edges of MIS2 at <c>currentNode</c>.
   * Edges whose opposite nodes lie on the same side of <c>currentNode</c> in the order
   * are sorted ascending by the order numbers of the opposite nodes,
   * edges whose opposite nodes lie on different sides are sorted descending.
   */
  public static class MIS2Comparator implements Comparator {

    /**
     * Node to which the MIS1 and MIS2 edges must be sorted in.
     */
    @Deprecated
    @Internal
    public Node currentNode;

    /**
     * The priority numbers for each vertex. Used to calculate the sorting.
     */
    @Deprecated
    @Internal
    public int[] orderNumbers;

    /**
     * Sets the Node the edges of are sorted
     */
    public void setCurrentNode(Node currentNode) {
      this.currentNode = currentNode;
    }

    /**
     * Sets the priority numbers for each vertex. Used to calculate the sorting.
     */
    public void setOrderNumbers(int[] orderNumbers) {
      // The array is stored by reference and indexed by Node.index().
      this.orderNumbers = orderNumbers;
    }

    @Override
    public int compare(Object o1, Object o2) {
      int result = 0;
      Edge edge1 = (Edge) o1;
      Edge edge2 = (Edge) o2;

      // Positions are compared against currentNode's own position, which splits its neighbours
      // into those before it and those after it in the order.
      int searchNumber = orderNumbers[currentNode.index()];

      int order1 = orderNumbers[edge1.opposite(currentNode).index()];
      int order2 = orderNumbers[edge2.opposite(currentNode).index()];

      // Same side sorts ascending: with currentNode at 5, neighbours 7 and 9 give 7 first.
      // Different sides sort descending, so 8 comes before 2. A neighbour at position 5 itself, as
      // with a self-loop, always falls into the different-sides branch.
      if (((order1 > searchNumber) && (order2 > searchNumber)) ||
          ((order1 < searchNumber) && (order2 < searchNumber))) {
        if (order1 > order2) {
          result = 1;
        } else if (order1 < order2) {
          result = -1;
        } else {
          result = 0;
        }
      } else {
        if (order1 > order2) {
          result = -1;
        } else if (order1 < order2) {
          result = 1;
        } else {
          result = 0;
        }
      }

      return result;
    }
  }


  /**
   * Implements the comparator to sort the edges of MIS1 at <c>currentNode</c>.
   * Edges whose opposite nodes lie on the same side of <c>currentNode</c> in the order
   * are sorted descending by the order numbers of the opposite nodes,
   * edges whose opposite nodes lie on different sides are sorted ascending.
   */
  public static class MIS1Comparator implements Comparator {

    /**
     * Node to which the MIS1 and MIS2 edges must be sorted in.
     */
    @Deprecated
    @Internal
    public Node currentNode;

    /**
     * The priority numbers for each vertex. Used to calculate the sorting.
     */
    @Deprecated
    @Internal
    public int[] orderNumbers;

    /**
     * Sets the priority numbers for each vertex. Used to calculate the sorting.
     */
    public void setOrderNumbers(int[] orderNumbers) {
      this.orderNumbers = orderNumbers;
    }

    /**
     * Sets the Node, the edges of are sorted
     */
    public void setCurrentNode(Node currentNode) {
      this.currentNode = currentNode;
    }

    @Override
    public int compare(Object o1, Object o2) {
      int result = 0;
      Edge edge1 = (Edge) o1;
      Edge edge2 = (Edge) o2;

      int searchNumber = orderNumbers[currentNode.index()];

      int order1 = orderNumbers[edge1.opposite(currentNode).index()];
      int order2 = orderNumbers[edge2.opposite(currentNode).index()];

      // Mirror of MIS2Comparator: same side sorts descending (9 before 7 around position 5), and
      // different sides sort ascending (2 before 8).
      if (((order1 > searchNumber) && (order2 > searchNumber)) ||
          ((order1 < searchNumber) && (order2 < searchNumber))) {
        if (order1 > order2) {
          result = -1;
        } else if (order1 < order2) {
          result = 1;
        } else {
          result = 0;
        }
      } else {
        if (order1 > order2) {
          result = 1;
        } else if (order1 < order2) {
          result = -1;
        } else {
          result = 0;
        }
      }

      return result;
    }
  }


  /**
   * The unit weight map. Always returns 1.
   */
  private final static class UnitWeightMap extends EdgeMapAdapter {
    public UnitWeightMap() {
    }

    @Override
    public int getInt(Object dp) {
      // Every key gets weight 1, whatever edge it is.
      return 1;
    }
  }
}
