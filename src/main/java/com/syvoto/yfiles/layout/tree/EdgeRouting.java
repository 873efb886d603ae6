package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Another name of the {@link AbstractPointRouter}: <code>EdgeRouting.ParentEdgeRouter</code> is
 * its parent edge router, {@link EdgeBendBuilder} its child edge router.
 */
abstract class EdgeRouting extends AbstractPointRouter {
  private EdgeRouting() {
    super(null);
  }

  /**
   * The router of an edge from a parent to the given child subtree.
   */
  public static class EdgeBendBuilder extends AbstractPointRouter.ChildEdgeRouter {
    public EdgeBendBuilder(AbstractRotatableNodePlacer.Matrix matrix, LayoutGraph graph, Edge edge, SubtreeShapeRotated childShape) {
      super(matrix, graph, edge, childShape);
    }
  }
}
