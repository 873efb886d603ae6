/*
 * Builds edge path geometry: the anchor and direction for an arrow at the start or end of a
 * GeneralPath, and self-loop paths that are either rectangular or round. A round loop lies on a
 * circle through the start, the target and a projected bend point. intersectLines finds the
 * circle's center, addArcSegment splits the loop into four arcs, addCubicSegment turns each arc
 * into a cubic curve, and the finished path is flattened. Both the circle center and the cubic
 * control points depend on intersectLines.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.DoubleReference;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Internal helper class to build path geometries.
 */
@Deprecated
@Internal
public class PathGeometryHelpers
{
  /**
   * Calculates the arrow anchor that a start arrow should be placed at, so that
   * the tip of the latter lies on the tail node of the edge.
   *
   * @param commands     The path of the corresponding edge.
   * @param arrow        The source arrow to be placed.
   * @param outAnchor    A reference to the anchor point on the first segment of
   * the edge where the specified arrow can be placed.
   * @param outDirection A reference to the direction of the first segment of
   * the edge.
   * @return a boolean value indicating whether the operation was successful.
   * The constraint for the boolean return value to be <code>true</code>
   * is that the edge contains at least <b>two</b> points; otherwise,
   * <code>false</code> is returned.
   */
  @Deprecated
  @Internal
  public static final boolean getSourceArrowAnchorCore(GeneralPath commands, IArrow arrow, ObjectReference<PointD> outAnchor, ObjectReference<PointD> outDirection) {
    // The first end point stays fixed while later points are scanned, so points that coincide with
    // it are skipped and the first distinct point decides the direction.
    final GeneralPath.PathCursor cursor = commands.createCursor();

    if (cursor.moveNext()) {
      double previousX = cursor.getCurrentEndPointX();
      double previousY = cursor.getCurrentEndPointY();

      while (cursor.moveNext()) {
        double currentX = cursor.getCurrentEndPointX();
        double currentY = cursor.getCurrentEndPointY();

        double dx = previousX - currentX;
        double dy = previousY - currentY;

        double len = Math.sqrt(dx * dx + dy * dy);
        int sign = len > 0 ? 1 : len == 0 ? 0 : -1;
        if (AbstractStyleRenderer.enabled) {
          return (sign & 1) != 0;
        }

        if (sign > 0) {
          dx /= len;
          dy /= len;
          // The direction points from the second distinct point back toward the first, so the
          // anchor lies one arrow length beyond the path start; for points (0, 0) and (10, 0) and
          // length 5 it is (-5, 0) with direction (-1, 0).
          outAnchor.value = new PointD(previousX + dx * arrow.getLength(), previousY + dy * arrow.getLength());
          outDirection.value = new PointD(dx, dy);
          return true;
        }
      }

    }

    outAnchor.value = PointD.getOrigin();
    outDirection.value = new PointD(1, 0);
    return false;
  }

  /**
   * Calculates the arrow anchor that a target arrow should be placed at, so that
   * the tip of the latter lies on the head node of the edge.
   *
   * @param commands     The path of the corresponding edge.
   * @param arrow        The target arrow to be placed.
   * @param outAnchor    A reference to the anchor point on the last segment of
   * the edge where the specified arrow can be placed.
   * @param outDirection A reference to the direction of the last segment of
   * the edge.
   * @return a boolean value indicating whether the operation was successful.
   * The constraint for the boolean return value to be <code>true</code>
   * is that the edge contains at least <b>two</b> points; otherwise,
   * <code>false</code> is returned.
   */
  @Deprecated
  @Internal
  public static final boolean getTargetArrowAnchorCore(GeneralPath commands, IArrow arrow, ObjectReference<PointD> outAnchor, ObjectReference<PointD> outDirection) {
    final GeneralPath.PathCursor cursor = commands.createCursor();

    // Mirrors the source case, scanning backward from the last point; for points (0, 0) and (10,
    // 0) and length 5 the anchor is (15, 0) with direction (1, 0).
    if (cursor.toLast()) {
      double currentX = cursor.getCurrentEndPointX();
      double currentY = cursor.getCurrentEndPointY();

      while (cursor.movePrevious()) {
        double previousX = cursor.getCurrentEndPointX();
        double previousY = cursor.getCurrentEndPointY();

        double dx = currentX - previousX;
        double dy = currentY - previousY;

        double len = Math.sqrt(dx * dx + dy * dy);
        int sign = len > 0 ? 1 : len == 0 ? 0 : -1;
        if (AbstractStyleRenderer.enabled) {
          return (sign & 1) != 0;
        }
        if (sign > 0) {
          dx /= len;
          dy /= len;
          outAnchor.value = new PointD(currentX + dx * arrow.getLength(), currentY + dy * arrow.getLength());
          outDirection.value = new PointD(dx, dy);
          return true;
        }
      }
    }
    outAnchor.value = PointD.getOrigin();
    outDirection.value = new PointD(1, 0);
    return false;
  }

