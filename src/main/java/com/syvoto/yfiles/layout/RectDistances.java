/*
 * Computes straight-line distances between axis-parallel rectangles, oriented rectangles, line
 * segments and points, and returns 0 when the shapes touch or overlap. An oriented rectangle whose
 * up vector is exactly one of the four axis directions is converted to an axis-parallel rectangle
 * and handled by the simpler gap formulas. Any other oriented rectangle is turned into its four
 * corner points and measured side by side. All distances end in pointSegmentDistance, which takes
 * its coordinates in the order x1, x2, y1, y2 rather than as point pairs, so every caller must
 * pass them that way.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * Provides several static methods to calculate distances between rectangles, oriented rectangles,
 * line segments and points.
 */
final class RectDistances
{
  /**
   * Tolerance handed to YOrientedRectangle.intersects and YOrientedRectangle.contains on the
   * non-aligned paths.
   */
  private static final double EPSILON = 0.001;
  
  private RectDistances()
  {
  }

  /**
   * Compares the up vector with the four unit axis directions by exact equality. A vector such as
   * (1e-9, -1) left over from rounding therefore counts as not aligned and takes the general
   * polygon path.
   */
  private static boolean isAxisAligned(YOrientedRectangle orientedRectangle)
  {
    return (orientedRectangle.getUpX() == 0 && orientedRectangle.getUpY() == -1)
            || (orientedRectangle.getUpX() == 0 && orientedRectangle.getUpY() == 1)
            || (orientedRectangle.getUpX() == -1 && orientedRectangle.getUpY() == 0)
            || (orientedRectangle.getUpX() == 1 && orientedRectangle.getUpY() == 0);
  }

  /**
   * Builds the axis-parallel bounds for the four aligned up vectors; for up (0,-1), an anchor of
   * (10, 50) with width 30 and height 20 gives the rectangle (10, 30, 30, 20). The two horizontal
   * up vectors exchange width and height, since the box is turned a quarter turn. Returns null for
   * any other up vector, so callers must check isAxisAligned first.
   */
  private static YRectangle toAxisAlignedRectangle(YOrientedRectangle orientedRectangle)
  {
    if (orientedRectangle.getUpX() == 0 && orientedRectangle.getUpY() == -1)
    {
      return new YRectangle(orientedRectangle.getAnchorX(),
              orientedRectangle.getAnchorY() - orientedRectangle.getHeight(), orientedRectangle.getWidth(),
              orientedRectangle.getHeight());
    }
    if (orientedRectangle.getUpX() == 0 && orientedRectangle.getUpY() == 1)
    {
      return new YRectangle(orientedRectangle.getAnchorX() - orientedRectangle.getWidth(),
              orientedRectangle.getAnchorY(), orientedRectangle.getWidth(), orientedRectangle.getHeight());
    }
    if (orientedRectangle.getUpX() == 1 && orientedRectangle.getUpY() == 0)
    {
      return new YRectangle(orientedRectangle.getAnchorX(), orientedRectangle.getAnchorY(), orientedRectangle.getHeight(), orientedRectangle.getWidth());
    }
    if (orientedRectangle.getUpX() == -1 && orientedRectangle.getUpY() == 0)
    {
      return new YRectangle(orientedRectangle.getAnchorX() - orientedRectangle.getHeight(),
                            orientedRectangle.getAnchorY() - orientedRectangle.getWidth(), orientedRectangle.getHeight(),
              orientedRectangle.getWidth());
    }
    return null;
  }

  /**
   * The intersection test must come before the polygon distance. rectanglePolygonDistance only
   * measures between the outlines, so it would report a positive value when one shape lies wholly
   * inside the other.
   */
  static final double distanceToOrientedRectangle(YRectangle rect, YOrientedRectangle oRect)
  {
    if (isAxisAligned(oRect))
    {
      return distanceBetweenRectangles(rect, toAxisAlignedRectangle(oRect));
    }
    else if (YOrientedRectangle.intersects(oRect, rect, EPSILON))
    {
      return 0;
    }
    else
    {
      return rectanglePolygonDistance(rect, YOrientedRectangle.calcPoints(oRect));
    }
  }

