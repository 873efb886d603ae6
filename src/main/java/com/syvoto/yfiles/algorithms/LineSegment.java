package com.syvoto.yfiles.algorithms;

/**
 * A straight line segment between two points.
 */
public class LineSegment implements IPlaneObject {
  private final YPoint firstEndPoint;
  private final YPoint secondEndPoint;

  public LineSegment(final YPoint firstEndPoint, final YPoint secondEndPoint) {
    this.firstEndPoint = firstEndPoint;
    this.secondEndPoint = secondEndPoint;
  }

  public final YPoint getFirstEndPoint() {
    return firstEndPoint;
  }

  public final YPoint getSecondEndPoint() {
    return secondEndPoint;
  }

  /**
   * The x distance from the first to the second end point.
   */
  public final double getDeltaX() {
    return secondEndPoint.x - firstEndPoint.x;
  }

  /**
   * The y distance from the first to the second end point.
   */
  public final double getDeltaY() {
    return secondEndPoint.y - firstEndPoint.y;
  }

  public final double length() {
    return YPoint.distance(firstEndPoint, secondEndPoint);
  }

  public boolean isHorizontal() {
    return firstEndPoint.y == secondEndPoint.y;
  }

  public final boolean isVertical() {
    return firstEndPoint.x == secondEndPoint.x;
  }

  /**
   * The slope dy/dx; infinite for a vertical segment.
   */
  public final double getSlope() {
    return getDeltaY() / getDeltaX();
  }

  /**
   * Returns the smallest axis-parallel rectangle that contains the segment.
   */
  @Override
  public YRectangle getBoundingBox() {
    final double x = Math.min(firstEndPoint.x, secondEndPoint.x);
    final double y = Math.min(firstEndPoint.y, secondEndPoint.y);
    return new YRectangle(x, y, Math.abs(getDeltaX()), Math.abs(getDeltaY()));
  }

  /**
   * Returns the vector from the first to the second end point.
   */
  public final YVector toYVector() {
    return new YVector(secondEndPoint, firstEndPoint);
  }

  /**
   * Returns the point the two segments have in common, or <code>null</code> if they do not meet.
   * For overlapping collinear segments one of the common points is returned.
   */
  public static YPoint getIntersection(final LineSegment s1, final LineSegment s2) {
    final YPoint p1 = s1.firstEndPoint;
    final YPoint p2 = s1.secondEndPoint;
    final YPoint p3 = s2.firstEndPoint;
    final YPoint p4 = s2.secondEndPoint;
    if (!Geom.linesIntersect(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y)) {
      return null;
    }
    final YPoint p = Geom.calcIntersection(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
    if (p != null) {
      return p;
    }
    // parallel and overlapping: an end point of one segment lies on the other
    if (s2.contains(p1)) {
      return p1;
    } else if (s2.contains(p2)) {
      return p2;
    }
    return p3;
  }

  /**
   * Whether the point lies on this segment.
   */
  public boolean contains(final YPoint p) {
    final YPoint a = firstEndPoint;
    final YPoint b = secondEndPoint;
    return Geom.collinear(a, b, p)
        && Math.min(a.x, b.x) <= p.x && p.x <= Math.max(a.x, b.x)
        && Math.min(a.y, b.y) <= p.y && p.y <= Math.max(a.y, b.y);
  }

  /**
   * Whether this segment has a point in common with the rectangle.
   */
  public boolean intersects(final YRectangle r) {
    final YPoint a = firstEndPoint;
    final YPoint b = secondEndPoint;
    if (r.contains(a.x, a.y) || r.contains(b.x, b.y)) {
      return true;
    }
    final double x1 = r.x;
    final double y1 = r.y;
    final double x2 = r.x + r.width;
    final double y2 = r.y + r.height;
    return Geom.linesIntersect(a.x, a.y, b.x, b.y, x1, y1, x2, y1)
        || Geom.linesIntersect(a.x, a.y, b.x, b.y, x2, y1, x2, y2)
        || Geom.linesIntersect(a.x, a.y, b.x, b.y, x2, y2, x1, y2)
        || Geom.linesIntersect(a.x, a.y, b.x, b.y, x1, y2, x1, y1);
  }

  @Override
  public String toString() {
    return "LineSegment [" + firstEndPoint + " -> " + secondEndPoint + "]";
  }
}
