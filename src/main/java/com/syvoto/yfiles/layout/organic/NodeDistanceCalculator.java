/*
 * Pushes a node away from each other node whose sphere gap in the x-y plane is below the minimum
 * node distance; the push points from the other center to this one and equals the shortfall
 * divided by the preferred edge length.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Pushes apart nodes whose spheres are closer than the minimum node distance, by the missing
 * distance in preferred edge lengths.
 */
class NodeDistanceCalculator implements Force {
  @Override
  public Vector3 calculate(NodeInformation node, LayoutContext context, ForceVector result) {
    final GraphInformation information = context.getGraphInformation();
    final double minimumDistance = context.getBaseDistance();
    final double scale = context.getScale();
    for (INodeCursor nc = information.getLayoutGraph().getNodeCursor(); nc.ok(); nc.next()) {
      final Node other = nc.node();
      if (other == node.getNode()) {
        continue;
      }
      final NodeInformation info = information.nodeInfo(other);
      final double dx = node.getCenterX() - info.getCenterX();
      final double dy = node.getCenterY() - info.getCenterY();
      final double dist = Math.sqrt(dx * dx + dy * dy);
      // With minimum distance 10 and radii 8 and 7, centers 20 apart leave gap 5, so missing is 5;
      // with scale 40 the push is 0.125.
      final double missing = minimumDistance - (dist - node.getRadius() - info.getRadius());
      // Nodes with coincident centers get no push here, because the direction would divide by
      // zero.
      if (missing > 0 && dist > 0) {
        result.add(dx / dist * missing / scale, dy / dist * missing / scale, 0);
      }
    }
    return result;
  }
}