  /**
   * Measures the gap on each axis and combines the two with Pythagoras. An axis on which the
   * rectangles overlap contributes 0, so side-by-side rectangles yield their plain horizontal or
   * vertical gap. Example: (0,0,10,10) and (13,14,5,5) give gaps 3 and 4 and a distance of 5.
   */
  static final double distanceBetweenRectangles(YRectangle r1, YRectangle r2)
  {
    if (YRectangle.intersects(r1, r2))
    {
      return 0.0d;
    }

    // Calculate the offsets between the two rectangles in all directions
    double diffY = axisGap(r1, r2, false);
    double diffX = axisGap(r1, r2, true);
    // The gaps may be negative, which the squaring makes irrelevant.
    return Math.sqrt(diffY * diffY + diffX * diffX);
  }

  /**
   * Takes the smallest distance from the segment to any of the four sides formed by consecutive
   * calcPoints corners, so the result is measured to the outline of the oriented rectangle.
   */
  static final double orientedRectangleSegmentDistance(final YOrientedRectangle er, final LineSegment seg)
  {
    final YPoint[] points = YOrientedRectangle.calcPoints(er);
    double dist = Double.POSITIVE_INFINITY;
    final LineSegment side1 = new LineSegment(points[0], points[1]);
    dist = Math.min(dist, segmentSegmentDistance(side1, seg));
    final LineSegment side2 = new LineSegment(points[1], points[2]);
    dist = Math.min(dist, segmentSegmentDistance(side2, seg));
    final LineSegment side3 = new LineSegment(points[2], points[3]);
    dist = Math.min(dist, segmentSegmentDistance(side3, seg));
    final LineSegment side4 = new LineSegment(points[3], points[0]);
    dist = Math.min(dist, segmentSegmentDistance(side4, seg));
    return dist;
  }


  /**
   * Calculates the gap on either the x axis or the y axis.
   */
  private static double axisGap(YRectangle r1, YRectangle r2, boolean isXAxis)
  {
    // Each rectangle becomes the interval [min, min + size] on the chosen axis.
    double min1 = isXAxis ? r1.getX() : r1.getY();
    double max1 = isXAxis ? (r1.getX() + r1.getWidth()) : (r1.getY() + r1.getHeight());
    double min2 = isXAxis ? r2.getX() : r2.getY();
    double max2 = isXAxis ? (r2.getX() + r2.getWidth()) : (r2.getY() + r2.getHeight());
    return intervalGap(min1, max1, min2, max2);
  }

  /**
   * Returns the gap between two intervals: the signed distance between the
   * start point of the first and the last point of the second interval if the second precedes the first,
   * similarly the distance between the start of the second and the end of the first interval if the first precedes
   * the second.
   */
  private static double intervalGap(double min1, double max1, double min2, double max2)
  {
    // Returns a negative value when the second interval lies wholly before the first, e.g. [5,8]
    // and [1,3] give 3 - 5 = -2, and a positive value when it lies after; callers only use the
    // square. Touching or overlapping intervals satisfy neither strict comparison and give 0.
    if (max2 < min1)
    {
      // 1 after 2
      return max2 - min1;
    }
    if (max1 < min2)
    {
      // 1 before 2
      return min2 - max1;
    }
    return 0.0d;
  }

