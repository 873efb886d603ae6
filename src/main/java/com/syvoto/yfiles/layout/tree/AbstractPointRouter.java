/*
 * Draws an edge route by moving the current pen position of a SubtreeShapeRotated along horizontal
 * and vertical segments up to the sides of rectangles (RoutingBounds) that were collected earlier.
 * Each route call takes one coordinate from a bound and keeps the other from the shape's current
 * point, so each call adds one axis-parallel lineTo. Bounds are looked up by the order in which
 * they were added, and the extended variants use a copy that is enlarged by defaultExtend on every
 * side. ParentEdgeRouter registers the parent box as index 0 and the child box as index 1.
 * ChildEdgeRouter clears the edge's bends, registers the source point as index 0, and its finish()
 * ends the edge.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Abstract base class for simple point based edge routers.
 * The router collects RoutingBounds and allows to route the edges in respect
 * to these bounds. Each RoutingBound also can be extended by a given offset, to
 * keep a minimal distance around an object.
 * <p/>
 */
abstract class AbstractPointRouter {

  /**
   * Margin added on every side when a route call passes extended = true, e.g. a bound with minX
   * 100 is routed to as minX 80.
   */
  public static final double defaultExtend = 20;
  /**
   * Side constants numbered clockwise from 0 to 3.
   */
  public static final int NORTH = 0;
  public static final int EAST = 1;
  public static final int SOUTH = 2;
  public static final int WEST = 3;
  /**
   * Holds only complete bounds, in insertion order; a bound's position in this list is the index
   * the route methods take.
   */
  protected List routingBounds = new ArrayList();
  /**
   * Its current point is the pen that every routing step starts from, and every lineTo is added to
   * it.
   */
  protected SubtreeShapeRotated subtreeShape;

  /**
   * Creates a new router for the given subtree shape
   */
  protected AbstractPointRouter(SubtreeShapeRotated shape) {
    this.subtreeShape = shape;
  }

  /**
   * Adds a RoutingBound to the point routing. The bound must be complete before added.
   */
  public void addRoutingBounds(RoutingBound box) {
    // A bound without point0 cannot give its min or max coordinates, so it is rejected here rather
    // than failing later inside a route call.
    if (!box.isComplete()) {
      throw new IllegalArgumentException("RoutingBound is not complete " + box);
    }
    this.routingBounds.add(box);
  }

  public RoutingBound getRoutingBound(int index) {
    // An index outside 0 to getBoxCount() - 1 throws IndexOutOfBoundsException from the list.
    return (RoutingBound) this.routingBounds.get(index);
  }

  private final RoutingBound extendedRoutingBound(int index, boolean extend) {
    RoutingBound box = getRoutingBound(index);
    if (extend) {
      // extend returns a new instance, so the stored bound stays unchanged and repeated extended
      // calls never enlarge it further.
      box = box.extend(defaultExtend);
    }
    return box;
  }

  public int getBoxCount() {
    return this.routingBounds.size();
  }

  /**
   * Creates a north border line to the given RoutingBound
   */
  public BorderLine createLineToNorth(int boxIndex) {
    return northLine(getRoutingBound(boxIndex));
  }

  private final BorderLine northLine(RoutingBound box) {
    // Only the box's minY comes from the bound; the other two values come from the pen, so the
    // result depends on the routing calls made before.
    return new BorderLine(box.getMinY(), getOffsetY(), getOffsetX());
  }

  /**
   * Creates a south border line to the given RoutingBound
   */
  public BorderLine createLineToSouth(int boxIndex) {
    return southLine(getRoutingBound(boxIndex));
  }

  private final BorderLine southLine(RoutingBound box) {
    return new BorderLine(getOffsetY(), box.getMaxY(), getOffsetX());
  }

  public void routeEast(int index) {
    // Without extension the stored bound is used as is.
    routeEast(extendedRoutingBound(index, false));
  }

  public void routeEast(int index, boolean extended) {
    routeEast(extendedRoutingBound(index, extended));
  }

  public void routeEast(RoutingBound box) {
    // Moves horizontally to the right edge at the current Y, e.g. pen (10, 50) and maxX 120 give
    // lineTo(120, 50).
    moveToX(box.getMaxX());
  }

  public void routeWest(int index) {
    routeWest(extendedRoutingBound(index, false));
  }

