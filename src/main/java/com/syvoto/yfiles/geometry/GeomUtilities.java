package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

/**
 * Geometric helpers for hit tests and outline intersections of segments, ellipses and rectangles
 * with rounded corners.
 */
@Deprecated
@Internal
public final class GeomUtilities {
  private GeomUtilities() {
  }

  /**
   * Checks whether the point <code>(px, py)</code> lies within distance <code>epsilon</code> of the
   * segment from <code>(x1, y1)</code> to <code>(x2, y2)</code>.
   * @return <code>true</code> if the point hits the segment
   */
  public static boolean hitsLineSegment(double x1, double y1, double x2, double y2, double px, double py,
      double epsilon) {
    // cheap rejection by the bounding box of the segment, enlarged by epsilon
    if (px < Math.min(x1, x2) - epsilon || px > Math.max(x1, x2) + epsilon
        || py < Math.min(y1, y2) - epsilon || py > Math.max(y1, y2) + epsilon) {
      return false;
    }
    double dx = x2 - x1;
    double dy = y2 - y1;
    double l = dx * dx + dy * dy;
    double t = l > 0 ? ((px - x1) * dx + (py - y1) * dy) / l : 0;
    t = Math.max(0, Math.min(1, t));
    double ex = x1 + t * dx - px;
    double ey = y1 + t * dy - py;
    return ex * ex + ey * ey <= epsilon * epsilon;
  }

  /**
   * Checks whether the point lies in the ellipse that the bounds enclose, enlarged by
   * <code>epsilon</code> along both axes.
   * @param bounds the bounds of the ellipse
   * @param point the point
   * @param epsilon the tolerance
   * @return <code>true</code> if the point is inside; <code>false</code> for empty bounds
   */
  public static boolean ellipseContains(RectD bounds, PointD point, double epsilon) {
    if (bounds.isEmpty()) {
      return false;
    }
    double a = bounds.width * 0.5 + epsilon;
    double b = bounds.height * 0.5 + epsilon;
    if (a <= 0 || b <= 0) {
      return a >= 0 && b >= 0 && point.x == bounds.getCenterX() && point.y == bounds.getCenterY();
    }
    double dx = (point.x - bounds.getCenterX()) / a;
    double dy = (point.y - bounds.getCenterY()) / b;
    return dx * dx + dy * dy <= 1;
  }

  /**
   * Finds the point where the ray from <code>inner</code> through <code>outer</code> leaves the
   * ellipse that the bounds enclose.
   * @param bounds the bounds of the ellipse
   * @param inner a point inside the ellipse
   * @param outer a point outside the ellipse
   * @return the intersection point, or <code>null</code> if there is none
   */
  public static PointD findEllipseLineIntersection(RectD bounds, PointD inner, PointD outer) {
    if (bounds.isEmpty()) {
      return null;
    }
    double a = bounds.width * 0.5;
    double b = bounds.height * 0.5;
    if (a <= 0 || b <= 0) {
      return null;
    }
    double cx = bounds.getCenterX();
    double cy = bounds.getCenterY();
    // points of the ray: inner + t * (outer - inner), scaled so that the ellipse becomes the unit
    // circle around the origin
    double sx = (inner.x - cx) / a;
    double sy = (inner.y - cy) / b;
    double dx = (outer.x - inner.x) / a;
    double dy = (outer.y - inner.y) / b;
    double qa = dx * dx + dy * dy;
    if (qa == 0) {
      return null;
    }
    double qb = 2 * (sx * dx + sy * dy);
    double qc = sx * sx + sy * sy - 1;
    double disc = qb * qb - 4 * qa * qc;
    if (disc < 0) {
      return null;
    }
    double root = Math.sqrt(disc);
    double t = (-qb + root) / (2 * qa);
    if (t < 0) {
      return null;
    }
    return new PointD(inner.x + t * (outer.x - inner.x), inner.y + t * (outer.y - inner.y));
  }

