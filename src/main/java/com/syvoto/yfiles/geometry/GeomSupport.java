package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.utils.Internal;

/**
 * Geometric helpers for the node styles: outlines, hit tests and outline intersections of
 * ellipses and rectangles with rounded corners. The tests are those of {@link GeomUtilities}.
 */
@Deprecated
@Internal
public final class GeomSupport {
  /**
   * The distance of the control points of a cubic curve that approximates a quarter circle, as a
   * share of the radius.
   */
  private static final double KAPPA = 4 * (Math.sqrt(2) - 1) / 3;

  private GeomSupport() {
  }

  /**
   * Creates the closed outline of a rectangle with rounded corners. The corners are quarter
   * circles, approximated by cubic curves.
   * @param x the x coordinate of the rectangle
   * @param y the y coordinate of the rectangle
   * @param width the width of the rectangle
   * @param height the height of the rectangle
   * @param radius the radius of the corners; it is limited to half the width and height
   * @return the outline, running clockwise from the upper edge
   */
  public static GeneralPath createRoundRectPath(double x, double y, double width, double height, double radius) {
    GeneralPath path = new GeneralPath(16);
    double r = Math.max(0, Math.min(radius, Math.min(width, height) * 0.5));
    double maxX = x + width;
    double maxY = y + height;
    if (r <= 0) {
      path.moveTo(x, y);
      path.lineTo(maxX, y);
      path.lineTo(maxX, maxY);
      path.lineTo(x, maxY);
      path.close();
      return path;
    }
    double k = r * KAPPA;
    path.moveTo(x + r, y);
    path.lineTo(maxX - r, y);
    path.cubicTo(maxX - r + k, y, maxX, y + r - k, maxX, y + r);
    path.lineTo(maxX, maxY - r);
    path.cubicTo(maxX, maxY - r + k, maxX - r + k, maxY, maxX - r, maxY);
    path.lineTo(x + r, maxY);
    path.cubicTo(x + r - k, maxY, x, maxY - r + k, x, maxY - r);
    path.lineTo(x, y + r);
    path.cubicTo(x, y + r - k, x + r - k, y, x + r, y);
    path.close();
    return path;
  }

  /**
   * Checks whether the point lies in the ellipse that the bounds enclose, enlarged by
   * <code>epsilon</code>.
   * @see GeomUtilities#ellipseContains(RectD, PointD, double)
   */
  public static boolean ellipseContains(RectD bounds, PointD point, double epsilon) {
    return GeomUtilities.ellipseContains(bounds, point, epsilon);
  }

  /**
   * Finds the point where the ray from <code>inner</code> through <code>outer</code> leaves the
   * ellipse that the bounds enclose.
   * @see GeomUtilities#findEllipseLineIntersection(RectD, PointD, PointD)
   */
  public static PointD findEllipseLineIntersection(RectD bounds, PointD inner, PointD outer) {
    return GeomUtilities.findEllipseLineIntersection(bounds, inner, outer);
  }

  /**
   * Finds the point where the ray from <code>inner</code> through <code>outer</code> leaves the
   * rectangle with rounded corners.
   * @see GeomUtilities#findeLineIntersectionWithRoundRect(PointD, PointD, IRectangle, double)
   */
  public static PointD findeLineIntersectionWithRoundRect(PointD inner, PointD outer, IRectangle rect, double radius) {
    return GeomUtilities.findeLineIntersectionWithRoundRect(inner, outer, rect, radius);
  }

  /**
   * Checks whether the point lies in the rectangle with rounded corners.
   * @see GeomUtilities#roundRectContains(PointD, IRectangle, double)
   */
  public static boolean roundRectContains(PointD point, IRectangle rect, double radius) {
    return GeomUtilities.roundRectContains(point, rect, radius);
  }

  /**
   * Checks whether the point lies in the rectangle with rounded corners, enlarged by
   * <code>epsilon</code>.
   * @see GeomUtilities#roundRectIsHit(PointD, IRectangle, double, double)
   */
  public static boolean roundRectIsHit(PointD point, IRectangle rect, double radius, double epsilon) {
    return GeomUtilities.roundRectIsHit(point, rect, radius, epsilon);
  }
}
