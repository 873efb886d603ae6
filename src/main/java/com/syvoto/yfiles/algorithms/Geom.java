package com.syvoto.yfiles.algorithms;

/**
 * Geometric predicates and constructions in the plane. Orientations are those of a coordinate
 * system whose y axis points up: a left turn is counterclockwise.
 */
public final class Geom {
  private Geom() {
  }

  public static double toRadians(final double degrees) {
    return degrees * Math.PI / 180.0;
  }

  public static double toDegrees(final double radians) {
    return radians * 180.0 / Math.PI;
  }

  /**
   * Returns the sign of the turn from <code>p</code> over <code>q</code> to <code>r</code>:
   * positive for a left turn, negative for a right turn, 0 if the points are collinear.
   */
  public static int orientation(final YPoint p, final YPoint q, final YPoint r) {
    final double d = (q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (r.x - p.x);
    return d > 0 ? 1 : (d < 0 ? -1 : 0);
  }

  public static boolean leftTurn(final YPoint p, final YPoint q, final YPoint r) {
    return orientation(p, q, r) > 0;
  }

  public static boolean rightTurn(final YPoint p, final YPoint q, final YPoint r) {
    return orientation(p, q, r) < 0;
  }

  public static boolean collinear(final YPoint p, final YPoint q, final YPoint r) {
    return orientation(p, q, r) == 0;
  }

  /**
   * Tells where <code>d</code> lies relative to the circle through <code>a</code>,
   * <code>b</code> and <code>c</code>: 1 inside, -1 outside, 0 on the circle or if
   * <code>a</code>, <code>b</code> and <code>c</code> are collinear.
   */
  public static int sideOfCircle(final YPoint a, final YPoint b, final YPoint c, final YPoint d) {
    final double adx = a.x - d.x;
    final double ady = a.y - d.y;
    final double bdx = b.x - d.x;
    final double bdy = b.y - d.y;
    final double cdx = c.x - d.x;
    final double cdy = c.y - d.y;
    final double det = (adx * adx + ady * ady) * (bdx * cdy - cdx * bdy)
        - (bdx * bdx + bdy * bdy) * (adx * cdy - cdx * ady)
        + (cdx * cdx + cdy * cdy) * (adx * bdy - bdx * ady);
    // The determinant is positive for a point inside when a, b, c turn left.
    final double side = det * orientation(a, b, c);
    return side > 0 ? 1 : (side < 0 ? -1 : 0);
  }

  /**
   * Whether the segment from (x1, y1) to (x2, y2) and the segment from (x3, y3) to (x4, y4)
   * have a point in common.
   */
  public static boolean linesIntersect(final double x1, final double y1, final double x2, final double y2,
                                       final double x3, final double y3, final double x4, final double y4) {
    final double d1 = cross(x3, y3, x4, y4, x1, y1);
    final double d2 = cross(x3, y3, x4, y4, x2, y2);
    final double d3 = cross(x1, y1, x2, y2, x3, y3);
    final double d4 = cross(x1, y1, x2, y2, x4, y4);
    if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
      return true;
    }
    return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1))
        || (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
        || (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3))
        || (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
  }

  private static double cross(final double ax, final double ay, final double bx, final double by,
                              final double px, final double py) {
    return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
  }

  private static boolean onSegment(final double ax, final double ay, final double bx, final double by,
                                   final double px, final double py) {
    return Math.min(ax, bx) <= px && px <= Math.max(ax, bx)
        && Math.min(ay, by) <= py && py <= Math.max(ay, by);
  }

  /**
   * Returns the intersection of the line through (x1, y1) and (x2, y2) with the line through
   * (x3, y3) and (x4, y4), or <code>null</code> if the lines are parallel.
   */
  public static YPoint calcIntersection(final double x1, final double y1, final double x2, final double y2,
                                        final double x3, final double y3, final double x4, final double y4) {
    final double denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
    if (denominator == 0) {
      return null;
    }
    final double a = x1 * y2 - y1 * x2;
    final double b = x3 * y4 - y3 * x4;
    return new YPoint((a * (x3 - x4) - (x1 - x2) * b) / denominator,
        (a * (y3 - y4) - (y1 - y2) * b) / denominator);
  }

  /**
   * Returns the intersection of the line through <code>p1</code> in direction <code>d1</code>
   * with the line through <code>p2</code> in direction <code>d2</code>, or <code>null</code> if
   * they are parallel.
   */
  public static YPoint calcIntersection(final YPoint p1, final YVector d1, final YPoint p2, final YVector d2) {
    return calcIntersection(p1.x, p1.y, p1.x + d1.getX(), p1.y + d1.getY(),
        p2.x, p2.y, p2.x + d2.getX(), p2.y + d2.getY());
  }

  /**
   * Returns the corners of the convex hull of the points, without collinear points on its
   * border.
   */
  public static YList calcConvexHull(final YList points) {
    return SweepLineConvexHullImpl.convexHull(points);
  }
}
