package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The routers of {@link ParentEdgeRouter} under scrambled names: {@link _b} routes the edge to the
 * parent, {@link _c} the edge to a child, {@link _d} is an anchor.
 */
final class j {
  private j() {
  }

  /**
   * The port side assigner: bound 0 is the parent's shape, bound 1 the child's.
   */
  static class _b extends ParentEdgeRouter.PortSideAssigner {
    _b(SubtreeShapeRotated parent, SubtreeShapeRotated child) {
      super(parent, child);
    }

    void d(int bound, boolean extended) {
      assignRight(bound, extended);
    }

    void f(int bound, boolean extended) {
      assignBottom(bound, extended);
    }

    void b(int bound, boolean extended) {
      assignLeft(bound, extended);
    }

    void e(int bound, boolean extended) {
      assignTop(bound, extended);
    }

    void h(int bound) {
      routeNorth(bound);
    }

    void b(int bound) {
      routeEast(bound);
    }

    void c(int bound) {
      routeSouth(bound);
    }

    void e(int bound) {
      routeWest(bound);
    }
  }

  /**
   * The edge bend builder: the source point is bound 0.
   */
  static class _c extends ParentEdgeRouter.EdgeBendBuilder {
    _c(AbstractRotatableNodePlacer.Matrix matrix, LayoutGraph graph, Edge edge, SubtreeShapeRotated childShape) {
      super(matrix, graph, edge, childShape);
    }

    void d(_d bound) {
      addAnchor(bound);
    }

    void h(int bound) {
      selectSide(bound);
    }

    void e(int bound) {
      useSide(bound);
    }

    void g() {
      commit();
    }
  }

  /**
   * An anchor at a point.
   */
  static class _d extends ParentEdgeRouter.Anchor {
    _d(YPoint point) {
      super(point);
    }
  }
}
