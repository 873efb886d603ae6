/*
 * A force for the iterative engine: calculate walks the node's edges, reads each neighbour's
 * center and radius from the context's graph information, and adds to the given result without
 * resetting it.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Pulls or pushes a node along its edges towards the preferred length between the spheres of the
 * end nodes, in proportion to the relative difference.
 */
class EdgeLengthModel implements Force {
  private double preferredLength = 40;

  public void setPreferredLength(double preferredLength) {
    this.preferredLength = preferredLength;
  }

  @Override
  public Vector3 calculate(NodeInformation node, LayoutContext context, ForceVector result) {
    final GraphInformation information = context.getGraphInformation();
    final Node start = node.getNode();
    for (IEdgeCursor ec = start.getEdgeCursor(); ec.ok(); ec.next()) {
      final Node other = ec.edge().opposite(start);
      // A self-loop gives no direction to pull along.
      if (other == start) {
        continue;
      }
      final NodeInformation info = information.nodeInfo(other);
      final double dx = info.getCenterX() - node.getCenterX();
      final double dy = info.getCenterY() - node.getCenterY();
      final double dist = Math.sqrt(dx * dx + dy * dy);
      if (dist < 1e-3) {
        continue;
      }
      // Example: preferred length 40 and radii 10 and 10 give 60; a distance of 90 gives factor
      // 0.5 towards the neighbour, and 30 gives -0.5, away from it.
      final double length = Math.max(preferredLength + node.getRadius() + info.getRadius(), 1e-3);
      final double factor = (dist - length) / length;
      result.add(dx / dist * factor, dy / dist * factor, 0);
    }
    return result;
  }
}
