/*
 * Static helpers that read and change any IRectangle or IMutableRectangle through its getters and
 * setters, treating a negative width or height as empty. Most mutators funnel into the four-value
 * reshape, which sets x, y, width and height in that order. The containment tests and
 * rectangleIntersects reject empty rectangles and count border points as inside. The intersection
 * tests classify points with computeOutcode's four-bit region codes, and the segment test clips
 * one end point toward the box in the Cohen–Sutherland manner. A private point class gives a live
 * handle position on a rectangle's border or center.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.input.HandlePositions;

@Deprecated
@Internal
public final class RectangleExtensions {
  private RectangleExtensions() {
  }

  /**
   * For an empty rectangle the center becomes its x/y and the size is kept. Otherwise x is the
   * center minus half the width, e.g. width 10 and center.x 50 give x 45; a zero side skips the
   * subtraction.
   */
  public static void setCenter(IMutableRectangle r, PointD center) {
    if (r.getWidth() < 0 || r.getHeight() < 0) {
      reshape(r, center.x, center.y, r.getWidth(), r.getHeight());
      return;
    }
  
    final double width = r.getWidth();
    final double height = r.getHeight();
    reshape(
      r,
      center.x - (width > 0 ? 0.5 * width : 0),
      center.y - (height > 0 ? 0.5 * height : 0),
      r.getWidth(),
      r.getHeight());
  }

  /**
   * The position is set before the size. For a size computed from the position, such as
   * Size.create with two points, this order makes the final width and height measure from the new
   * x/y.
   */
  public static void reshape(IMutableRectangle r, double x, double y, double width, double height) {
    r.setX(x);
    r.setY(y);
    r.setWidth(width);
    r.setHeight(height);
  }

  public static void reshape(IMutableRectangle r, IRectangle s) {
    reshape(r, s.getX(), s.getY(), s.getWidth(), s.getHeight());
  }

  public static void reshape(IMutableRectangle r, IPoint pt, ISize size) {
    reshape(r, pt.getX(), pt.getY(), size.getWidth(), size.getHeight());
  }

  public static void reshape(IMutableRectangle r, RectD s) {
    reshape(r, s.x, s.y, s.width, s.height);
  }

  public static SizeD toSizeD(IRectangle rect) {
    return new SizeD(rect.getWidth(), rect.getHeight());
  }

  public static void resize(IMutableRectangle r, SizeD newSize) {
    reshape(r, r.getX(), r.getY(), newSize.width, newSize.height);
  }

  @Deprecated
  @Internal
  public static IPoint getDynamicPoint(IRectangle r, HandlePositions handlePosition) {
    return DynamicHandlePoint.forHandle(handlePosition, r);
  }

  public static boolean contains(IRectangle r, IPoint point) {
    return containsPoint(
        r.getX(), r.getY(), r.getWidth(), r.getHeight(),
        point.getX(), point.getY());
  }

  public static boolean contains(IRectangle r, PointD point) {
    return containsPoint(
        r.getX(), r.getY(), r.getWidth(), r.getHeight(),
        point.x, point.y);

  }

  /**
   * The result is the bounding box of both inputs. An empty rect1 yields a copy of rect2, even an
   * empty one, and an empty rect2 leaves a copy of rect1.
   */
  public static void setToUnion(IMutableRectangle r, IRectangle rect1, IRectangle rect2) {
    IMutableRectangle resultRect = r;
    if (resultRect == null) {
      resultRect = new MutableRectangle(0, 0, -1, -1);
    }

    // When the target is rect2 itself, copying rect1 into it first would lose rect2's values, so
    // the else branch merges rect1 into it instead.
    if (resultRect != rect2) {
      reshape(resultRect, rect1.getX(), rect1.getY(), rect1.getWidth(), rect1.getHeight());
      if (resultRect.getWidth() < 0 || resultRect.getHeight() < 0) {
        reshape(resultRect, rect2.getX(), rect2.getY(), rect2.getWidth(), rect2.getHeight());
        return;
      }
      if (rect2.getWidth() >= 0 && rect2.getHeight() >= 0) {
        add(resultRect, rect2);
      }
    } else {
      // rect2's values are already in place here; if they are empty they are replaced by rect1.
      if (resultRect.getWidth() < 0 || resultRect.getHeight() < 0) {
        reshape(resultRect, rect1.getX(), rect1.getY(), rect1.getWidth(), rect1.getHeight());
        return;
      }
      if (rect1.getWidth() >= 0 && rect1.getHeight() >= 0) {
        add(resultRect, rect1);
      }
    }
  }

  public static RectD toRectD(IRectangle r) {
    return new RectD(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  public static PointD getTopLeft(IRectangle r) {
    return new PointD(r.getX(), r.getY());
  }

  public static PointD getBottomLeft(IRectangle r) {
    return new PointD(r.getX(), getMaxY(r));
  }

  /**
   * An empty rectangle reports its x/y as the center, matching setCenter, which places an empty
   * rectangle's x/y at the given center.
   */
  public static PointD getCenter(IRectangle r) {
    double width = r.getWidth();
    double height = r.getHeight();
    if (width < 0 || height < 0) {
      return new PointD(r.getX(), r.getY());
    } else {
      return new PointD(r.getX() + width * 0.5, r.getY() + height * 0.5);
    }
  }

  /**
   * A non-positive width returns x, so for an empty rectangle getTopRight, getBottomRight and
   * getBottomLeft, which build on this and getMaxY, all collapse onto its x/y.
   */
  public static double getMaxX(IRectangle r) {
    double width = r.getWidth();
    if (width > 0) {
      return r.getX() + width;
    } else {
      return r.getX();
    }
  }

  public static boolean isEmpty(IRectangle r) {
    return r.getWidth() < 0 || r.getHeight() < 0;
  }

  public static double getMaxY(IRectangle r) {
    double height = r.getHeight();
    if (height > 0) {
      return r.getY() + height;
    } else {
      return r.getY();
    }
  }

  public static PointD getTopRight(IRectangle r) {
    return new PointD(getMaxX(r), r.getY());
  }

  public static PointD getBottomRight(IRectangle r) {
    return new PointD(getMaxX(r), getMaxY(r));
  }

  @Deprecated
  @Internal
  public static double distanceToRect(RectD r0, RectD r1) {
    if (r0.intersects(r1)) {
        return 0;
    }
    // The per-axis gap is zero where the projections overlap, and its sign does not matter because
    // it is squared. Example: r0 x 0..10 and r1 x 15..20 with overlapping y give gapX 5, gapY 0
    // and distance 5.
    double gapX = axisGap(r0, r1, true);
    double gapY = axisGap(r0, r1, false);
    return Math.sqrt(gapX * gapX + gapY * gapY);
  }

  /**
   * The gap is negative when r1 lies before r0 on the axis (r0 0..10 and r1 -8..-3 give -3) and
   * positive when it lies after.
   */
  private static double axisGap(RectD r0, RectD r1, boolean xAxis) {
    double a0 = xAxis ? r0.x : r0.y;
    double a1 = xAxis ? r0.x + r0.width : r0.y + r0.height;
    double b0 = xAxis ? r1.x : r1.y;
    double b1 = xAxis ? r1.x + r1.width : r1.y + r1.height;
    if (b1 < a0) {
        return b1 - a0;
    }
    if (a1 < b0) {
        return b0 - a1;
    }
    return 0.0;
  }

  @Deprecated
  @Internal
  public static boolean rectangleContains(double x, double y, double width, double height, double dx, double dy, double swollenBy) {
    // Emptiness is judged on the unswollen size. Each side is then pushed out by swollenBy, e.g. x
    // 0, width 10, swollen by 2 covers -2..12.
    if (width < 0 || height < 0) {
      return false;
    }
    return containsPoint(x - swollenBy, y - swollenBy, width + swollenBy + swollenBy, height + swollenBy + swollenBy, dx, dy);
  }

  /**
   * The bounds are inclusive, so a point on any edge counts as contained.
   */
  static boolean containsPoint(double x, double y, double width, double height, double dx, double dy) {
    if (width < 0 || height < 0) {
      return false;
    }
    return dx >= x &&
        dy >= y &&
        dx <= x + width &&
        dy <= y + height;
  }

  @Deprecated
  @Internal
  public static boolean rectangleIntersects(double x, double y, double width, double height, double otherX, double otherY, double otherWidth, double otherHeight) {
    if (otherWidth < 0 || otherHeight < 0 || width < 0 || height < 0) {
      return false;
    }

    double otherMaxX = otherX + otherWidth;
    double otherMaxY = otherY + otherHeight;
    double maxX = x + width;
    double maxY = y + height;
    // These are the outcodes of this rectangle's corners relative to the other one; if the min
    // corner lies inside the other, the two overlap.
    int outcode = computeOutcode(otherX, otherY, otherMaxX, otherMaxY, x, y);
    if (outcode == 0) {
      return true;
    }

    // The rectangles are disjoint only when both corners lie beyond the same side, sharing a bit.
    // Example: other 0..10 square and this -5..5 square give codes 0x5 and 0, which share no bit,
    // so the result is true; this spanning 12..20 in x gives 0x2 for both corners, so the result
    // is false.
    return (outcode & computeOutcode(otherX, otherY, otherMaxX, otherMaxY, maxX, maxY)) == 0;
  }

  @Deprecated
  @Internal
  public static boolean rectangleIntersectsLine(double x, double y, double width, double height, double x1, double y1, double x2, double y2) {
    double maxX = x + width;
    double maxY = y + height;
    // If either end point lies inside, the segment meets the rectangle.
    int outcode1 = computeOutcode(x, y, maxX, maxY, x1, y1);
    if (outcode1 == 0) {
      return true;
    }
    int outcode2 = computeOutcode(x, y, maxX, maxY, x2, y2);
    if (outcode2 == 0) {
      return true;
    }

    // clip the first end point towards the rectangle until it lies inside
    while (outcode1 != 0) {
      // Both points lie beyond the same side, so the segment cannot reach the rectangle.
      if ((outcode1 & outcode2) != 0) {
        return false;
      }
      // Bits 0x1 and 0x2 mean left or right, so point 1 slides along the line to that x boundary.
      // The division cannot hit x2 == x1 here, because a vertical segment with point 1 outside in
      // x would share that bit with point 2 and have returned above.
      if ((outcode1 & 0x3) != 0) {
        double ux = x;
        if ((outcode1 & 0x2) != 0) {
          ux = maxX;
        }
        y1 = y1 + (ux - x1) * (y2 - y1) / (x2 - x1);
        x1 = ux;
      } else {
        // Point 1 is only outside in y, so it moves to the minY boundary, or to maxY when bit 0x8
        // is set.
        double vx = y;
        if ((outcode1 & 0x8) != 0) {
          vx = maxY;
        }
        x1 = x1 + (vx - y1) * (x2 - x1) / (y2 - y1);
        y1 = vx;
      }
      // The loop ends when point 1 lands inside (true) or its new code shares a bit with point 2
      // (false).
      outcode1 = computeOutcode(x, y, maxX, maxY, x1, y1);
    }
    return true;
  }

  /**
   * The two x bits exclude each other, as do the two y bits, so a code holds at most one of each;
   * 0 means inside or on the border.
   */
  static int computeOutcode(double minX, double minY, double maxX, double maxY, double x, double y) {
    final int OUT_LEFT = 0x1;
    final int OUT_RIGHT = 0x2;
    final int OUT_BOTTOM = 0x4;
    final int OUT_TOP = 0x8;
    int outcode = 0;
    if (x < minX) {
      outcode |= OUT_LEFT;
    } else if (x > maxX) {
      outcode |= OUT_RIGHT;
    }
    if (y < minY) {
      outcode |= OUT_BOTTOM;
    } else if (y > maxY) {
      outcode |= OUT_TOP;
    }
    return outcode;
  }

  /**
   * An empty rect changes nothing, and an empty r takes rect's values. Otherwise r becomes the
   * bounding box, e.g. r (0,0,10,10) plus (5,5,10,2) gives (0,0,15,10).
   */
  public static void add(IMutableRectangle r, IRectangle rect) {
    double rWidth = rect.getWidth();
    double rHeight = rect.getHeight();
    if (rWidth < 0 || rHeight < 0) {
      return;
    }

    double rw = r.getWidth();
    double rh = r.getHeight();

    double rY = rect.getY();
    double rX = rect.getX();

    if (rw < 0 || rh < 0) {
      reshape(r, rX, rY, rWidth, rHeight);
    } else {
      double px = Math.min(r.getX(), rX);
      double py = Math.min(r.getY(), rY);
      double pw = Math.max(r.getX() + rw, rX + rWidth) - px;
      double ph = Math.max(r.getY() + rh, rY + rHeight) - py;
      reshape(r, px, py, pw, ph);
    }
  }

  /**
   * A point added to an empty r gives a zero-size rectangle at that point. That rectangle counts
   * as non-empty, so later points grow it.
   */
  public static void add(IMutableRectangle r, IPoint pt) {
    if (r.getWidth() < 0 || r.getHeight() < 0) {
      reshape(r, pt.getX(), pt.getY(), 0, 0);
    } else {
      double px = Math.min(r.getX(), pt.getX());
      double py = Math.min(r.getY(), pt.getY());
      double pw = Math.max(r.getX() + r.getWidth(), pt.getX()) - px;
      double ph = Math.max(r.getY() + r.getHeight(), pt.getY()) - py;
      reshape(r, px, py, pw, ph);
    }
  }

  /**
   * The segment comes first in the arguments and the rectangle second. The rectangle is grown by
   * gap on every side before the segment test.
   */
  static boolean intersectsSegmentInflated(double x1, double y1, double x2, double y2,
                                                  double dx, double dy, double width, double height, double gap) {
    return rectangleIntersectsLine(dx - gap, dy - gap, width + gap + gap, height + gap + gap, x1, y1, x2, y2);
  }

  // *****************************************************************************
  // DynamicHandlePoint class
  // *****************************************************************************
  private static final class DynamicHandlePoint implements IPoint {
    private final HandlePositions handlePosition;
    private final IRectangle rectangle;

    public static DynamicHandlePoint forHandle(HandlePositions handlePosition, IRectangle rect) {
      return new DynamicHandlePoint(handlePosition, rect);
    }

    /**
     * Only references are kept and coordinates are computed on each call, so the point follows
     * later changes to the rectangle.
     */
    private DynamicHandlePoint(HandlePositions handlePosition, IRectangle rect) {
      this.handlePosition = handlePosition;
      this.rectangle = rect;
    }

    public final double getX() {
      switch (handlePosition.value()) {
        // left column
        case 1:
        case 8:
        case 64:
          return rectangle.getX();
        // right column
        case 4:
        case 32:
        case 256:
          return rectangle.getX() + rectangle.getWidth();
        // Any value not in either column, including the middle column, falls to the horizontal
        // center.
        default:
          return rectangle.getX() + rectangle.getWidth() * 0.5;
      }
    }

    public final double getY() {
      switch (handlePosition.value()) {
        // top row
        case 1:
        case 2:
        case 4:
          return rectangle.getY();
        // bottom row
        case 64:
        case 128:
        case 256:
          return rectangle.getY() + rectangle.getHeight();
        // Any value not in the top or bottom row gives the vertical middle.
        default:
          return rectangle.getY() + rectangle.getHeight() * 0.5;
      }
    }
  }
}