  /**
   * Calculates the distance between two line segments from the distances of each end point to the other segment.
   * The first segment is modeled by the two points (sx1, sy1) and (sx2, sy2), the second one
   * by the points (rx1, ry1) and (rx2, ry2).
   */
  private static double segmentRectangleDistance(final double sx1, final double sy1, final double sx2, final double sy2, final double rx1,
                                                 final double ry1, final double rx2, final double ry2)
  {
    // Check the distances between the end points of each segment and the other segment.
    double distance = pointSegmentDistance(sx1, sx2, sy1, sy2, rx1, ry1);
    // There is no crossing test here, so two crossing segments yield their smallest end point
    // distance instead of 0. distanceToOrientedRectangle returns 0 for intersecting shapes before
    // this method is reached.
    distance = Math.min(distance, pointSegmentDistance(sx1, sx2, sy1, sy2, rx2, ry2));
    distance = Math.min(distance, pointSegmentDistance(rx1, rx2, ry1, ry2, sx1, sy1));
    distance = Math.min(distance, pointSegmentDistance(rx1, rx2, ry1, ry2, sx2, sy2));
    return distance;
  }

  /**
   * Calculates the distance between two line segments.
   */
  private static double segmentSegmentDistance(final LineSegment seg1, final LineSegment seg2)
  {
    // The crossing test is needed because the end points of crossing segments can all be far from
    // the other segment. For segments that do not cross, the closest pair always involves an end
    // point, which the four checks below cover.
    if (LineSegment.getIntersection(seg1, seg2) != null)
    {
      return 0.0;
    }

    // The line segments do not intersect.
    // Compute the four shortest distances between the end points of the segments.
    // Take the smallest distance as overall distance between the two line segments.
    double dist = Double.POSITIVE_INFINITY;
    dist = Math.min(dist, segmentPointDistance(seg1, seg2.getFirstEndPoint()));
    dist = Math.min(dist, segmentPointDistance(seg1, seg2.getSecondEndPoint()));
    dist = Math.min(dist, segmentPointDistance(seg2, seg1.getFirstEndPoint()));
    dist = Math.min(dist, segmentPointDistance(seg2, seg1.getSecondEndPoint()));
    return dist;
  }

  /**
   * Calculates the distance between the rectangle and the polygon.
   * @param rect The rectangle
   * @param points the polygon
   */
  private static double rectanglePolygonDistance(YRectangle rect, final YPoint[] points)
  {
    // The return value
    double d = Double.MAX_VALUE;
    // Right and bottom coordinates. The calls below pass the sides at x, MaxX, y and MaxY in turn
    // as the second segment.
    final double MaxX = rect.x + rect.getWidth();
    final double MaxY = rect.y + rect.getHeight();
    YPoint cur, next;

    // for all sides of the polygon
    for(int i = 0; i < points.length; i++) {
      cur = points[i];
      // The modulo closes the polygon by pairing the last point with the first. An empty array
      // skips the loop and leaves d at Double.MAX_VALUE.
      next = points[(i+1) % points.length];

      // calculate the minimum distance to the four sides of the rectangle
      d = Math.min(d, segmentRectangleDistance(cur.x, cur.y, next.x, next.y,
              rect.x, rect.y, rect.x, MaxY));
      d = Math.min(d, segmentRectangleDistance(cur.x, cur.y, next.x, next.y,
              MaxX, rect.y, MaxX, MaxY));
      d = Math.min(d, segmentRectangleDistance(cur.x, cur.y, next.x, next.y,
              rect.x, rect.y, MaxX, rect.y));
      d = Math.min(d, segmentRectangleDistance(cur.x, cur.y, next.x, next.y,
              rect.x, MaxY, MaxX, MaxY));
    }
    return d;
  }

  /**
   * Uses the same three-way split as distanceToOrientedRectangle. Exactly aligned rectangles go to
   * rectanglePointDistance, a point contained within the tolerance is at distance 0, and otherwise
   * the smallest distance to the four corner-to-corner sides is taken.
   */
  static final double orientedRectanglePointDistance(final YOrientedRectangle lOrientedRectangle, final YPoint lPoint)
  {
    if(isAxisAligned(lOrientedRectangle)) {
      return rectanglePointDistance(toAxisAlignedRectangle(lOrientedRectangle), lPoint);
    }
    else if(YOrientedRectangle.contains(lOrientedRectangle, lPoint, EPSILON)) {
      // Test inclusion
      return 0.0;
    } else { // Calculate the shortest distance from the point to the sides of the rotated rectangle.
      final YPoint[] points = YOrientedRectangle.calcPoints(lOrientedRectangle);
      double d = Double.MAX_VALUE;
      YPoint p1, p2;
      for (int i = 0; i < points.length; ++i) {
        p1 = points[i];
        p2 = points[(i + 1) % points.length];
        d = Math.min(d, pointSegmentDistance(p1.x, p2.x, p1.y, p2.y, lPoint.x, lPoint.y));
      }
      return d;
    }
  }

