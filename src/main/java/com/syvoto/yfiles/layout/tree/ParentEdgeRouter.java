package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The routers of {@link AbstractPointRouter} under the names of a newer generation: an
 * {@link Anchor} is a routing bound, an {@link EdgeBendBuilder} routes an edge to a child, a
 * {@link PortSideAssigner} routes the edge to the parent around the sides of its node.
 */
final class ParentEdgeRouter {
  private ParentEdgeRouter() {
  }

  /**
   * A routing bound at a point.
   */
  static class Anchor extends AbstractPointRouter.RoutingBound {
    Anchor(YPoint point) {
      super(point);
    }
  }

  /**
   * Routes the edge to a child: anchors are added after the source point, which is anchor 0.
   */
  static class EdgeBendBuilder extends AbstractPointRouter.ChildEdgeRouter {
    EdgeBendBuilder(AbstractRotatableNodePlacer.Matrix matrix, LayoutGraph graph, Edge edge, SubtreeShapeRotated childShape) {
      super(matrix, graph, edge, childShape);
    }

    void addAnchor(Anchor anchor) {
      addRoutingBounds(anchor);
    }

    /**
     * Routes vertically to the y of the anchor.
     */
    void selectSide(int anchor) {
      routeNorth(anchor);
    }

    /**
     * Routes horizontally to the x of the anchor.
     */
    void useSide(int anchor) {
      routeWest(anchor);
    }

    void commit() {
      finish();
    }
  }

  /**
   * Routes the edge to the parent: bound 0 is the parent's shape, bound 1 the child's.
   */
  static class PortSideAssigner extends AbstractPointRouter.ParentEdgeRouter {
    PortSideAssigner(SubtreeShapeRotated parent, SubtreeShapeRotated child) {
      super(parent, child);
    }

    void assignTop(int bound, boolean extended) {
      routeNorth(bound, extended);
    }

    void assignBottom(int bound, boolean extended) {
      routeSouth(bound, extended);
    }

    void assignLeft(int bound, boolean extended) {
      routeWest(bound, extended);
    }

    void assignRight(int bound, boolean extended) {
      routeEast(bound, extended);
    }
  }
}
