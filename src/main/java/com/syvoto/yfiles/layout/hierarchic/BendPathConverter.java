/*
 * Splits edges that span more than one layer into chains of bend nodes and dummy edges, one bend
 * node per crossed layer, and later turns those chains back into point paths. createDummyChain
 * picks a swimlane for the bend nodes through findEdgeSwimlane, links them with dummy edges from
 * the item factory, and hides the long edge. convertBendNodesToPaths finds bend nodes whose
 * associated edge is hidden, unhides that edge, gives it the points collected along the chain, and
 * then removes all bend nodes. collapseBendNode instead merges a single bend node into its
 * incoming edge. The swimlane comes from a recursive edge dummy end, an optional source-lane data
 * provider, or the row extents of the end nodes.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.RowDescriptor;

/**
 * This class provides functionality to insert bend nodes for long edges, and convert bend nodes back
 * to path data in edges.
 */
final class BendPathConverter {
  public final void insertBendsForLongEdges(LayoutGraph graph, final ILayers layers, final ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory) {
    final boolean stopFlag = HierarchicLayoutCore.stopFlag;
    // A snapshot array is used because createDummyChain adds dummy edges and hides the original
    // edge while this loop runs.
    Edge[] edges = graph.getEdgeArray();
    for (int i =0; i < edges.length;i++) {
      Edge edge = edges[i];
       final INodeData sourceNodeData = layoutDataProvider.getNodeData(edge.source());
        final INodeData targetNodeData = layoutDataProvider.getNodeData(edge.target());
        // Example: source in layer 2 and target in layer 5 give a difference of 3, so bend nodes
        // go into layers 3 and 4. Edges with a difference of 1 or less, including same-layer and
        // backward edges, are left unchanged.
        if( (targetNodeData.getLayer() - sourceNodeData.getLayer() ) > 1) {
        // create dummy edges and bend nodes for edges that span more than one layer
        createDummyChain(graph, edge, layers, layoutDataProvider, itemFactory, false);
      }
      if (stopFlag) {
        break;
      }
    }
  }


  public final void convertBendNodesToPaths(LayoutGraph graph, final ILayoutDataProvider layoutDataProvider) {
    final boolean stopFlag = HierarchicLayoutCore.stopFlag;
    INodeCursor cursor = graph.getNodeCursor();
    byte nodeType = 0;
    byte bendType = 0;
    // set when the first pass stops early; then only the current node is handled by the removal step
    boolean removeCurrentOnly = false;
    while (cursor.ok()) {
      Node n = cursor.node();
      // Find next bend start node
      final INodeData nodeData = layoutDataProvider.getNodeData(n);
      nodeType = (byte) nodeData.getType().value();
      bendType = (byte) NodeDataType.BEND.value();
      if (stopFlag) {
        removeCurrentOnly = true;
        break;
      }
      // Once a chain has been rebuilt, its associated edge is unhidden, so the contains check
      // skips every other bend node of that chain and each chain is handled only once.
      if (nodeType == bendType && !graph.contains(nodeData.getAssociatedEdge())) {
        // walk back to the first bend node of the chain
        Node m = n.firstInEdge().source();
        while (((byte) layoutDataProvider.getNodeData(m).getType().value()) == (byte) NodeDataType.BEND.value()) {
          n = m;
          m = n.firstInEdge().source();
        }

        graph.unhide(nodeData.getAssociatedEdge());
        Edge e = n.firstInEdge();

        // For each dummy edge the list gets its source port, its own bends, then its target port.
        // The target port is left out when it equals the source port, so no point is doubled.
        final YList pointList = new YList();
        while (((byte) layoutDataProvider.getNodeData(e.target()).getType().value()) == (byte) NodeDataType.BEND.value()) {
          final YPoint sp = graph.getSourcePointAbs(e);
          pointList.add(sp);
          pointList.splice(graph.getPointList(e));
          final YPoint tp = graph.getTargetPointAbs(e);
          if (!tp.equals(sp)) {
            pointList.add(tp);
          }

          e = e.target().firstOutEdge();
        }

        // The scan stops at the first edge whose target is not a bend node, which is the edge
        // entering the chain's real end; its points are added the same way.
        final Edge lastEdge = e;

        final YPoint sp = graph.getSourcePointAbs(lastEdge);
        pointList.add(sp);
        pointList.splice(graph.getPointList(lastEdge));
        final YPoint tp = graph.getTargetPointAbs(lastEdge);
        if (!tp.equals(sp)) {
          pointList.add(tp);
        }

        // The path is written only after the whole chain has been read, and bend nodes are removed
        // only afterwards, so the walk above always finds them.
        graph.setPath(nodeData.getAssociatedEdge(), pointList);
      }
      cursor.next();
    }

    if (removeCurrentOnly) {
      if (nodeType == bendType) {
        graph.removeNode(cursor.node());
      }
      cursor.next();
      return;
    }

    // remove all bend nodes
    for (cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      nodeType = (byte) layoutDataProvider.getNodeData(cursor.node()).getType().value();
      bendType = (byte) NodeDataType.BEND.value();
      // Deletion waits for this second pass because the first pass reads chains by walking through
      // bend nodes, which must still exist then.
      if (nodeType == bendType) {
        graph.removeNode(cursor.node());
      }
    }
  }

