package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Bfs;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.InsetsGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class which provides useful functionality to make it possible to apply the SP-Layout to a non-SP-input graph.
 * This
 * is achieved by "transforming" the input graph into a series-parallel one.
 */
class SeriesParallelHelper {
  /**
   * The key of the data provider that holds the orientation layout of the graph.
   */
  private static final GraphDpKey<OrientationLayout> orientationDpKey = OrientationLayout.PARTITION_ORIENTATION_DPKEY;

  /**
   * The context of this layout.
   */
  private final SeriesParallelContext context;

  /**
   * The grouping support to deal with hierarchical input graphs.
   */
  private GroupingSupport groupingSupport;

  /**
   * The flag whether the grouping support is still valid.
   */
  private boolean groupingValid;

  /**
   * The original parents of the nodes in the input graph. This data is needed for computing the grouping after the
   * layout is finished.
   */
  private INodeMap originalParents;

  /**
   * Data provider for mapping the 'original' nodes to NodeIds. These original nodes have to be remembered, because the
   * input graph will get modified by this class.
   */
  private WrappedObjectDataProvider nodeIdProvider;

  /**
   * Data provider for mapping the 'original' nodes to the NodeIds of their parents. These original nodes have to be
   * remembered, because the input graph will get modified by this class.
   */
  private WrappedObjectDataProvider parentNodeIdProvider;

  /**
   * The LayoutGraphHider, which the original/artificial nodes/edges get stashed into.
   */
  private final LayoutGraphHider graphHider;

  /**
   * List of inner grouped nodes.
   */
  private final NodeList groupNodes;

  /**
   * NodeMap which returns a NodeList of grouped nodes if passed a given representative.
   */
  private INodeMap groupChildren;

  /**
   * NodeMap which returns the corresponding repesentative of a given group node.
   */
  private INodeMap representatives;

  /**
   * List of the added nodes that are not in the input graph.
   */
  private NodeList addedNodes;

  /**
   * List of the added edges that are not in the input graph.
   */
  private EdgeList addedEdges;

  /**
   * EdgeMap which returns the sequence of edges to which a given edge has been split.
   */
  private IEdgeMap edgePaths;

  /**
   * EdgeMap which returns the corresponding original edge for a given split edge.
   */
  private IEdgeMap originalEdges;

  /**
   * NodeMap which returns a list with the subgraph nodes of a given nodes.
   */
  // Node -> NodeList (subgraphs)
  private INodeMap parentSubnodes;

  /**
   * NodeMap which returns the corresponding incoming node of a given node.
   */
  private INodeMap inNodes;

  /**
   * NodeMap which returns the corresponding outgoing node of a given node.
   */
  private INodeMap outNodes;

  /**
   * NodeMap which returns the original node of a given in or out node.
   */
  private INodeMap originalNodes;

  /**
   * The set of nodes that represent the incoming component of the former split.
   */
  private Set<Object> inNodeSet;

  /**
   * The set of nodes that represent the outgoing component of the former split.
   */
  private Set<Object> outNodeSet;

  /**
   * The list of hidden edges.
   */
  private EdgeList hiddenEdges;

  /**
   * The original label layout provider.
   */
  private IDataProvider edgeLabelLayout;

  /**
   * The original comparator data provider.
   */
  private IDataProvider outEdgeComparator;

  /**
   * Creates a new helper instance, initializes some data structures and collects the inner group nodes of the input
   * graph.
   *
   * @param graph   the input graph
   * @param context the SP layout algorithm
   */
  SeriesParallelHelper(final Graph graph, final SeriesParallelContext context) {
    this.context = context;

    groupingSupport = new GroupingSupport(graph);
    graphHider = new LayoutGraphHider(graph);

    groupNodes = getInnerGroups(groupingSupport);
    originalParents = Maps.createHashedNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      originalParents.set(v, groupingSupport.getParent(v));
    }
    groupingValid = true;

