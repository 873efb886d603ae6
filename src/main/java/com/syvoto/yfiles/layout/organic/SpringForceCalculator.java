package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.HashMap;
import java.util.Map;

/**
 * Pulls a node towards the nodes up to {@link #getIterations() iterations} edges away. A neighbour
 * pulls with the squared ratio of their distance to the preferred length of the edge; a node
 * <i>h</i> edges away wants to lie <i>h</i> preferred edge lengths away and pulls with a
 * <i>h</i>-squared share.
 */
class SpringForceCalculator implements Force {
  private int iterations = 1;

  public int getIterations() {
    return iterations;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  @Override
  public Vector3 calculate(NodeInformation node, LayoutContext context, ForceVector result) {
    final GraphInformation information = context.getGraphInformation();
    final Node start = node.getNode();
    for (IEdgeCursor ec = start.getEdgeCursor(); ec.ok(); ec.next()) {
      final Node other = ec.edge().opposite(start);
      if (other != start) {
        pull(node, information.nodeInfo(other), information.edgeInfo(ec.edge()).getPreferredLengthCumulated(), 1, result);
      }
    }
    if (iterations < 2) {
      return result;
    }
    // breadth-first search for the nodes farther away
    final Map<Node, Integer> hops = new HashMap<Node, Integer>();
    hops.put(start, 0);
    NodeList layer = new NodeList();
    layer.add(start);
    for (int h = 1; h <= iterations && !layer.isEmpty(); h++) {
      final NodeList next = new NodeList();
      for (Object o : layer) {
        final Node n = (Node) o;
        for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
          final Node other = ec.edge().opposite(n);
          if (hops.containsKey(other)) {
            continue;
          }
          hops.put(other, h);
          next.add(other);
          if (h > 1) {
            final NodeInformation info = information.nodeInfo(other);
            pull(node, info, h * context.getScale() + node.getRadius() + info.getRadius(), h, result);
          }
        }
      }
      layer = next;
    }
    return result;
  }

  private static void pull(NodeInformation node, NodeInformation other, double length, int hops, ForceVector result) {
    final double dx = other.getCenterX() - node.getCenterX();
    final double dy = other.getCenterY() - node.getCenterY();
    final double dz = other.getCenterZ() - node.getCenterZ();
    final double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (dist < 1e-3) {
      return;
    }
    final double relative = dist / Math.max(length, 1e-3);
    final double pull = relative * relative / (hops * hops);
    result.add(dx / dist * pull, dy / dist * pull, dz / dist * pull);
  }
}