  /**
   * Removes the given bend node by appending the point data of its outgoing edge to its incoming
   * edge and connecting the incoming edge to the target of the outgoing edge.
   */
  public final void collapseBendNode(LayoutGraph graph, ILayers layers, Node bendNode, final ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory) {
    final boolean stopFlag = HierarchicLayoutCore.stopFlag;
    // get the edges to merge
    final Edge incomingEdge = bendNode.firstInEdge();
    // Only the first in-edge and first out-edge of bendNode are merged.
    final Edge outgoingEdge = bendNode.firstOutEdge();

    final IEdgeLayout incomingEdgeLayout = graph.getEdgeLayout(incomingEdge);
    final IEdgeLayout outgoingEdgeLayout = graph.getEdgeLayout(outgoingEdge);

    // add the target point of incoming edge as first point
    YPoint targetPoint = graph.getTargetPointAbs(incomingEdge);
    // The bend node's location becomes bends of the incoming edge: first the incoming end point,
    // then the outgoing start point if it differs, then the outgoing bends. Example: both points
    // at (10,20) add a single bend.
    incomingEdgeLayout.addPoint(targetPoint.x, targetPoint.y);

    // add the source point of outgoing edge as second point
    YPoint sourcePoint = graph.getSourcePointAbs(outgoingEdge);
    if (sourcePoint.x != targetPoint.x || sourcePoint.y != targetPoint.y) {
      incomingEdgeLayout.addPoint(sourcePoint.x, sourcePoint.y);
    }

    // add all points from outgoing edge
    for(int i = 0; i < outgoingEdgeLayout.pointCount(); i++) {
      YPoint p = outgoingEdgeLayout.getPoint(i);
      incomingEdgeLayout.addPoint(p.x, p.y);
      if(stopFlag) {
        return;
      }
    }
    // use the target point of the outgoing edge
    incomingEdgeLayout.setTargetPoint(outgoingEdgeLayout.getTargetPoint());

    // connect first edge to target node of second edge
    graph.changeEdge(incomingEdge, incomingEdge.source(), outgoingEdge.target());

    // remove the outgoing edge
    graph.removeEdge(outgoingEdge);

    // remove the bend node
    graph.removeNode(bendNode);
  }


  /**
   * Determines the swimlane of an edge from the row extents of its end nodes.
   */
  private static SwimlaneDescriptor findSwimlaneForEdge(
          Edge edge, ILayers layers, ILayoutDataProvider layoutDataProvider) {
    final INodeData sourceNodeData = layoutDataProvider.getNodeData(edge.source());
    final INodeData targetNodeData = layoutDataProvider.getNodeData(edge.target());
    // get the row extent of source and target
    final SwimlaneDescriptor.RowExtent sourceRowExtent =
            getRowExtent(sourceNodeData, layers);
    final SwimlaneDescriptor.RowExtent targetRowExtent =
            getRowExtent(targetNodeData, layers);
    // if either extent is null, no swimlane can be derived
    if (sourceRowExtent == null || targetRowExtent == null) {
      return null;
    }

    // only an overflowing extent assigns the edge to a swimlane
    if (isOverflowing(sourceRowExtent) || isOverflowing(targetRowExtent)) {
      // The target's swimlane is returned when the source extent's available width is smaller than the
      // target's; otherwise the source's swimlane is returned, including on ties.
      return sourceRowExtent.getAvailableWidth() < targetRowExtent.getAvailableWidth() ?
              targetNodeData.getSwimLaneDescriptor() :
              sourceNodeData.getSwimLaneDescriptor();
    }

    // by default the edge belongs to no swimlane
    return null;
  }