  public void routeWest(int index, boolean extended) {
    routeWest(extendedRoutingBound(index, extended));
  }

  public void routeWest(RoutingBound box) {
    moveToX(box.getMinX());
  }

  public void routeNorth(int index) {
    routeNorth(extendedRoutingBound(index, false));
  }

  public void routeNorth(int index, boolean extended) {
    routeNorth(extendedRoutingBound(index, extended));
  }

  public void routeNorth(RoutingBound box) {
    // Moves vertically to the top edge at the current X.
    moveToY(box.getMinY());
  }

  public void routeSouth(int index) {
    routeSouth(extendedRoutingBound(index, false));
  }

  public void routeSouth(int index, boolean extended) {
    routeSouth(extendedRoutingBound(index, extended));
  }

  public void routeSouth(RoutingBound box) {
    moveToY(box.getMaxY());
  }

  private final void moveToY(double y) {
    // Keeping the current X makes the added segment vertical.
    this.subtreeShape.lineTo(getOffsetX(), y);
  }

  private final void moveToX(double x) {
    this.subtreeShape.lineTo(x, getOffsetY());
  }

  protected double getOffsetX() {
    // These values change after every lineTo, so each route call starts where the previous one
    // ended.
    return this.subtreeShape.getCurrentX();
  }

  protected double getOffsetY() {
    return this.subtreeShape.getCurrentY();
  }

  /**
   * Specialized simple router for an edge between a parent node and it's child.
   * Creates a RoutingBound for the parent's bounds and one for the child's bounds.
   */
  public static class ParentEdgeRouter extends AbstractPointRouter {
    public ParentEdgeRouter() {
      super(null);
    }

    public ParentEdgeRouter(SubtreeShapeRotated parent, SubtreeShapeRotated child) {
      // The child shape receives the route, so the edge is drawn into the child's shape.
      super(child);

      {
        RoutingBound parentBox = new RoutingBound();
        // Two opposite corners give a box that covers the whole parent shape; it becomes index 0,
        // and the child box below becomes index 1.
        parentBox.addPoint(new YPoint(parent.getMinX(), parent.getMinY()));
        parentBox.addPoint(new YPoint(parent.getMaxX(), parent.getMaxY()));
        addRoutingBounds(parentBox); // box of the parent the child shall be routed to
      }
      {
        RoutingBound childBox = new RoutingBound();
        childBox.addPoint(new YPoint(child.getMinX(), child.getMinY()));
        childBox.addPoint(new YPoint(child.getMaxX(), child.getMaxY()));
        addRoutingBounds(childBox); // box of the child
      }
    }
  }

  /**
   * Specialized subclass of router for usage on child edges from an parent node.
   * The target points of the child shape are appended to the edge last.
   */
  public static class ChildEdgeRouter extends AbstractPointRouter {
    private YPoint sourcePoint;
    /**
     * The edge whose bends this router rebuilds; the child's target points are appended to it.
     */
    private IEdgeLayout edgeLayout;
    /**
     * Set after the first appendTargetPoints so that the target points cannot be appended twice.
     */
    private boolean targetsAppended;

    public ChildEdgeRouter(AbstractRotatableNodePlacer.Matrix mi, LayoutGraph lgr, Edge childEdge, SubtreeShapeRotated childSubtree) {
      super(childSubtree);

      this.edgeLayout = lgr.getEdgeLayout(childEdge);
      // Existing bends are removed so that the appended target points form the only bends of this
      // edge.
      edgeLayout.clearPoints();

      // The absolute source point is passed through translatePoint with mi, and the routing then
      // uses the result.
      sourcePoint = AbstractRotatableNodePlacer.translatePoint(mi, lgr.getSourcePointAbs(childEdge));
      RoutingBound box = new RoutingBound();
      // A one-point bound has zero width and height unless it is extended; with defaultExtend it
      // becomes a 40 by 40 box around the point.
      box.addPoint(new YPoint(sourcePoint.getX(), sourcePoint.getY()));
      addRoutingBounds(box); // box of the translated source point
    }

    /**
     * Returns the translated source point of the edge
     */
    public YPoint getSourcePoint() {
      return sourcePoint;
    }


