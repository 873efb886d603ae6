package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Puts fixed nodes back where they were before a layout.
 */
final class FixedNodes {
  private FixedNodes() {
  }

  /**
   * If there are fixed nodes, moves the whole graph so that the first fixed node with a recorded
   * center lies on it again; without the fixed nodes' provider or their recorded centers there is
   * nothing to go by and the graph stays as it is.
   */
  static void restore(LayoutGraph graph, boolean anyFixed, IDataProvider fixedNodes, INodeMap originalCenters) {
    if (!anyFixed || fixedNodes == null || originalCenters == null) {
      return;
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final Object center = originalCenters.get(node);
      if (fixedNodes.getBool(node) && center instanceof YPoint) {
        final double dx = ((YPoint) center).getX() - graph.getCenterX(node);
        final double dy = ((YPoint) center).getY() - graph.getCenterY(node);
        if (dx != 0 || dy != 0) {
          for (INodeCursor all = graph.getNodeCursor(); all.ok(); all.next()) {
            graph.moveBy(all.node(), dx, dy);
          }
        }
        return;
      }
    }
  }
}