  /**
   * Checks if the given row extent overflows.
   */
  private static boolean isOverflowing(SwimlaneDescriptor.RowExtent rowExtent) {
    return rowExtent.getRequiredWidth() > rowExtent.getAvailableWidth();
  }

  /**
   * Returns the row extent of the node's swimlane for the row of the node's layer, or null.
   */
  private static SwimlaneDescriptor.RowExtent getRowExtent(INodeData nodeData,
                                                                 ILayers layers) {
    // Null node data, a node without a swimlane, or a layer without a row descriptor all give
    // null, which findSwimlaneForEdge treats as no swimlane.
    if (nodeData == null || nodeData.getSwimLaneDescriptor() == null) {
      return null;
    } else {
      // 1 obtain the row descriptor for the current node
      final int index = nodeData.getLayer();
      final RowDescriptor row = layers.getLayer(index).getRow();

      if (row == null) {
        return null;
      } else {
        // 2 obtain the extent from the swimlane descriptor of the current node
        return nodeData.getSwimLaneDescriptor().getRowExtent(row);
      }
    }
  }


  /**
   * Hides this edge and creates bend nodes where the given edge crosses a layer.
   */
  public final EdgeList createDummyChain(LayoutGraph graph, Edge edge, ILayers layers, ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory, boolean collectNodes) {
    final boolean stopFlag = HierarchicLayoutCore.stopFlag;
    final INodeData sourceData = layoutDataProvider.getNodeData(edge.source());
    final INodeData targetData = layoutDataProvider.getNodeData(edge.target());
    // Edges spanning at most one layer need no bends. Null is returned then even when collectNodes
    // is set, so callers must handle null.
    if (sourceData.getLayer() + 1 >= targetData.getLayer()) {
      return null;
    }
    // Stays null unless collectNodes is set, so the method returns null when edges are not
    // collected.
    EdgeList newEdges = null;
    if (collectNodes) {
      newEdges = new EdgeList();
    }

    /*
     * 1. Find the swimlane for the given edge.
     * 2. Create bend nodes and dummy edges for each layer between source and target,
     *    assigned to that swimlane.
     */
    Node from = edge.source();
    Node bendNode;
    // 1. find the swimlane of the given edge.
    SwimlaneDescriptor swimLane= findEdgeSwimlane(edge, graph, layoutDataProvider, layers);
    //2. Assign a swimlane to all dummies and bends resulting
    //  from breaking the long edge.
    Node stopNode = null;
    // Example: source in layer 2 and target in layer 5 create bend nodes in layers 3 and 4, linked
    // by dummy edges source to 3, 3 to 4, and 4 to target.
    for (int i = sourceData.getLayer() + 1; i < targetData.getLayer(); i++) {
      bendNode = itemFactory.createBendNode(layers.getLayer(i), edge, swimLane);
      if (stopFlag) {
        stopNode = bendNode;
        break;
      }
      // Only the first dummy edge, which leaves the original source, passes true as the fourth
      // argument; only the final edge below passes true as the fifth.
      Edge lastHiddenEdge = itemFactory.createDummyEdge(from, bendNode, edge, from == edge.source(), false);
      if (collectNodes) {
        newEdges.addLast(lastHiddenEdge);
      }
      from = bendNode;
    }
    // The final dummy edge reaches the original target, so collected edges run from source to
    // target in chain order.
    Edge lastHiddenEdge = itemFactory.createDummyEdge(from, stopNode != null ? stopNode : edge.target(), edge, false, true);
    if (collectNodes) {
      newEdges.addLast(lastHiddenEdge);
    }
    // The edge is hidden rather than removed; convertBendNodesToPaths later unhides the bend
    // nodes' associated edge and sets its path. The contains check avoids hiding an already hidden
    // edge.
    if (graph.contains(edge)) {
      graph.hide(edge);
    }

    return newEdges;
  }


