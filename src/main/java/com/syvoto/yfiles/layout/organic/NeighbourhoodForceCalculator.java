package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Pushes a node away from the nodes in its neighbourhood: those whose spheres are less than
 * {@link #getIterations() iterations} plus one preferred edge lengths (times the repulsion factor)
 * away. The push is the repulsion factor times the squared ratio of the preferred edge length to
 * the gap between the spheres.
 */
class NeighbourhoodForceCalculator implements Force {
  private int iterations = 2;

  public int getIterations() {
    return iterations;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  @Override
  public Vector3 calculate(NodeInformation node, LayoutContext context, ForceVector result) {
    final GraphInformation information = context.getGraphInformation();
    final double scale = context.getScale();
    final double factor = context.getRepulsionFactor();
    final double reach = (iterations + 1) * scale * factor;
    for (INodeCursor nc = information.getLayoutGraph().getNodeCursor(); nc.ok(); nc.next()) {
      final Node other = nc.node();
      if (other == node.getNode()) {
        continue;
      }
      final NodeInformation info = information.nodeInfo(other);
      final double dx = node.getCenterX() - info.getCenterX();
      final double dy = node.getCenterY() - info.getCenterY();
      final double dz = node.getCenterZ() - info.getCenterZ();
      final double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
      final double gap = Math.max(dist - node.getRadius() - info.getRadius(), 1e-3);
      if (gap >= reach) {
        continue;
      }
      if (dist == 0) {
        // coincident nodes are pushed apart in a random direction
        result.add(context.getRandom().nextDouble(-1, 1), context.getRandom().nextDouble(-1, 1), 0);
        continue;
      }
      final double push = factor * (scale / gap) * (scale / gap);
      result.add(dx / dist * push, dy / dist * push, dz / dist * push);
    }
    return result;
  }
}
