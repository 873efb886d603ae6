package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Places the given nodes in their order evenly on a circle of the given radius around the origin,
 * the first one at angle 0. Where the cluster index changes from one node to the next, one place
 * on the circle stays free, so the clusters stand apart.
 */
class CircleNodePlacer implements ILayoutAlgorithm {
  private final double radius;
  private final INodeCursor nodes;
  private final IDataProvider clusterIndex;

  CircleNodePlacer(double radius, INodeCursor nodes, IDataProvider clusterIndex) {
    this.radius = radius;
    this.nodes = nodes;
    this.clusterIndex = clusterIndex;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    final int count = nodes.size();
    if (count == 0) {
      return;
    }
    final Node[] sequence = new Node[count];
    nodes.toFirst();
    for (int i = 0; i < count; i++, nodes.next()) {
      sequence[i] = nodes.node();
    }
    int places = count;
    for (int i = 0; i < count; i++) {
      if (isClusterChange(sequence, i)) {
        places++;
      }
    }
    final double step = 2 * Math.PI / places;
    double angle = 0;
    for (int i = 0; i < count; i++) {
      graph.setCenter(sequence[i], Math.cos(angle) * radius, Math.sin(angle) * radius);
      angle += isClusterChange(sequence, i) ? 2 * step : step;
    }
  }

  /**
   * Whether the node after the i-th one, cyclically, belongs to another cluster.
   */
  private boolean isClusterChange(Node[] sequence, int i) {
    return clusterIndex.getInt(sequence[i]) != clusterIndex.getInt(sequence[(i + 1) % sequence.length]);
  }
}