  /**
   * Checks whether the point lies in the rectangle with rounded corners.
   * @param point the point
   * @param rect the rectangle
   * @param radius the radius of the corners; it is limited to half the width and height
   * @return <code>true</code> if the point is inside or on the border
   */
  public static boolean roundRectContains(PointD point, IRectangle rect, double radius) {
    return roundRectContains(point, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), radius);
  }

  /**
   * Checks whether the point lies in the rectangle with rounded corners, enlarged by
   * <code>epsilon</code>.
   * @param point the point
   * @param rect the rectangle
   * @param radius the radius of the corners
   * @param epsilon the tolerance
   * @return <code>true</code> if the point hits the shape
   */
  public static boolean roundRectIsHit(PointD point, IRectangle rect, double radius, double epsilon) {
    if (rect.getWidth() < 0 || rect.getHeight() < 0) {
      return false;
    }
    double r = Math.max(0, Math.min(radius, Math.min(rect.getWidth(), rect.getHeight()) * 0.5));
    return roundRectContains(point, rect.getX() - epsilon, rect.getY() - epsilon,
        rect.getWidth() + epsilon + epsilon, rect.getHeight() + epsilon + epsilon, r + epsilon);
  }

  private static boolean roundRectContains(PointD p, double x, double y, double w, double h, double radius) {
    if (w < 0 || h < 0) {
      return false;
    }
    if (p.x < x || p.y < y || p.x > x + w || p.y > y + h) {
      return false;
    }
    double r = Math.max(0, Math.min(radius, Math.min(w, h) * 0.5));
    // the center of the corner circle nearest to the point
    double cx = p.x < x + r ? x + r : (p.x > x + w - r ? x + w - r : p.x);
    double cy = p.y < y + r ? y + r : (p.y > y + h - r ? y + h - r : p.y);
    double dx = p.x - cx;
    double dy = p.y - cy;
    return dx * dx + dy * dy <= r * r;
  }

  /**
   * Finds the point where the ray from <code>inner</code> through <code>outer</code> leaves the
   * rectangle with rounded corners.
   * @param inner a point inside the shape
   * @param outer a point outside the shape
   * @param rect the rectangle
   * @param radius the radius of the corners; it is limited to half the width and height
   * @return the intersection point, or <code>null</code> if there is none
   */
  public static PointD findeLineIntersectionWithRoundRect(PointD inner, PointD outer, IRectangle rect, double radius) {
    double x = rect.getX();
    double y = rect.getY();
    double w = rect.getWidth();
    double h = rect.getHeight();
    if (w < 0 || h < 0) {
      return null;
    }
    double dx = outer.x - inner.x;
    double dy = outer.y - inner.y;
    if (dx == 0 && dy == 0) {
      return null;
    }
    // leave the axis parallel rectangle first
    double t = Double.POSITIVE_INFINITY;
    if (dx > 0) {
      t = Math.min(t, (x + w - inner.x) / dx);
    } else if (dx < 0) {
      t = Math.min(t, (x - inner.x) / dx);
    }
    if (dy > 0) {
      t = Math.min(t, (y + h - inner.y) / dy);
    } else if (dy < 0) {
      t = Math.min(t, (y - inner.y) / dy);
    }
    if (t < 0 || Double.isInfinite(t)) {
      return null;
    }
    double px = inner.x + t * dx;
    double py = inner.y + t * dy;
    double r = Math.max(0, Math.min(radius, Math.min(w, h) * 0.5));
    if (r <= 0) {
      return new PointD(px, py);
    }
    // inside a corner region the outline is the corner circle
    boolean left = px < x + r;
    boolean right = px > x + w - r;
    boolean top = py < y + r;
    boolean bottom = py > y + h - r;
    if ((left || right) && (top || bottom)) {
      double cx = left ? x + r : x + w - r;
      double cy = top ? y + r : y + h - r;
      PointD hit = findEllipseLineIntersection(new RectD(cx - r, cy - r, r + r, r + r), inner, outer);
      if (hit != null) {
        return hit;
      }
    }
    return new PointD(px, py);
  }
}