  private static double rectanglePointDistance(final YRectangle r1, final YPoint p)
  {
    // Containment must be tested first, because the side distances below only measure to the
    // outline and would be positive for an interior point.
    if (r1.contains(p))
    {
      return 0.0;
    } else
    {
      double minDist = Double.MAX_VALUE;
      // Left side: both x values are r1.x and y runs over the height, following the x1, x2, y1, y2
      // argument order.
      minDist = Math.min(minDist, pointSegmentDistance(r1.x, r1.x, r1.y, r1.y + r1.getHeight(), p.x, p.y));
      minDist = Math
              .min(minDist, pointSegmentDistance(r1.x + r1.getWidth(), r1.x + r1.getWidth(), r1.y, r1.y + r1.getHeight(), p.x, p.y));
      minDist = Math.min(minDist, pointSegmentDistance(r1.x, r1.x + r1.getWidth(), r1.y, r1.y, p.x, p.y));
      minDist = Math.min(minDist, pointSegmentDistance(r1.x, r1.x + r1.getWidth(), r1.y + r1.getHeight(), r1.y + r1.getHeight(), p.x,
                                                       p.y));
      return minDist;
    }
  }

  /**
   * Calculates the distance between the line segment and a point.
   * The line is modeled by the end points (x1, y1) and (x2, y2).
   */
  static final double pointSegmentDistance(final double x1, final double x2, final double y1, final double y2,
                                           final double px, final double py)
  {
    // Works with squared lengths. If the point projects before the start (v·d <= 0), the result is
    // the distance to the start. Otherwise v becomes the vector from the point to the end; if that
    // projects past the end, the result is the distance to the end. Otherwise the squared
    // projection length is subtracted, leaving the perpendicular distance. Example: segment
    // (0,0)-(10,0) and point (4,3) give v=(6,-3), w=60, ww=36 and d2=45-36=9, so 3.
    final double dx = x2 - x1;
    final double dy = y2 - y1;

    double vx = px - x1;
    double vy = py - y1;

    // Calculate the projection q of the point onto the segment. If the projection is not
    // on the segment the distance between the point and the closer end point is calculated.
    double ww = 0;
    // A zero-length segment makes this dot product 0, so the division below is never reached and
    // the distance to the start point is returned.
    if (vx * dx + vy * dy > 0) {
      // v now points from the given point to the second end point.
      vx = dx - vx;
      vy = dy - vy;
      final double w = vx * dx + vy * dy;
      if (w <= 0) {
        // no intersection point within the line segment range.
        // Check the distances to the end points.
      } else {
        // Squared length of the projection of v onto the segment direction.
        ww = w * w / (dx * dx + dy * dy);
      }
    }
    // Rounding can make the difference slightly negative, so it is clamped to 0 before the square
    // root.
    final double d2 = vx * vx + vy * vy - ww;
    return d2 < 0.0 ? 0.0 : Math.sqrt(d2);
  }

  /**
   * Unpacks the segment into the x1, x2, y1, y2 order that pointSegmentDistance expects.
   */
  static final double segmentPointDistance(LineSegment line, YPoint point)
  {
    return pointSegmentDistance(line.getFirstEndPoint().x, line.getSecondEndPoint().x, line.getFirstEndPoint().y, line.getSecondEndPoint().y, point.getX(), point.getY());
  }
}