  /**
   * Tries to discover the swimlane for which the edge is connected.
   *
   * @param edge       Any edge connecting two nodes
   * @param graph      The graph containing the edge
   * @param nodeData   The layout data provider for the edge and its nodes
   * @param layers     The layers which define the different rows
   * @return The swimlane for the edge, or null. Returning null is not an error.
   */
  static final SwimlaneDescriptor findEdgeSwimlane(
          Edge edge, LayoutGraph graph, ILayoutDataProvider nodeData, ILayers layers) {
    if (edge == null) {
      return null;
    }
    IDataProvider ASSIGN_DUMMIES_TO_SOURCE_LANE_KEY = graph.getDataProvider("com.syvoto.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE");
    RecursiveEdgeInfo bpmnLayout = RecursiveEdgeInfo.getInstance(graph);
    // obtain the associated original edge for the given edge
    Edge originalEdge = nodeData.getEdgeData(edge).getAssociatedEdge();
    // A recursive edge whose ends are not recursive edge dummies, or whose dummy end has no
    // swimlane, falls through to the rules below.
    boolean isRecursiveEdge = bpmnLayout != null && bpmnLayout.isRecursiveEdge(originalEdge);
    // explicit check for Recursive Edges dummies
    if (isRecursiveEdge) {
      SwimlaneDescriptor swimlane = findRecursiveEdgeSwimlane(edge, nodeData);
      if (swimlane != null) {
        return swimlane;
      }
    }
    // When this provider is registered it decides every edge: true picks the source's swimlane and
    // false the target's, and a reversed edge swaps them. Example: true on a reversed edge returns
    // the target node's swimlane.
    if (ASSIGN_DUMMIES_TO_SOURCE_LANE_KEY != null) {
      // Return the swimlane depending on whether we are reversed or not
      final IEdgeData assca = nodeData.getEdgeData(edge);
      final INodeData sourceNodeData = nodeData.getNodeData(edge.source());
      final INodeData targetNodeData = nodeData.getNodeData(edge.target());
      // return the value of the swimlane for the source or for the target.
      boolean swapSwimlane = false;
      if (ASSIGN_DUMMIES_TO_SOURCE_LANE_KEY.getBool(edge)) {
        swapSwimlane = assca.isReversed();

        return swapSwimlane ? targetNodeData.getSwimLaneDescriptor() : sourceNodeData.getSwimLaneDescriptor();
      } else {
        swapSwimlane = assca.isReversed();

        return swapSwimlane ? sourceNodeData.getSwimLaneDescriptor() : targetNodeData.getSwimLaneDescriptor();
      }
    } else {
      // otherwise derive the swimlane from the row extents of source and target
      return findSwimlaneForEdge(edge, layers, nodeData);
    }
  }

  /**
   * Returns the swimlane of the end that is a recursive edge dummy, checking the source first.
   * Null is returned when neither end is such a dummy or when the chosen dummy end has no
   * swimlane.
   */
  private static SwimlaneDescriptor findRecursiveEdgeSwimlane(Edge edge, ILayoutDataProvider nodeData) {
    final Node source = edge.source();
    final Node target = edge.target();
    final INodeData sourceData = nodeData.getNodeData(source);
    final INodeData targetData = nodeData.getNodeData(target);
    // return the swimlane of the recursive edge dummy end
    if (((byte) sourceData.getType().value()) == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value() ||
            ((byte) targetData.getType().value()) == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
      SwimlaneDescriptor dr = null;
      // the source's swimlane if the source is a recursive dummy, else the target's
      if (((byte) sourceData.getType().value()) == (byte) NodeDataType.RECURSIVE_EDGE_DUMMY.value()) {
        dr = sourceData.getSwimLaneDescriptor();
        if (HierarchicLayoutCore.stopFlag) {
          dr = targetData.getSwimLaneDescriptor();
        }
      } else {
        dr = targetData.getSwimLaneDescriptor();
      }
      if (dr != null) {
        return dr;
      }
    }
    return null;
  }
}