    /**
     * Appends the target points of the child shape to the edge. May only be called once.
     */
    public void appendTargetPoints() {
      if (targetsAppended) {
        throw new IllegalStateException("TargetPoints already have beend appended");
      }

      // finish the edge with the child target points
      subtreeShape.update();
      subtreeShape.getShape().appendTargetPoints(edgeLayout);
      targetsAppended = true;
    }

    /**
     * Routes to the source point
     */
    public void routeToSource() {
      // A single lineTo to both coordinates, so the segment is diagonal unless the pen already
      // shares X or Y with the source point.
      subtreeShape.lineTo(sourcePoint.getX(), sourcePoint.getY());
    }

    /**
     * Routes to the source point, appends the target points and finishes the shape.
     */
    public void finish() {
      // Order matters: the pen reaches the source first, then the target points are added, the
      // edge is finished, and the shape is updated last.
      routeToSource();
      appendTargetPoints();
      subtreeShape.finishEdge();
      subtreeShape.update();
    }
  }

  /**
   * Routing bound spanned by up to two points, optionally extended by an offset
   */
  public static class RoutingBound {
    /**
     * point0 is filled first and point1 second; only point0 is required.
     */
    private YPoint point0;
    private YPoint point1;
    private double extend;

    public RoutingBound() {
    }

    /**
     * Shares the YPoint objects of basicBox and replaces its extension instead of adding to it, so
     * extending an extended bound never accumulates.
     */
    public RoutingBound(RoutingBound basicBox, double extend) {
      this.extend = extend;
      this.point0 = basicBox.point0;
      this.point1 = basicBox.point1;
    }

    public RoutingBound(YPoint point0, YPoint point1) {
      this.point0 = point0;
      this.point1 = point1;
    }

    public RoutingBound(YPoint point0) {
      this.point0 = point0;
    }

    public void addPoint(YPoint p) {
      // A point equal to point0 is ignored, so a box cannot hold two equal corners. Once point1 is
      // set, any further distinct point throws, even one equal to point1.
      if (this.point0 == null) {
        this.point0 = p;
      } else {
        if (this.point0.equals(p)) {
          return;
        }
        if (this.point1 != null) {
          throw new IllegalStateException("RoutingBound still has two points assigned");
        }
        this.point1 = p;
      }
    }

    /**
     * Returns a new bound instance with the points of this bound and the given extension
     */
    public RoutingBound extend(double extend) {
      return new RoutingBound(this, extend);
    }

    public boolean isComplete() {
      // Complete means point0 is set; point1 is optional.
      return point0 != null;
    }

    public double getExtend() {
      return extend;
    }

    public double getWidth() {
      return getMaxX() - getMinX();
    }

    public double getMaxX() {
      if (point1 == null) {
        return point0.getX() + extend;
      }
      // The extension is added to both points before taking the maximum, e.g. x values 10 and 50
      // with extend 20 give maxX 70, minX -10 and width 80.
      return Math.max(point0.getX() + extend, point1.getX() + extend);
    }

    public double getMinX() {
      if (point1 == null) {
        return point0.getX() - extend;
      }
      return Math.min(point0.getX() - extend, point1.getX() - extend);
    }

    public double getHeight() {
      return getMaxY() - getMinY();
    }

    public double getMaxY() {
      if (point1 == null) {
        return point0.getY() + extend;
      }
      return Math.max(point0.getY() + extend, point1.getY() + extend);
    }

    public double getMinY() {
      if (point1 == null) {
        return point0.getY() - extend;
      }
      return Math.min(point0.getY() - extend, point1.getY() - extend);
    }

    public YPoint getPoint1() {
      return point1;
    }

    public YPoint getPoint0() {
      return point0;
    }

    /**
     * The extension is ignored, so an extended bound equals its basic bound; hashCode uses the
     * same two fields and stays consistent with this.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final RoutingBound basicBounds = (RoutingBound) o;

      if (point0 != null ? !point0.equals(basicBounds.point0) : basicBounds.point0 != null) return false;
      if (point1 != null ? !point1.equals(basicBounds.point1) : basicBounds.point1 != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result;
      result = (point0 != null ? point0.hashCode() : 0);
      result = 29 * result + (point1 != null ? point1.hashCode() : 0);
      return result;
    }

    @Override
    public String toString() {
      return "RoutingBound{" +
          "point0=" + point0 +
          ", point1=" + point1 +
          " | width=" + getWidth() +
          ", height=" + getHeight() +
          '}';
    }
  }

}