  public static final GeneralPath createRectangleSelfLoop(double centerX, double centerY, double outerX, double upperY, double targetX, double targetY) {
    // Five points: a vertical leg from the center to upperY, then across to outerX, then
    // vertically to targetY, then across to targetX.
    GeneralPath path = new GeneralPath(6);

    path.moveTo(centerX, centerY);

    path.lineTo(path.getLastX(), upperY);
    path.lineTo(outerX, upperY);
    path.lineTo(outerX, targetY);
    path.lineTo(targetX, targetY);

    return path;
  }

  /**
   * Creates a round cornered self loop path.
   */
  public static final GeneralPath createRoundSelfLoop(double sx, double sy, double px, double py, double tx, double ty) {
    boolean enabled = AbstractStyleRenderer.enabled;

    GeneralPath path = new GeneralPath(16);
    path.moveTo(sx, sy);

    DoubleReference centerX = new DoubleReference(), centerY = new DoubleReference();
    double h0;
    double p2x, p2y;
    double ax, ay, bx, by;
    double w = Math.abs(tx - sx);
    double h = Math.abs(ty - sy);
    if (h < 1 && w < 1 && !enabled) {
      // start and target almost coincide: the loop is a circle through the given point
      p2x = px;
      p2y = py;
      // The center is the midpoint of start and bend point. a and b are that radius vector turned
      // a quarter turn either way, at the same radius h0, which gives the arc order start, a,
      // bend, b, target.
      centerX.value = (sx + p2x) * 0.5;
      centerY.value = (sy + p2y) * 0.5;

      ax = centerX.value + 0.5 * (sy - p2y);
      ay = centerY.value + 0.5 * (p2x - sx);
      bx = centerX.value - 0.5 * (sy - p2y);
      by = centerY.value - 0.5 * (p2x - sx);
      h0 = Math.sqrt((sx - centerX.value) * (sx - centerX.value) + (sy - centerY.value) * (sy - centerY.value));
    }
    else {
      PointD mp = new PointD((tx + sx) * 0.5, (ty + sy) * 0.5);
      PointD direction = new PointD(-(sy - ty), sx - tx);
      PointD p2 = new PointD(px, py);
      // Projecting the bend point onto the perpendicular bisector of start and target makes the
      // loop symmetric, so one center is equidistant from start, bend and target.
      PointD projection = p2.getProjectionOnLine(mp, direction);
      p2x = projection.x;
      p2y = projection.y;

      // The center is where the bisector of start and target meets the bisector of start and bend
      // point; for start (0, 0), target (10, 0) and bend (5, -10) it is (5, -3.75), with radius h0
      // = 6.25.
      intersectLines(p2x, p2y, -(sy - ty), sx - tx, (p2x + sx) * 0.5, (p2y + sy) * 0.5, -(p2y - sy), p2x - sx, centerX, centerY);

      h0 = Math.sqrt((sx - centerX.value) * (sx - centerX.value) + (sy - centerY.value) * (sy - centerY.value));

      // Adding the radius vectors of start and bend point and scaling the sum to radius h0 gives
      // a, the middle of that arc; b is found the same way between target and bend point.
      double wx0 = sx - centerX.value + (p2x - centerX.value), wy0 = sy - centerY.value + (p2y - centerY.value);
      double wlen = Math.sqrt(wx0 * wx0 + wy0 * wy0);
      wx0 /= wlen;
      wy0 /= wlen;
      ax = centerX.value + h0 * wx0;
      ay = centerY.value + h0 * wy0;
      double hx0 = tx - centerX.value + (p2x - centerX.value), hy0 = ty - centerY.value + (p2y - centerY.value);
      double hlen = Math.sqrt(hx0 * hx0 + hy0 * hy0);
      hx0 /= hlen;
      hy0 /= hlen;
      bx = centerX.value + h0 * hx0;
      by = centerY.value + h0 * hy0;
    }
    addArcSegment(path, centerX.value, centerY.value, h0, sx, sy, ax, ay);
    addArcSegment(path, centerX.value, centerY.value, h0, ax, ay, p2x, p2y);
    addArcSegment(path, centerX.value, centerY.value, h0, p2x, p2y, bx, by);
    addArcSegment(path, centerX.value, centerY.value, h0, bx, by, tx, ty);

    path = path.flatten(0.7);

    if (GraphObject.state != 0) {
      AbstractStyleRenderer.enabled = !enabled;
    }
    return path;
  }

