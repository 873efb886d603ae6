/*
 * Picks two edge sets from the graph by dynamic programming over a given node order, where each
 * set only takes edges whose order spans are nested or disjoint, favouring higher sums of the
 * integer edge costs. The constructor sizes the per-edge and per-node arrays once.
 * computeMaximumIndependentSets then runs the same pass twice: sortEdgesByOrder splits each node's
 * edges into lower and higher neighbours, and computeBestPaths fills edgeLists from the highest
 * order downwards. The first set is hidden before the second pass, so the two sets share no edge.
 * Afterwards only those two sets stay visible; every other edge is hidden and listed by
 * getHiddenEdges.
 */
package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Deprecated
@Internal
public class OverlapGraphMIS
{

  private Graph graph;
  /**
   * Per edge index, the best edge set found for that edge's span, ending with the edge itself; the
   * entry of the first-last edge is the pass result.
   */
  private ArrayList[] edgeLists; 
  /**
   * Cost sum of the matching edgeLists entry.
   */
  private double[] edgeSums; 
  /**
   * Per edge index, a candidate set that reaches that edge's higher end using the edge as its last
   * span, built from the path so far plus the edge's edgeLists.
   */
  private ArrayList[] edgePaths;
  /**
   * Score of the matching edgePaths entry; zero means no candidate yet, since a candidate is taken
   * only when strictly above the current best.
   */
  private double[] edgeScores; 
  
  /**
   * Slot 0 is unused; order numbers index into this array, so they must equal the 1-based
   * positions in the node list.
   */
  private Node[] orderedNodes;   
  /**
   * Per node index, edges to neighbours of equal or lower order, sorted by neighbour order
   * descending.
   */
  private ArrayList[] incidentEdges; 
  /**
   * Per node index, edges to higher-order neighbours, sorted ascending, so the last entry reaches
   * farthest.
   */
  private ArrayList[] forwardEdges; 
  private ArrayList independentSet1; 
  private ArrayList independentSet2; 
  private EdgeList hiddenEdges;
  private IEdgeMap edgeCosts;

  private SortToLeftComparator leftComparator; 
  private SortToRightComparator rightComparator; 
  private OrderComparator orderComparator; 

  public OverlapGraphMIS(Graph graph, IEdgeMap costsMap)
  {
    this.graph = graph;
    this.edgeCosts = costsMap;
    int nodeCount = graph.nodeCount();
    // One slot more than the current edge count, leaving room for the temporary edge that
    // computeMaximumIndependentSets may add.
    int edgeCount = graph.edgeCount() + 1;
    this.edgeLists = new ArrayList[edgeCount];
    this.edgeSums = new double[edgeCount];
    this.edgePaths = new ArrayList[edgeCount];
    this.edgeScores = new double[edgeCount];
    for (int i = 0; i < edgeCount; i++)
    {
      this.edgeLists[i] = new ArrayList(nodeCount);
      this.edgePaths[i] = new ArrayList(nodeCount);
    }
    this.forwardEdges = new ArrayList[nodeCount];
    this.incidentEdges = new ArrayList[nodeCount];
    for (int i = 0; i < graph.nodeCount(); i++)
    {
      this.forwardEdges[i] = new ArrayList(nodeCount);
      this.incidentEdges[i] = new ArrayList(nodeCount);
    }
    this.hiddenEdges = new EdgeList(); 

    this.orderedNodes = new Node[graph.nodeCount() + 1];
      
    leftComparator = new SortToLeftComparator();
    rightComparator = new SortToRightComparator();
    this.orderComparator = new OrderComparator();
  }

  /**
   * Null until computeMaximumIndependentSets has run; never contains the first-last edge.
   */
  public List getMis1()
  {
    return this.independentSet1;
  }

  /**
   * Contains the first-last edge only when that edge is a real graph edge.
   */
  public List getMis2()
  {
    return this.independentSet2;
  }

  public EdgeList getHiddenEdges()
  {
    return this.hiddenEdges;
  }
  