    addedNodes = new NodeList();
    addedEdges = new EdgeList();
    edgePaths = Maps.createHashedEdgeMap();
    originalEdges = Maps.createHashedEdgeMap();
    parentSubnodes = Maps.createHashedNodeMap();
    inNodes = Maps.createHashedNodeMap();
    outNodes = Maps.createHashedNodeMap();
    originalNodes = Maps.createHashedNodeMap();
    inNodeSet = new HashSet<Object>();
    outNodeSet = new HashSet<Object>();
    hiddenEdges = new EdgeList();
    groupChildren = Maps.createHashedNodeMap();
    representatives = Maps.createHashedNodeMap();
  }

  /**
   * Adds the given node to the list list of 'added' nodes.
   * Every node that is not an original node of the input graph is 'added'.
   *
   * @param node A 'new' not from the input originated node.
   */
  public void addNode(final Node node) {
    addedNodes.add(node);
  }

  /**
   * Adds the given edge to the list of 'added' edges.
   * Every edge that is not an original edge of teh input graph is 'added'.
   *
   * @param edge A 'new' non original edge.
   */
  public void addEdge(final Edge edge) {
    addedEdges.add(edge);
  }

  /**
   * Returns a grouping support instance that matches the current graph.
   *
   * @return a grouping support instance that matches the current graph
   */
  public GroupingSupport getGroupingSupport() {
    // A stale grouping support is rebuilt with all hidden nodes shown, so hidden groups keep their
    // place in the hierarchy. Those same nodes are then hidden again.
    if (!groupingValid) {
      // re-create the grouping support while the hidden nodes are visible
      NodeList hiddenNodes = new NodeList(graphHider.getHiddenNodeCursor());
      graphHider.unhideNodes();
      final Graph g = groupingSupport.getGraph();
      groupingSupport.dispose();
      groupingSupport = new GroupingSupport(g);

      // hide the previously hidden nodes again
      graphHider.hide(hiddenNodes);
      groupingValid = true;
    }
    return groupingSupport;
  }

  /**
   * Returns the new created split nodes that are associated with the given original node.
   *
   * @param node an original node
   * @return the created split or null if there are no such nodes recorded
   */
  public NodeList getSplitNodes(final Node node) {
    Node in = (Node) inNodes.get(node);
    Node out = (Node) outNodes.get(node);
    if (in == null && out == null) {
      return null;
    } else {
      NodeList result = new NodeList();
      if (in != null) {
        result.add(in);
      }
      if (out != null) {
        result.add(out);
      }
      return result;
    }
  }

  /**
   * Collects all children that do not have a child node, together with the subgraph nodes of the given node.
   *
   * @param parent A group node.
   */
  NodeList collectLeafNodes(final Node parent, GroupingSupport groupingSupport) {
    NodeList resultList = new NodeList();
    INodeCursor children = groupingSupport.getChildren(parent).nodes();
    while (children.ok()) {
      Node v = children.node();
      if (!groupingSupport.hasChildren(v)) {
        resultList.add(v);
      }
      children.next();
    }
    NodeList subnodes = getSubnodes(parent);
    if (subnodes != null) {
      resultList.addAll(subnodes);
    }
    return resultList;
  }

  /**
   * Checks whether the given node is a source node.
   * A source node represents a connected component which's root nodes are connected to the former split node.
   *
   * @param node The node to check.
   * @return <code>true</code> if it represents a source node else <code>false</code>.
   */
  public boolean isInNode(final Node node) {
    return inNodeSet.contains(node);
  }

  /**
   * Checks whether the given node is a target node.
   * A target node represents a connected component which's leaf nodes are connected to the former split node.
   *
   * @param node The node to check.
   * @return <code>true</code> if it represents a target node else <code>false</code>.
   */
  public boolean isOutNode(final Node node) {
    return outNodeSet.contains(node);
  }

  /**
   * Returns the subgraph nodes of the given node, i.e. the in and out nodes that were added for the child groups of
   * the given node.
   *
   * @param node the given node
   * @return the subgraph nodes as NodeList
   */
  public NodeList getSubnodes(final Node node) {
    return (NodeList) parentSubnodes.get(node);
  }

  /**
   * Restores the edge paths and removes all added edges and nodes.
   */
  public void decompose(final Graph graph) {
    restoreEdgePaths(graph);
    removeAddedEdges(graph);
    removeAddedNodes(graph);
  }

  /**
   * Removes all added nodes from the graph which are not represented by an original graph node or edge.
   * Every node that is not an original node of the input graph is 'added'.
   *
   * @param graph The graph.
   */
  private void removeAddedNodes(Graph graph) {
    for (INodeCursor nc = addedNodes.nodes(); nc.ok(); nc.next()) {
      graph.removeNode(nc.node());
    }
  }

  /**
   * Removes all edges from the graph which are not represented by an original graph edge.
   * Every edge that is not an original edge of the input graph is 'added'.
   *
   * @param graph The graph.
   */
  private void removeAddedEdges(Graph graph) {
    for (IEdgeCursor ec = addedEdges.edges(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }
  }

  /**
   * Introduces dummy nodes for splitting hidden non-SP-edges in order to make the graph (in the given subset)
   * series-parallel. Also creates a paths map for the edges from and to those new nodes back to their original edge.
   *
   * @param graph        the graph
   * @param bfsStructure the grouping structure of the given graph
   * @param hiding       the nodes whose adjacent edges get hidden and split.
   */
  public void insertDummyNodes(final Graph graph, final GroupingSupport bfsStructure, final NodeList hiding) {

    edgeLabelLayout = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    IEdgeMap labelMap = null;
    if (context != null && context.isIntegratedEdgeLabeling() && edgeLabelLayout != null) {
      //tranfer the label setup to the split edges
      labelMap = Maps.createHashedEdgeMap();
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, new EdgeLabelLayoutProvider(this, labelMap));
    }

    outEdgeComparator = graph.getDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY);
    HashMap<Object, Object> outEdgeComparatorBackup = new HashMap<Object, Object>();
    if (outEdgeComparator != null) {
      graph.addDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY, new OutEdgeComparatorProvider(this, outEdgeComparatorBackup));
    }

    if (context != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        Comparator comp = context.getOutEdgeComparator(node);
        if (comp != null) {
          node.sortOutEdges(comp);
        }
      }
    }

    WrappedObjectDataProvider wrappedNodeIdProvider = getNodeIdProvider(graph);
    INodeMap nodeIds = (INodeMap) wrappedNodeIdProvider.getWrappingProvider();

    boolean isTreeLayout = graph instanceof LayoutGraph;
    final Set<Edge> hidden = new HashSet<Edge>();
    for (INodeCursor all = hiding.nodes(); all.ok(); all.next()) {
      Node node = all.node();
      // The grouping root is never split, because it has no in or out node of its own.
      if (node != bfsStructure.getRoot()) {
        //hide an incoming hidden edge
        for (IEdgeCursor inEdges = bfsStructure.getEdgesGoingIn(node).edges(); inEdges.ok(); inEdges.next()) {
          Edge edge = inEdges.edge();
          // An edge between two hidden nodes would appear in both nodes' in and out lists. The set
          // keeps it in hiddenEdges only once.
          if (hidden.add(edge)) {
            hiddenEdges.add(edge);
          }
        }
        for (IEdgeCursor outEdges = bfsStructure.getEdgesGoingOut(node).edges(); outEdges.ok(); outEdges.next()) {
          Edge edge = outEdges.edge();
          if (hidden.add(edge)) {
            hiddenEdges.add(edge);
          }
        }
        // Each split group gets an in node and an out node joined by one edge. This replaces the
        // group with a series unit that the layout can place.
        Node in = graph.createNode();
        nodeIds.set(in, in);
        // Only a LayoutGraph carries node sizes. The new nodes get a 1 by 1 size.
        if (isTreeLayout) {
          ((LayoutGraph) graph).setSize(in, 1d, 1d);
        }
        inNodes.set(node, in);
        originalNodes.set(in, node);
        inNodeSet.add(in);
        addNode(in);
        // A group with no incoming crossing edge attaches its in node to the first leaf child with
        // in-degree zero. If no such leaf exists, the in node stays unconnected to the group
        // content.
        if (bfsStructure.getEdgesGoingIn(node).isEmpty()) {
          //connect the in node to the first leaf without incoming edges
          NodeList leaves = collectLeafNodes(node, bfsStructure);
          for (INodeCursor it = leaves.nodes(); it.ok(); it.next()) {
            Node c = it.node();
            if (c.inDegree() == 0) {
              addEdge(graph.createEdge(in, c));
              break;
            }
          }
        } else {
          // For an in node that receives crossing edges, the edges are ordered by source node
          // index first, then by each source's own out-edge comparator. A source without a
          // comparator leaves its edges in their current order.
          if (context != null) {
            Map<Object, Object> ordering = new HashMap<Object, Object>();
            for (IEdgeCursor ine = bfsStructure.getEdgesGoingIn(node).edges(); ine.ok(); ine.next()) {
              Node source = ine.edge().source();
              ordering.put(source, context.getOutEdgeComparator(source));
            }
            outEdgeComparatorBackup.put(in, new EdgeOrderComparator(this, ordering));
          }
        }

        Node out = graph.createNode();
        nodeIds.set(out, out);
        if (isTreeLayout) {
          ((LayoutGraph) graph).setSize(out, 1d, 1d);
        }
        outNodes.set(node, out);
        originalNodes.set(out, node);
        outNodeSet.add(out);
        addNode(out);
        if (bfsStructure.getEdgesGoingOut(node).isEmpty()) {
          //connect the first leaf without outgoing edges to the out node
          NodeList leaves = collectLeafNodes(node, bfsStructure);
          for (INodeCursor it = leaves.nodes(); it.ok(); it.next()) {
            Node c = it.node();
            if (c.outDegree() == 0) {
              addEdge(graph.createEdge(c, out));
              break;
            }
          }
        }
        addEdge(graph.createEdge(in, out));
        // The in and out nodes are recorded as subnodes of the group's parent. collectLeafNodes
        // then treats them as leaves of that parent when it is split in turn.
        Node parent = bfsStructure.getParent(node);
        NodeList subgraph = (NodeList) parentSubnodes.get(parent);
        if (subgraph == null) {
          subgraph = new NodeList();
          parentSubnodes.set(parent, subgraph);
        }
        subgraph.add(in);
        subgraph.add(out);
      }
    }
    EdgeList path = null;
    IEdgeMap pointsOnEdge = Maps.createHashedEdgeMap();
    for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      Node source = edge.source();
      Node target = edge.target();
      Node lca = bfsStructure.getNearestCommonAncestor(source, target);
      path = new EdgeList();
      Node lastSource = source;
      Node parent = bfsStructure.getParent(source);
      // Walks up from the source's parent to just below the nearest common ancestor, routing
      // through each enclosing out node. An edge that already exists is reused, so several hidden
      // edges can share one split edge.
      while (parent != lca) {
        Node out = (Node) outNodes.get(parent);
        Edge first = lastSource.getEdgeTo(out);
        if (first == null) {
          first = graph.createEdge(lastSource, out);
          addEdge(first);
        }
        path.add(first);
        // Only the first hidden edge routed over a shared split edge is recorded as its original.
        // Later ones keep that mapping, so getOriginalEdge returns the first owner.
        if (originalEdges.get(first) == null) {
          originalEdges.set(first, edge);
        }
        lastSource = first.target();
        parent = bfsStructure.getParent(parent);
      }
      // Target-side edges are inserted at this fixed index, each before the previous one. The path
      // therefore reads source side, middle edge, then target side in forward order.
      int position = path.size();
      Node lastTarget = target;
      parent = bfsStructure.getParent(target);
      // Mirrors the source-side walk: climbs from the target's parent through each enclosing in
      // node until the common ancestor is reached.
      while (parent != lca) {
        Node in = (Node) inNodes.get(parent);
        Edge last = lastTarget.getEdgeFrom(in);
        if (last == null) {
          last = graph.createEdge(in, lastTarget);
          addEdge(last);
        }
        path.add(position, last);
        if (originalEdges.get(last) == null) {
          originalEdges.set(last, edge);
        }
        lastTarget = last.source();
        parent = bfsStructure.getParent(parent);
      }
      // Joins the topmost source-side node to the topmost target-side node. If both endpoints
      // share a parent, this is a direct copy of the original endpoints.
      Edge mid = lastTarget.getEdgeFrom(lastSource);
      if (mid == null) {
        mid = graph.createEdge(lastSource, lastTarget);
        addEdge(mid);
      }
      // Inserting at position places the middle edge between the source-side and target-side
      // sequences.
      path.add(position, mid);
      if (originalEdges.get(mid) == null) {
        originalEdges.set(mid, edge);
      }

      //copy edge label configuration if available
      if (context != null && context.isIntegratedEdgeLabeling() && labelMap != null) {
        // Labels are split by preferred placement. Labels placed at the target go on the last
        // split edge and all others go on the first split edge, so each stays near its intended
        // end.
        LabelLayoutData[] dataArray = (LabelLayoutData[]) edgeLabelLayout.get(edge);
        List<LabelLayoutData> down = new ArrayList<LabelLayoutData>();
        List<LabelLayoutData> up = new ArrayList<LabelLayoutData>();
        EdgeLabelOrientationSupport orientationSupport = context.getLabelOrientationSupport();
        for (int i = 0; i < dataArray.length; i++) {
          LabelLayoutData labelLayoutData = dataArray[i];
          orientationSupport.preProcessLabel((LayoutGraph) graph, labelLayoutData, Direction.DOWN);
          if (labelLayoutData.getPreferredPlacementDescriptor().isAtTarget()) {
            up.add(labelLayoutData);
          } else {
            down.add(labelLayoutData);
          }
        }
        if (!down.isEmpty()) {
          Edge firstEdge = path.firstEdge();
          // Several hidden edges may share a first or last split edge, so their labels are
          // accumulated in one list. The array is rebuilt after each addition.
          List<LabelLayoutData> list = (List<LabelLayoutData>) pointsOnEdge.get(firstEdge);
          if (list == null) {
            list = new ArrayList<LabelLayoutData>();
            pointsOnEdge.set(firstEdge, list);
          }
          list.addAll(down);
          labelMap.set(firstEdge, list.toArray(new LabelLayoutData[list.size()]));
        }
        if (!up.isEmpty()) {
          Edge lastEdge = path.lastEdge();
          List<LabelLayoutData> list = (List<LabelLayoutData>) pointsOnEdge.get(lastEdge);
          if (list == null) {
            list = new ArrayList<LabelLayoutData>();
            pointsOnEdge.set(lastEdge, list);
          }
          list.addAll(up);
          labelMap.set(lastEdge, list.toArray(new LabelLayoutData[list.size()]));
        }
      }

      edgePaths.set(edge, path);
    }
    if (context != null) {
      for (IEdgeCursor all = hiddenEdges.edges(); all.ok(); all.next()) {
        Edge edge = all.edge();
        context.setEdgePath(edge, (EdgeList) edgePaths.get(edge));
      }
    }
    // Hiding happens only after all paths are built. The loops above still need the original
    // edges' endpoints and label data.
    graphHider.hide(hiddenEdges);
  }

  /**
   * Restores the edge paths.
   * The hidden original edges are shown again and get a polyline created by merging the split edge paths of each
   * single edge. Afterwards the original data providers are registered again.
   */
  public void restoreEdgePaths(final Graph graph) {
    // Nothing was hidden and no provider was replaced, so there is nothing to restore.
    if (hiddenEdges.isEmpty() && edgeLabelLayout == null && outEdgeComparator == null) {
      return;
    }
    graphHider.unhideEdges(hiddenEdges);
    if (graph instanceof LayoutGraph) {
      LayoutGraph lg = (LayoutGraph) graph;
      for (IEdgeCursor all = hiddenEdges.edges(); all.ok(); all.next()) {
        Edge originalEdge = all.edge();

        EdgeList edgeList = (EdgeList) edgePaths.get(originalEdge);
        IEdgeLayout layout = lg.getLayout(originalEdge);

        // Source and target points come from the first and last split edges in relative
        // coordinates. Bends are absolute, and each later split edge's source point becomes a
        // bend.
        layout.setSourcePoint(lg.getSourcePointRel(edgeList.firstEdge()));
        layout.setTargetPoint(lg.getTargetPointRel(edgeList.lastEdge()));

        layout.clearPoints();

        for (IEdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          IEdgeLayout el = lg.getLayout(edge);

          //the source point of every following split edge becomes a bend
          if (edge != edgeList.firstEdge()) {
            YPoint sourcePointAbs = ((LayoutGraph) graph).getSourcePointAbs(edge);
            layout.addPoint(sourcePointAbs.getX(), sourcePointAbs.getY());
          }
          for (int i = 0; i < el.pointCount(); i++) {
            YPoint point = el.getPoint(i);
            layout.addPoint(point.getX(), point.getY());
          }
        }
      }
    }
    // Re-registers the providers that insertDummyNodes swapped out. This must run after the layout
    // has read the split-edge labels.
    if (edgeLabelLayout != null) {
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, edgeLabelLayout);
    }
    if (outEdgeComparator != null) {
      graph.addDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY, outEdgeComparator);
    }
  }

  /**
   * Returns the original edge of an split edge.
   *
   * @param edge The split edge.
   * @return The original edge or the given edge if the edge is not splitted.
   */
  public Edge getOriginalEdge(final Edge edge) {
    if (originalEdges.get(edge) != null) {
      return (Edge) originalEdges.get(edge);
    } else {
      return edge;
    }
  }

  /**
   * Returns the original edge that the given (split) edge stands for.
   */
  public Edge mapEdge(final Edge edge) {
    return getOriginalEdge(edge);
  }

  /**
   * Removes all added edges and nodes from the graph.
   */
  public void removeAddedElements(final Graph graph) {
    removeAddedEdges(graph);
    removeAddedNodes(graph);
  }

  /**
   * Collects all group nodes.
   *
   * @return A NodeList.
   */
  public static final NodeList getGroupNodes(final LayoutGraph graph) {
    NodeList result = new NodeList();
    if (!GroupingSupport.isFlat(graph)) {
      GroupingSupport support = new GroupingSupport(graph);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (support.hasChildren(node)) {
          result.add(node);
        }
      }
      support.dispose();
    }
    return result;
  }

  /**
   * Assigns the group nodes to representatives of the input graph. Each group node with leaf descendants is assigned
   * to the common representative of these leaves.
   *
   * @param graph The graph.
   * @param root  The source node of the graph.
   */
  public void assignGroupChildren(final LayoutGraph graph, final Node root) {
    if (!groupNodes.isEmpty()) {
      INodeMap layer = computeLayers(graph, root);
      computeRepresentatives(graph, root);
      for (INodeCursor it = groupNodes.nodes(); it.ok(); it.next()) {
        Node group = it.node();
        NodeList leaves = getLeafDescendants(group, getGroupingSupport());
        if (!leaves.isEmpty()) {
          Node groupRepresentative = getCommonRepresentative(root, leaves, layer);
          if (groupChildren.get(groupRepresentative) == null) {
            NodeList list = new NodeList(group);
            groupChildren.set(groupRepresentative, list);
          } else {
            NodeList list = (NodeList) groupChildren.get(groupRepresentative);
            list.add(group);
          }
        }
      }
    }
  }

  /**
   * Collects all grouping nodes below the root of the given grouping structure.
   * The returned NodeList is ordered such that inner group nodes appear before the group nodes that contain them.
   *
   * @return the grouping nodes of the given graph.
   */
  public static final NodeList getInnerGroups(GroupingSupport bfs) {
    NodeList groupNodes = new NodeList();
    NodeList open = new NodeList(bfs.getChildren(bfs.getRoot()));
    while (!open.isEmpty()) {
      Node v = open.popNode();
      if (bfs.hasChildren(v)) {
        groupNodes.add(v);
        open.addAll(bfs.getChildren(v));
      }
    }
    // The walk adds parents before the children it discovers. Reversing puts inner groups before
    // the groups that contain them.
    groupNodes.reverse();
    return groupNodes;
  }

  /**
   * Computes the layers of the graph with respect to a layerassignement to the given node.
   */
  private static INodeMap computeLayers(final Graph graph, final Node node) {
    INodeMap layer = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    Bfs.getLayers(graph, new NodeList(node), layer);
    return layer;
  }

  /**
   * Collects all leaf nodes of a subgraph of a given node.
   * The given node must be in the given graph.
   */
  public static final NodeList getLeafDescendants(final Node node, GroupingSupport groupingSupport) {
    NodeList descs = groupingSupport.getDescendants(node);
    NodeList result = new NodeList();
    INodeCursor d = descs.nodes();
    for (; d.ok(); d.next()) {
      Node des = d.node();
      if (!groupingSupport.hasChildren(des)) {
        result.add(des);
      }
    }
    return result;
  }

  /**
   * Assigns to each node/layer of the input graph a representative (a root node of a connected subcomponent).
   * This method is needed by {@link #assignGroupChildren(LayoutGraph, Node)} to compute
   * mappings from group vertices and group nodes to the representatives of input graph.
   *
   * @param graph The graph.
   * @param root  The source node of the graph.
   */
  private void computeRepresentatives(final LayoutGraph graph, final Node root) {
    // Collects nodes reachable from root by following successors, each prepended to l, so
    // later-found nodes are handled first. A node reachable by several paths is visited once per
    // path.
    YList bfs = new YList();
    NodeList l = new NodeList();
    bfs.push(root);
    while (!bfs.isEmpty()) {
      Node n = (Node) bfs.pop();
      l.addFirst(n);
      for (final INodeCursor nc = n.getSuccessorCursor(); nc.ok(); nc.next()) {
        bfs.push(nc.node());
      }
    }
    IDataProvider rep = graph.getDataProvider(VisualGroup2.DECOMPOSITION_NODE_DPKEY);
    for (INodeCursor nc = l.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      DecompositionNode n = (DecompositionNode) rep.get(v);
      if (v.equals(root)) {
        representatives.set(n.getSource(), v);
        representatives.set(n.getSink(), v);
      }
      // Type 1 is compared as a number without a named meaning. For such nodes, the source of the
      // first or last child's decomposition is mapped to v when it equals the other child's sink.
      if (n.getType() == 1) {
        DecompositionNode nTarget = (DecompositionNode) rep.get(v.firstOutEdge().target());
        DecompositionNode nSource = (DecompositionNode) rep.get(v.lastOutEdge().target());
        Node leftFirst = nTarget.getSource();
        Node rightFirst = nSource.getSource();
        if (leftFirst.equals(nSource.getSink())) {
          representatives.set(leftFirst, v);
        } else if (rightFirst.equals(nTarget.getSink())) {
          representatives.set(rightFirst, v);
        }
      }
    }
  }

  /**
   * Returns the common representative of a collection of nodes from the input graph.
   *
   * @param root   The root node of the source graph.
   * @param nodes  The list of nodes.
   * @param layers The node map that assigns to every node of the input graph its layer relative to the source node.
   * @return The common representative.
   */
  public Node getCommonRepresentative(final Node root, final NodeList nodes, final INodeMap layers) {
    // Starts from the first node's representative and narrows the result one node at a time. It
    // stops early once the root is reached, since no common ancestor lies higher.
    Node result = (Node) representatives.get(nodes.firstNode());
    for (INodeCursor it = nodes.nodes(); it.ok(); it.next()) {
      Node v = it.node();
      result = getLowestCommonAncestor(result, (Node) representatives.get(v), layers);
      if (result == root) {
        return root;
      }
    }
    return result;
  }

  /**
   * Returns the lowest common ancestor (LCA) of a pair of nodes.
   * To decide, a layering with respect to the input graph's source node is needed.
   * The result of this method does not have to be correct if the given nodes are from different components.
   *
   * @param a      node.
   * @param b      node.
   * @param layers The node map that assigns to every node of the input graph its layer relative to the source node.
   * @return The least common ancestor.
   */
  private Node getLowestCommonAncestor(final Node a, final Node b, final INodeMap layers) {
    if (a == b) {
      return a;
    }
    Node parentA = a;
    Node parentB = b;
    // Both nodes first climb to equal layers along first in-edges, then climb together until they
    // meet. This relies on every non-root node on the way having an in-edge.
    while (layers.getInt(parentA) < layers.getInt(parentB)) {
      parentB = parentB.firstInEdge().source();
    }
    while (layers.getInt(parentA) > layers.getInt(parentB)) {
      parentA = parentA.firstInEdge().source();
    }
    while (parentA != parentB) {
      parentA = parentA.firstInEdge().source();
      parentB = parentB.firstInEdge().source();
    }
    return parentA;
  }

  /**
   * Hides the group nodes in the given layout graph.
   */
  public void hideGroupNodes() {
    if (!groupNodes.isEmpty()) {
      graphHider.hide(groupNodes);
    }
  }

  /**
   * Restores the group nodes in the given layout graph.
   */
  public void unhideGroupNodes() {
    if (!groupNodes.isEmpty()) {
      graphHider.unhideNodes(groupNodes, true);
    }
  }

  /**
   * Wraps the given instance once for every group node that is assigned to the given representative.
   *
   * @param innerNodeOrderComparator The instance to wrap.
   * @param node                     The representative.
   * @return the wrapped instance or the given instance if there are no assigned group nodes
   */
  public ShadowVisualFactory createOrderComparator(ShadowVisualFactory innerNodeOrderComparator, final Node node) {
    // Each assigned group wraps the previous factory, so the last group in the list becomes the
    // outermost wrapper.
    if (groupChildren.get(node) != null) {
      NodeList nodes = (NodeList) groupChildren.get(node);
      ShadowVisualFactory lastFactory = null;
      INodeCursor it = nodes.nodes();
      for (; it.ok(); it.next()) {
        Node v = it.node();
        if (lastFactory == null) {
          lastFactory = new VisualChildTracker(innerNodeOrderComparator, v);
        } else {
          lastFactory = new VisualChildTracker(lastFactory, v);
        }
      }
      return lastFactory;
    }
    return innerNodeOrderComparator;
  }

  /**
   * Shows the hidden edges.
   */
  public void showHiddenEdges() {
    graphHider.unhideEdges(hiddenEdges);
  }

  /**
   * Hides all the hidden edges.
   */
  public void hideHiddenEdges() {
    graphHider.hide(hiddenEdges);
  }

  /**
   * Applies a RecursiveGroupLayout that only calculates the bounds of the group nodes.
   */
  public void applyRecursiveLayout(final LayoutGraph graph, SeriesParallelContext algo) {
    // NULL_LAYOUT leaves node positions untouched, so only the group bounds calculator changes the
    // result.
    RecursiveGroupLayout rgl = new RecursiveGroupLayout(RecursiveGroupLayout.NULL_LAYOUT);
    rgl.setEmptyGroupsConsiderationEnabled(false);

    // Split nodes must have node ids and parent ids before the recursive layout reads the grouping
    // keys.
    syncWrappedNodes(graph);

    GroupBoundsCalculator groupBoundsCalculator = new GroupBoundsCalculator(this, algo, new HashSet(groupNodes));
    rgl.setGroupBoundsCalculator(groupBoundsCalculator);
    rgl.applyLayout(graph);
  }

  /**
   * Returns a new rectangle that fulfills the minimum size
   * requirements specified by a {@link IDataProvider} registered for
   * {@link com.syvoto.yfiles.layout.GroupingKeys#MINIMUM_NODE_SIZE_DPKEY}.
   */
  static final Rectangle2D enlargeToMinimumSize(final LayoutGraph graph, final Node grouped, final double x, final double y, final double w,
                                                final double h) {
    Rectangle2D r = new Rectangle2D(x, y, w, h);
    IDataProvider dp = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);

    if (dp != null) {
      YDimension mini = (YDimension) dp.get(grouped);

      if (mini != null) {
        double minw = mini.width;
        double minh = mini.height;
        double minx = r.getX();
        double miny = r.getY();
        double wi = r.getWidth();
        double he = r.getHeight();

        // The enlargement is centered. For example, a width of 40 with a minimum of 60 moves x
        // left by 10 and sets the width to 60.
        if (wi < minw) {
          minx -= (0.5 * (minw - wi));
          wi = minw;
        }

        if (he < minh) {
          miny -= (0.5 * (minh - he));
          he = minh;
        }

        if (wi != r.getWidth() || he != r.getHeight()) {
          r.setFrame(minx, miny, wi, he);
        }
      }
    }

    return r;
  }

  /**
   * Synchronizes the wrapped node mappings for all split/in/out nodes for re-use in the group node layout.
   * This method updates the wrapped
   * {@link #getNodeIdProvider(Graph) node id} map and the wrapped {@link #getParentNodeIdProvider(Graph) parent node id}
   * map.
   */
  private void syncWrappedNodes(final Graph graph) {
    if (groupNodes != null && !groupNodes.isEmpty()) {
      WrappedObjectDataProvider wrappedNodeIdProvider = getNodeIdProvider(graph);
      INodeMap nodeIds = (INodeMap) wrappedNodeIdProvider.getWrappingProvider();
      WrappedObjectDataProvider wrappedParentNodeIdProvider = getParentNodeIdProvider(graph);
      INodeMap parentIds = (INodeMap) wrappedParentNodeIdProvider.getWrappingProvider();

      for (final INodeCursor groupNodesCursor = groupNodes.nodes(); groupNodesCursor.ok(); groupNodesCursor.next()) {
        final Node groupNode = groupNodesCursor.node();
        NodeList splitNodes = getSplitNodes(groupNode);
        if (splitNodes != null) {
          for (final INodeCursor splitNodesCursor = splitNodes.nodes(); splitNodesCursor.ok(); splitNodesCursor.next()) {
            final Node splitNode = splitNodesCursor.node();
            nodeIds.set(splitNode, splitNode);
            parentIds.set(splitNode, wrappedNodeIdProvider.get(groupNode));
          }
        }
      }
      //since we synced the node maps again we have to invalidate the grouping support
      //and create a new one when we need the next time to include the newly added groups
      groupingValid = false;
    }
  }

  /**
   * Shows all hidden elements again and releases the used data structures.
   */
  public void dispose() {
    // All hidden nodes and edges are shown before the data structures are cleared, which leaves
    // the graph complete.
    graphHider.unhideAll();
    groupingSupport.dispose();
    groupingSupport = null;
    if (nodeIdProvider != null) {
      nodeIdProvider.dispose();
    }
    if (parentNodeIdProvider != null) {
      parentNodeIdProvider.dispose();
    }
    groupNodes.clear();
    addedNodes.clear();
    addedEdges.clear();
    hiddenEdges.clear();
  }

  public void onEdgeCreated(final Node target, final Edge targetParentEdge) {
    final LayoutGraph graph = context.getGraph();
    //if the graph is flat
    if (!GroupingSupport.isGrouped(graph)) {
      return;
    }
    //get the target parent group node, if any
    Node targetGroupNode;
    // The new node's group is derived from the source of its parent edge. An in node belongs to
    // its original group, an out node to that group's parent, and any other node to its own
    // recorded parent.
    Node mget = targetParentEdge.source();

    if (isInNode(mget)) {
      targetGroupNode = (Node) originalNodes.get(mget);
    } else if (isOutNode(mget)) {
      // For an out node, the parent of its original group is used, so nodes hanging off it land
      // outside that group.
      targetGroupNode = (Node) originalParents.get((Node) originalNodes.get(mget));
    } else {
      targetGroupNode = (Node) originalParents.get(mget);
    }

    final WrappedObjectDataProvider wrappedNodeIdProvider = getNodeIdProvider(graph);
    final WrappedObjectDataProvider wrappedParentNodeIdProvider = getParentNodeIdProvider(graph);
    INodeMap nodeIds = (INodeMap) wrappedNodeIdProvider.getWrappingProvider();
    INodeMap parentIds = (INodeMap) wrappedParentNodeIdProvider.getWrappingProvider();

    nodeIds.set(target, target);

    if (targetGroupNode != null) {
      //we need to assign the new node to the target group
      parentIds.set(target, wrappedNodeIdProvider.get(targetGroupNode));
      originalParents.set(target, targetGroupNode);
    }

    //in any case we need to force the grouping support to be recalculated
    groupingValid = false;
  }

  WrappedObjectDataProvider getNodeIdProvider(final Graph graph) {
    if (nodeIdProvider == null) {
      nodeIdProvider = WrappedObjectDataProvider.wrapUsingNodeMap(graph, GroupingKeys.NODE_ID_DPKEY);
    }
    return nodeIdProvider;
  }

  WrappedObjectDataProvider getParentNodeIdProvider(final Graph graph) {
    if (parentNodeIdProvider == null) {
      parentNodeIdProvider = WrappedObjectDataProvider.wrapUsingNodeMap(graph, GroupingKeys.PARENT_NODE_ID_DPKEY);
    }
    return parentNodeIdProvider;
  }

  private static class EdgeOrderComparator implements Comparator<Object> {
    private final Map<Object, Object> m;
    private final SeriesParallelHelper helper;

    public EdgeOrderComparator(SeriesParallelHelper helper, Map<Object, Object> m) {
      this.helper = helper;
      this.m = m;
    }

    //comparator for original edges
    @Override
    public int compare(Object edge1, Object edge2) {
      Edge e1 = helper.getOriginalEdge((Edge) edge1);
      Edge e2 = helper.getOriginalEdge((Edge) edge2);
      Node s1 = e1.source();
      Node s2 = e2.source();

      // Edges from different sources are ordered by source index. Only edges that share a source
      // use that source's stored comparator.
      if (s1 != s2) {
        return Comparators.compare(s1.index(), s2.index());
      }

      Comparator c = (Comparator) m.get(s1);
      return c != null ? c.compare(e1, e2) : 0;
    }

  }

  private final static class GroupBoundsCalculator extends InsetsGroupBoundsCalculator {

    private final SeriesParallelContext layout;
    private final HashSet groupNodes;
    private final SeriesParallelHelper seriesParallelLayout;

    public GroupBoundsCalculator(SeriesParallelHelper owner, SeriesParallelContext layout, HashSet groupNodes) {
      super(null, (YInsets) null);
      this.seriesParallelLayout = owner;
      this.layout = layout;
      this.groupNodes = groupNodes;
    }

    @Override
    public Rectangle2D calculateBounds(final LayoutGraph graph, final Node groupNode, final NodeList childNodes) {
      //first create the default  bounds
      Rectangle2D bounds = getOutsideBounds(graph, groupNode);
      //then take labels into account
      if (layout.isConsiderNodeLabels()) {
        IDataProvider dp = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
        if (dp != null) {
          for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node v = nc.node();
            // Only labels of nodes that are not group nodes enlarge the bounds. Labels with zero
            // width or height are skipped.
            if (!groupNodes.contains(v)) { //only for inner nodes
              LabelLayoutData[] dataArray = (LabelLayoutData[]) dp.get(v);
              if (dataArray != null) {
                for (int i = 0; i < dataArray.length; i++) {
                  LabelLayoutData labelLayoutData = dataArray[i];

                  //only enlarge by label bounds if the label itself is set visible
                  //empty labels have a size of 0
                  if (labelLayoutData.getBounds().getWidth() > 0
                      && labelLayoutData.getBounds().getHeight() > 0) {
                    YRectangle labelBounds = labelLayoutData.getBounds().getBoundingBox();
                    bounds.add(labelBounds.getX(), labelBounds.getY());
                    bounds.add(labelBounds.getX() + labelBounds.getWidth(), labelBounds.getY() + labelBounds.getHeight());
                  }
                }
              }
            }
          }
        }
      }

      if (layout.isIntegratedEdgeLabeling()) {
        IDataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
        if (dp != null) {
          for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            LabelLayoutData[] dataArray = (LabelLayoutData[]) dp.get(edge);
            if (dataArray != null) {
              for (int i = 0; i < dataArray.length; i++) {
                LabelLayoutData labelLayoutData = dataArray[i];

                //only enlarge by label bounds if the label itself is set visible
                //empty labels have a size of 0
                if (labelLayoutData.getBounds().getWidth() > 0
                    && labelLayoutData.getBounds().getHeight() > 0) {

                  YRectangle labelBounds = labelLayoutData.getBounds().getBoundingBox();
                  // The label centre is mapped through the layout orientation, and mirroring swaps
                  // or negates the axes. This brings the label box into the coordinate system the
                  // bounds are computed in.
                  double width = labelBounds.getWidth() * 0.5d;
                  double height = labelBounds.getHeight() * 0.5d;
                  double x = labelBounds.getX() + width;
                  double y = labelBounds.getY() + height;

                  if (isMirrored(graph)) {
                    switch (LayoutOrientation.fromOrdinal(getOrientationValue(graph))) {
                      case LEFT_TO_RIGHT:
                        bounds.add(y - height, x - width);
                        bounds.add(y + height, x + width);
                        break;
                      case RIGHT_TO_LEFT:
                        bounds.add(-y - height, -x - width);
                        bounds.add(-y + height, -x + width);
                        break;
                      case TOP_TO_BOTTOM:
                        bounds.add(-x - width, y - height);
                        bounds.add(-x + width, y + height);
                        break;
                      case BOTTOM_TO_TOP:
                        bounds.add(x - width, -y - height);
                        bounds.add(x + width, -y + height);
                        break;
                    }
                  } else {
                    switch (LayoutOrientation.fromOrdinal(getOrientationValue(graph))) {
                      case LEFT_TO_RIGHT:
                        bounds.add(-y - height, x - width);
                        bounds.add(-y + height, x + width);
                        break;
                      case RIGHT_TO_LEFT:
                        bounds.add(y - height, -x - width);
                        bounds.add(y + height, -x + width);
                        break;
                      case TOP_TO_BOTTOM:
                        bounds.add(x - width, y - height);
                        bounds.add(x + width, y + height);
                        break;
                      case BOTTOM_TO_TOP:
                        bounds.add(-x - width, -y - height);
                        bounds.add(-x + width, -y + height);
                        break;
                    }
                  }
                }
              }
            }
          }
        }
      }
      bounds = createEnlargedBounds(graph, groupNode, childNodes, bounds);
      return enlargeToMinimumSize(graph, groupNode, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    final Rectangle2D getOutsideBounds(final LayoutGraph graph, final Node groupNode) {
      // Treats every node except the group's split nodes as inside content. Only edges touching
      // neither split node count toward the bounding box.
      HashSet childSet = new HashSet(seriesParallelLayout.getSplitNodes(groupNode));
      NodeList insideNodes = new NodeList();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        if (!childSet.contains(v)) {
          insideNodes.add(v);
        }
      }
      EdgeList crossingEdges = new EdgeList();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node s = edge.source();
        Node t = edge.target();
        if (!childSet.contains(s) && !childSet.contains(t)) {
          crossingEdges.add(edge);
        }
      }
      return LayoutGraphUtilities.getBoundingBox(graph, insideNodes.nodes(), crossingEdges.edges(), false, false, true);
    }

    final boolean isMirrored(final Graph graph) {
      final IDataProvider orientationProvider = graph.getDataProvider(orientationDpKey);
      if (orientationProvider != null) {
        final OrientationLayout orientationLayout = (OrientationLayout) orientationProvider.get(graph);
        return orientationLayout.isOrientationMirrored(orientationLayout.getOrientation());
      }
      return false;
    }

    /**
     * Without an orientation provider, top-to-bottom is assumed.
     */
    final byte getOrientationValue(final Graph graph) {
      final IDataProvider orientationProvider = graph.getDataProvider(orientationDpKey);
      if (orientationProvider != null) {
        final OrientationLayout orientationLayout = (OrientationLayout) orientationProvider.get(graph);
        return (byte) orientationLayout.getOrientation().value();
      }
      return (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
    }
  }

  private final static class OutEdgeComparatorProvider extends DataProviderAdapter {
    private final HashMap fallbackMap;
    private final SeriesParallelHelper layout;

    public OutEdgeComparatorProvider(SeriesParallelHelper layout, HashMap fallbackMap) {
      this.layout = layout;
      this.fallbackMap = fallbackMap;
    }

    @Override
    public Object get(Object dataHolder) {
      // Values from the original provider take precedence. The fallback map only supplies
      // comparators for the newly created in nodes.
      if (layout.outEdgeComparator.get(dataHolder) != null) {
        return layout.outEdgeComparator.get(dataHolder);
      } else {
        return fallbackMap.get(dataHolder);
      }
    }
  }

  private final static class EdgeLabelLayoutProvider extends DataProviderAdapter {
    private final IEdgeMap labelMap;
    private final SeriesParallelHelper layout;

    public EdgeLabelLayoutProvider(SeriesParallelHelper layout, IEdgeMap labelMap) {
      this.layout = layout;
      this.labelMap = labelMap;
    }

    @Override
    public Object get(Object dataHolder) {
      // Labels of the original edges take precedence. Split edges with no original entry get the
      // labels copied in insertDummyNodes.
      if (layout.edgeLabelLayout.get(dataHolder) != null) {
        return layout.edgeLabelLayout.get(dataHolder);
      } else {
        return labelMap.get(dataHolder);
      }
    }
  }
}