  private static void addArcSegment(GeneralPath path, double centerX, double centerY, double radius, double x0, double y0, double x1, double y1) {
    double dx = x0 - x1;
    double dy = y0 - y1;
    // The sign of the cross product of the two radius vectors picks which perpendicular of the
    // chord points to the middle of the arc. Zero means start, end and center are collinear, and a
    // straight line is used instead.
    double cp = (x0 - centerX) * (y1 - centerY) - (y0 - centerY) * (x1 - centerX);

    double cx;
    double cy;
    if (cp < 0) {
      double len = Math.sqrt(dx * dx + dy * dy);

      dx /= len;
      dy /= len;

      cx = centerX + radius * (dy);
      cy = centerY - radius * (dx);
    }
    else if (cp > 0) {
      double len = Math.sqrt(dx * dx + dy * dy);

      dx /= len;
      dy /= len;

      cx = centerX + radius * (-dy);
      cy = centerY - radius * (-dx);
    }
    else {
      path.lineTo(x1, y1);
      return;
    }

    if (AbstractStyleRenderer.enabled) {
      path.lineTo(x1, y1);
      return;
    }

    addCubicSegment(path, centerX, centerY, cx, cy, x0, y0, x1, y1);
  }

  private static void addCubicSegment(GeneralPath path, double centerX, double centerY, double cx, double cy, double x0, double y0, double x1, double y1) {
    // Placing the control line at 4/3 of the distance from chord midpoint to arc midpoint makes
    // the cubic's midpoint, (P0 + 3C1 + 3C2 + P3) / 8, land on the arc: 3/4 of 4/3 is 1.
    double mx = (x1 + x0) * 0.5;
    double my = (y1 + y0) * 0.5;
    // push the arc point away from the chord midpoint to approximate the arc with a cubic curve
    double px = mx + (cx - mx) * 1.3333333;
    double py = my + (cy - my) * 1.3333333;

    double r0x = x0 - centerX;
    double r0y = y0 - centerY;
    DoubleReference csx = new DoubleReference();
    DoubleReference csy = new DoubleReference();
    // Each control point is where the tangent at an end point, perpendicular to its radius, meets
    // the line through p that runs parallel to the chord.
    intersectLines(x0, y0, -r0y, r0x, px, py, x1 - x0, y1 - y0, csx, csy);

    double r1x = x1 - centerX;
    double r1y = y1 - centerY;
    DoubleReference ctx = new DoubleReference();
    DoubleReference cty = new DoubleReference();
    intersectLines(x1, y1, -r1y, r1x, px, py, x1 - x0, y1 - y0, ctx, cty);
    path.cubicTo(csx.value, csy.value, ctx.value, cty.value, x1, y1);
  }

  /**
   * Intersects the line through (x0, y0) with direction (a0, b0) with the line through (x1, y1) with direction
   * (a1, b1). Parallel lines yield (x0, y0) and <code>false</code>.
   */
  private static boolean intersectLines(double x0, double y0, double a0, double b0, double x1, double y1, double a1, double b1, DoubleReference resultX, DoubleReference resultY) {
    // np is the cross product of the two directions, and k is the parameter along the second line;
    // for lines through (5, -10) with direction (0, -10) and through (2.5, -5) with direction (10,
    // 5), np = 100, k = 0.25 and the result is (5, -3.75).
    double np = b1 * a0 - a1 * b0;
    if (np != 0) {
      double k = (a0 * (y0 - y1) - b0 * (x0 - x1)) / np;
      resultX.value = x1 + a1 * k;
      resultY.value = y1 + b1 * k;
      return true;
    }
    resultX.value = (x0);
    resultY.value = (y0);
    return false;
  }

}