  /**
   * The arrays are never regrown, so the graph must not have gained nodes or edges since
   * construction. Edges hidden before the call stay hidden and are not added to hiddenEdges.
   */
  public void computeMaximumIndependentSets(NodeList nodes, int[] orderNumbers)
  {
    int orderedNodesSize = nodes.size();

    EdgeList edgesHiddenInThisRun = new EdgeList();

    int runningNodeIndex = 0; // 1-based index into orderedNodes
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
    {
      this.orderedNodes[++runningNodeIndex] = nc.node();
    }

    this.hiddenEdges.clear();
    
    // The first and last nodes span the whole order, so the edgeLists entry of the edge between
    // them holds the result for the complete range; either direction is accepted.
    Node first = nodes.firstNode();
    Node last = nodes.lastNode();
    boolean firstGraphEdge = false; 
    Edge findInFirst = first.getEdgeFrom(last);
    if (findInFirst == null) 
    {
      findInFirst = last.getEdgeFrom(first);
    }
    if (findInFirst == null)
    {
      // temporary edge between first and last node, removed again below
      findInFirst = graph.createEdge(first, last);
      firstGraphEdge = true; 
    }

    for (int index = 0; index < this.graph.edgeCount(); index++) 
    {
      edgeLists[index].clear();
      edgeSums[index] = 0.0;
    }
    // Called before each pass because hiding edges changes what the per-node lists must hold.
    sortEdgesByOrder(orderNumbers);
    
    int startIndex; 
    // Runs from high to low order so the spans nested in a node's span, which start at
    // higher-order nodes, are solved first. Example: nodes 1 to 4 with edges 1-4 and 2-3; edge 2-3
    // is solved at index 2 before 1-4 uses it at index 1.
    for (startIndex = orderedNodesSize - 1; startIndex > 0; startIndex--)
    {
      Node n = this.orderedNodes[startIndex];
      if (forwardEdges[n.index()].isEmpty())
        continue;
      computeBestPaths(n, this.orderedNodes, edgeLists, edgeSums, orderNumbers);
    }
    // Copied so the clearing before the second pass cannot change it.
    this.independentSet1 = new ArrayList(edgeLists[findInFirst.index()]);
    
    // Dropped from the first set so it stays visible and closes the outermost span again in the
    // second pass.
    int edgeToInclude = this.independentSet1.indexOf(findInFirst);
    if (edgeToInclude >= 0)
    {
      this.independentSet1.remove(edgeToInclude);
    }
 
      
    // Hiding the first set keeps it out of the second pass; the list remembers these edges for
    // unhiding at the end.
    for (int i = 0; i < this.independentSet1.size(); i++)
    {
      Edge edge = (Edge) this.independentSet1.get(i);
      edgesHiddenInThisRun.add(edge);
      this.graph.hide(edge);
    }

    for (int index = 0; index < this.graph.edgeCount(); index++)
    {
      edgeLists[index].clear();
      edgeSums[index] = 0.0;
    }
    sortEdgesByOrder(orderNumbers);

    for (startIndex = orderedNodesSize - 1; startIndex > 0; startIndex--)
    {
      Node n = this.orderedNodes[startIndex];
      if (forwardEdges[n.index()].isEmpty())
        continue;
      computeBestPaths(n, this.orderedNodes, edgeLists, edgeSums, orderNumbers);
    }
    this.independentSet2 = new ArrayList(edgeLists[findInFirst.index()]);
    if (firstGraphEdge)
    {
      edgeToInclude = independentSet2.indexOf(findInFirst);
      if (edgeToInclude >= 0)
      {
        this.independentSet2.remove(edgeToInclude);
      }
    }
      
    for (int i = 0; i < this.independentSet2.size(); i++)
    {
      Edge edge = (Edge) this.independentSet2.get(i);
      edgesHiddenInThisRun.add(edge);
      this.graph.hide(edge);
    }
    
    // Removed before the final hide so it never reaches hiddenEdges.
    if (firstGraphEdge)
    {
      this.graph.removeEdge(findInFirst);
    }

    // Whatever is still visible belongs to neither set, so it stays hidden and is recorded.
    for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge edge = ec.edge();
      this.hiddenEdges.add(edge);
      this.graph.hide(edge);
    }

