/*
 * The port state a port allocator starts from: prepare puts each edge end whose port is not fixed
 * by a strong port constraint back to the center of its node, so that the allocator places only
 * the ports it is free to place and ports of an earlier layout don't linger.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Resets the ports that a port allocator is free to place.
 */
class PortState {
  private final LayoutGraph graph;
  private final ILayoutDataProvider layoutData;

  PortState(LayoutGraph graph, ILayoutDataProvider layoutData) {
    this.graph = graph;
    this.layoutData = layoutData;
  }

  /**
   * Puts each edge end without a strong port constraint to the center of its node.
   */
  void prepare() {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      IEdgeData data = layoutData.getEdgeData(edge);
      if (!isStrong(data != null ? data.getSpc() : null)) {
        graph.setSourcePointRel(edge, YPoint.ORIGIN);
      }
      if (!isStrong(data != null ? data.getTpc() : null)) {
        graph.setTargetPointRel(edge, YPoint.ORIGIN);
      }
    }
  }

  private static boolean isStrong(PortConstraint constraint) {
    return constraint != null && constraint.isStrong();
  }
}