    // Restores both sets, which become the only edges this call made visible.
    for (IEdgeCursor ec = edgesHiddenInThisRun.edges(); ec.ok(); ec.next())
    {
      this.graph.unhide(ec.edge());
    }
  }

  /**
   * Walks the nodes between node and its farthest higher neighbour in order, keeping nodePath as
   * the best set seen that ends at the current node. At each reached node it adopts the best
   * edgePaths candidate among edges coming from inside the span. It then stores nodePath plus the
   * edge from node, if present, in edgeLists, and extends candidates along forward edges that stay
   * inside the span.
   */
  private final void computeBestPaths(Node node, Node[] orderedNodes,
                                      ArrayList[] edgeLists, double[] edgeSums,
                                      int[] orderNumbers)
  {
    int nodeIndex = node.index();
    ArrayList nodeForwardEdges = this.forwardEdges[nodeIndex];
    // The last forward edge reaches farthest and fixes the span's upper end; the list is non-empty
    // because callers skip nodes without forward edges.
    int sourceOrder = orderNumbers[((Edge) nodeForwardEdges.get(nodeForwardEdges
      .size() - 1)).opposite(node).index()];
    int targetOrder = orderNumbers[nodeIndex];
    
    ArrayList nodePath = new ArrayList();
    double nodePathSum = 0.0;
    
    NodeList rightNeighbours = new NodeList();

    // Candidates from an earlier span must not leak into this one.
    for (IEdgeCursor ec = this.graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      int id = ec.edge().index();
      this.edgePaths[id].clear();
      this.edgeScores[id] = 0.0;
    }

    // Collects each span node that has an edge to another span node, once each; node itself sorts
    // first, since its forward neighbours lie in the span.
    for (int i = targetOrder; i <= sourceOrder; i++)
    {
      Node currentNode = orderedNodes[i];
      for (IEdgeCursor nc = currentNode.getEdgeCursor(); nc.ok();
        nc.next())
      {
        Node opp = nc.edge().opposite(currentNode);
        int oppOrder = orderNumbers[opp.index()];
        if (oppOrder <= sourceOrder && oppOrder >= targetOrder)
        {
          if (rightNeighbours.findCell(opp) == null)
          {
            rightNeighbours.add(opp);
          }
        }
      }
    }
    this.orderComparator.setOrderNumbers(orderNumbers);
    rightNeighbours.sort(this.orderComparator);

    for (INodeCursor nc = rightNeighbours.nodes(); nc.ok(); nc.next())
    {
      Node rightNode = nc.node();
      ArrayList partialLists = null;
      double partialListsSum = 0.0;
      
      ArrayList rightNodeEdges = this.incidentEdges[rightNode.index()];
    
      int i;
      // Edges are sorted by neighbour order descending, so the scan stops at the first edge
      // reaching node's order or below. Example: target 1, neighbours 4, 3, 1: edges to 4 and 3
      // are compared, and the scan stops at 1.
      for (i = 0; i < rightNodeEdges.size(); i++)
      {
        Edge rightEdge = (Edge) rightNodeEdges.get(i);
        int leftOrder = orderNumbers[rightEdge.opposite(rightNode).index()];
        if (leftOrder > targetOrder)
        {
          int rightEdgeIndex = rightEdge.index();
          if (partialListsSum < this.edgeScores[rightEdgeIndex])
          {
            partialLists = this.edgePaths[rightEdgeIndex];
            partialListsSum = this.edgeScores[rightEdgeIndex];
          }
        }
        else
        {
          break;
        }
      }
      
      if (partialListsSum > nodePathSum)
      {
        nodePath = partialLists;
        nodePathSum = partialListsSum;
      }
      
      if (i < rightNodeEdges.size())
      {
        Edge e = (Edge) rightNodeEdges.get(i);
        int leftNeighborCandidate = orderNumbers[e.opposite(rightNode).index()];
        // Only edges from node are solved here; edges to lower nodes are solved when that node is
        // processed later.
        if (leftNeighborCandidate == targetOrder) 
        {
          int rightEdgeIndex2 = e.index();
          nodePath.add(e);
          ArrayList rightEdgeIndex2List = edgeLists[rightEdgeIndex2];
          rightEdgeIndex2List.clear();
          rightEdgeIndex2List.addAll(nodePath);
          // Example: path sum 5 and edge cost 2 give edgeSums 7.
          nodePathSum += this.edgeCosts.getInt(e);
          edgeSums[rightEdgeIndex2] = nodePathSum;
        }
      }
      
      ArrayList outgoingList = this.forwardEdges[rightNode.index()];

      for (i = 0; i < outgoingList.size(); i++)
      {
        Edge outgoing = (Edge) outgoingList.get(i);
        int rightOrder = orderNumbers[outgoing.opposite(rightNode).index()];
        // Forward edges are ascending, so once one leaves the span all later ones do.
        if (rightOrder > sourceOrder)
        {
          break;
        }
        
        // Skips node itself, because the edgeLists of its forward edges are what this call is
        // still filling.
        if (rightNode != rightNeighbours.firstNode())
        {
          int outgoingIndex = outgoing.index();
          partialLists = new ArrayList(nodePath);
          partialLists.addAll(edgeLists[outgoingIndex]);
          this.edgePaths[outgoingIndex] = partialLists;
          // Example: nodePathSum 4 and edgeSums 3 give the candidate score 7.
          this.edgeScores[outgoingIndex] = nodePathSum + edgeSums[outgoingIndex];
        }
      }
    }
  }

  /**
   * Rebuilds both per-node lists from the currently visible edges; an edge to a neighbour of equal
   * order goes to incidentEdges.
   */
  private final void sortEdgesByOrder(int[] orderNumbers)
  {
    this.leftComparator.setOrderNumbers(orderNumbers);
    this.rightComparator.setOrderNumbers(orderNumbers);

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
    {
      Node currentNode = nc.node();
      int currentNodeIndex = currentNode.index();
      ArrayList incidentList = this.incidentEdges[currentNodeIndex];
      incidentList.clear();
      ArrayList outgoingList = this.forwardEdges[currentNodeIndex];
      outgoingList.clear();

      for (IEdgeCursor ec = currentNode.getEdgeCursor(); ec.ok(); ec.next())
      {
        Edge edge = ec.edge();
        int current = orderNumbers[currentNode.index()];
        int opp = orderNumbers[edge.opposite(currentNode).index()];
        if (current < opp)
        {
          outgoingList.add(edge);
        }
        else
        {
          incidentList.add(edge);
        }
      }
      this.leftComparator.setCurrentNode(currentNode);
      Comparators.sort(incidentList, this.leftComparator);

      this.rightComparator.setCurrentNode(currentNode);
      Comparators.sort(outgoingList, this.rightComparator);
    }
  }

  /**
   * Orders edges by the order number of their far end from currentNode, highest first; both
   * setters must be called before sorting.
   */
  @Deprecated
  @Internal
  static public class SortToLeftComparator implements Comparator
  {
    private Node currentNode;
    private int[] orderNumbers;

    public void setCurrentNode(Node n)
    {
      this.currentNode = n;
    }

    public void setOrderNumbers(int[] orderNumbers)
    {
      this.orderNumbers = orderNumbers;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
      Edge a = (Edge) o1;
      Edge b = (Edge) o2;

      int m = this.orderNumbers[a.opposite(this.currentNode).index()];
      int n = this.orderNumbers[b.opposite(this.currentNode).index()];
      if (m < n)
      {
        return 1;
      }
      else if (m > n)
      {
        return -1;
      }
      else
      {
        return 0;
      }
    }
  }

  /**
   * Same key as SortToLeftComparator, lowest first.
   */
  @Deprecated
  @Internal
  static public class SortToRightComparator implements Comparator
  {
    private Node currentNode;
    private int[] orderNumbers;

    public void setCurrentNode(Node n)
    {
      this.currentNode = n;
    }

    public void setOrderNumbers(int[] orderNumbers)
    {
      this.orderNumbers = orderNumbers;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
      Edge a = (Edge) o1;
      Edge b = (Edge) o2;

      int m = this.orderNumbers[a.opposite(this.currentNode).index()];
      int n = this.orderNumbers[b.opposite(this.currentNode).index()];
      if (m < n)
      {
        return -1;
      }
      else if (m > n)
      {
        return 1;
      }
      else
      {
        return 0;
      }
    }
  }

  /**
   * Orders nodes ascending by order number.
   */
  @Deprecated
  @Internal
  static public class OrderComparator implements Comparator
  {

    private int[] orderNumbers;

    public void setOrderNumbers(int[] orderNumbers)
    {
      this.orderNumbers = orderNumbers;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
      int a = this.orderNumbers[((Node) o1).index()];
      int b = this.orderNumbers[((Node) o2).index()];
      return Comparators.compare(a, b);
    }
  }

  public void dispose()
  {
  }

  
}
