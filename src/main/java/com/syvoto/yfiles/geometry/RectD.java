package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.StringExtensions;

/**
 * An immutable axis parallel rectangle with double coordinates, given by its upper left corner and
 * its size. A rectangle with a negative width or height is empty. Operations never modify an
 * instance; they return a new one.
 * @see MutableRectangle
 */
@GraphML(name = "RectD", valueSerializer = RectDValueSerializer.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class RectD implements IStruct, IRectangle {
  /**
   * The empty rectangle, with location <code>(0,0)</code> and width and height <code>-1</code>.
   */
  @GraphML(name = "Empty")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final RectD EMPTY = new RectD(0, 0, -1, -1);

  /**
   * The rectangle that covers the whole plane.
   */
  @GraphML(name = "Infinite")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final RectD INFINITE = new RectD(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
      Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  /**
   * The x coordinate of the upper left corner.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double x;

  /**
   * The y coordinate of the upper left corner.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double y;

  /**
   * The width.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double width;

  /**
   * The height.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double height;

  /**
   * Creates the rectangle <code>(0,0,0,0)</code>.
   */
  public RectD() {
    this(0, 0, 0, 0);
  }

  /**
   * Creates a rectangle with the given bounds.
   * @param x the x coordinate of the upper left corner
   * @param y the y coordinate of the upper left corner
   * @param width the width
   * @param height the height
   */
  public RectD(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Creates a rectangle with the given location and size.
   * @param location the upper left corner
   * @param size the size
   */
  public RectD(PointD location, SizeD size) {
    this(location.x, location.y, size.width, size.height);
  }

  /**
   * Creates the smallest rectangle that contains both points.
   * @param p1 one corner
   * @param p2 the opposite corner
   */
  public RectD(PointD p1, PointD p2) {
    this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
  }

  /**
   * Creates a rectangle with the current bounds of the given rectangle.
   * @param rectangle the rectangle to copy
   */
  public RectD(IRectangle rectangle) {
    this(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
  }

  /**
   * Gets the empty rectangle.
   * @return {@link #EMPTY}
   */
  public static RectD getEmpty() {
    return EMPTY;
  }

  /**
   * Gets the rectangle that covers the whole plane.
   * @return {@link #INFINITE}
   */
  public static RectD getInfinite() {
    return INFINITE;
  }

  /**
   * Creates a rectangle of the given size around the given center.
   * @param center the center
   * @param size the size
   * @return the rectangle
   */
  public static RectD fromCenter(PointD center, SizeD size) {
    return new RectD(center.x - size.width * 0.5, center.y - size.height * 0.5, size.width, size.height);
  }

  /**
   * Creates a rectangle with the current bounds of the given rectangle.
   * @param rectangle the rectangle
   * @return a <code>RectD</code> with the same bounds
   */
  public static RectD fromRectangle(IRectangle rectangle) {
    return new RectD(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
  }

  /**
   * Creates the union of two rectangles. An empty rectangle adds nothing.
   * @param r1 the first rectangle
   * @param r2 the second rectangle
   * @return the smallest rectangle containing both
   */
  public static RectD add(RectD r1, RectD r2) {
    if (r2.isEmpty()) {
      return r1;
    }
    if (r1.isEmpty()) {
      return r2;
    }
    double minX = Math.min(r1.x, r2.x);
    double minY = Math.min(r1.y, r2.y);
    double maxX = Math.max(r1.x + r1.width, r2.x + r2.width);
    double maxY = Math.max(r1.y + r1.height, r2.y + r2.height);
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Creates the smallest rectangle containing the rectangle and the point. Adding a point to an
   * empty rectangle gives a rectangle of size <code>0</code> at the point.
   * @param r the rectangle
   * @param p the point
   * @return the enlarged rectangle
   */
  public static RectD add(RectD r, PointD p) {
    if (r.isEmpty()) {
      return new RectD(p.x, p.y, 0, 0);
    }
    double minX = Math.min(r.x, p.x);
    double minY = Math.min(r.y, p.y);
    double maxX = Math.max(r.x + r.width, p.x);
    double maxY = Math.max(r.y + r.height, p.y);
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Creates a rectangle enlarged by the given insets. An empty rectangle stays as it is.
   * @param r the rectangle
   * @param insets the insets to add on each side
   * @return the enlarged rectangle
   */
  public static RectD add(RectD r, InsetsD insets) {
    return r.getEnlarged(insets);
  }

  /**
   * Checks whether two rectangles differ in any bound.
   * @param r1 the first rectangle
   * @param r2 the second rectangle
   * @return <code>true</code> if the rectangles are not equal
   */
  @Deprecated
  @Internal
  public static boolean notEquals(RectD r1, RectD r2) {
    return !equals(r1, r2);
  }

  /**
   * Checks whether two rectangles have the same bounds.
   * @param r1 the first rectangle
   * @param r2 the second rectangle
   * @return <code>true</code> if all bounds are equal
   */
  public static boolean equals(RectD r1, RectD r2) {
    return r1.x == r2.x && r1.y == r2.y && r1.width == r2.width && r1.height == r2.height;
  }

  public final double getX() {
    return x;
  }

  public final double getY() {
    return y;
  }

  public final double getWidth() {
    return width;
  }

  public final double getHeight() {
    return height;
  }

  /**
   * Gets the smallest x coordinate of this rectangle.
   * @return the x coordinate of the left edge
   */
  public final double getMinX() {
    return x;
  }

  /**
   * Gets the smallest y coordinate of this rectangle.
   * @return the y coordinate of the top edge
   */
  public final double getMinY() {
    return y;
  }

  /**
   * Gets the largest x coordinate of this rectangle.
   * @return the x coordinate of the right edge
   */
  public final double getMaxX() {
    return x + width;
  }

  /**
   * Gets the largest y coordinate of this rectangle.
   * @return the y coordinate of the bottom edge
   */
  public final double getMaxY() {
    return y + height;
  }

  /**
   * Gets the x coordinate of the center.
   * @return the x coordinate of the center
   */
  public final double getCenterX() {
    return x + width * 0.5;
  }

  /**
   * Gets the y coordinate of the center.
   * @return the y coordinate of the center
   */
  public final double getCenterY() {
    return y + height * 0.5;
  }

  /**
   * Gets the center.
   * @return the center
   */
  @Override
  public final PointD getCenter() {
    return new PointD(x + width * 0.5, y + height * 0.5);
  }

  /**
   * Gets the upper left corner.
   * @return the upper left corner
   */
  public final PointD getTopLeft() {
    return new PointD(x, y);
  }

  /**
   * Gets the upper right corner.
   * @return the upper right corner
   */
  public final PointD getTopRight() {
    return new PointD(x + width, y);
  }

  /**
   * Gets the lower left corner.
   * @return the lower left corner
   */
  public final PointD getBottomLeft() {
    return new PointD(x, y + height);
  }

  /**
   * Gets the lower right corner.
   * @return the lower right corner
   */
  public final PointD getBottomRight() {
    return new PointD(x + width, y + height);
  }

  /**
   * Gets the location, the upper left corner.
   * @return the upper left corner
   */
  public final PointD getLocation() {
    return new PointD(x, y);
  }

  /**
   * Gets the size.
   * @return the size
   */
  public final SizeD getSize() {
    return new SizeD(width, height);
  }

  /**
   * Gets whether this rectangle is empty, that is, its width or height is negative.
   * @return <code>true</code> if this rectangle is empty
   */
  public final boolean isEmpty() {
    return width < 0 || height < 0;
  }

  /**
   * Gets whether all bounds of this rectangle are finite.
   * @return <code>true</code> if no bound is infinite or NaN
   */
  public final boolean isFinite() {
    return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(width) && Double.isFinite(height);
  }

  /**
   * Checks whether the point lies in this rectangle or on its border. An empty rectangle contains
   * no point.
   * @param p the point
   * @return <code>true</code> if the point is contained
   */
  public final boolean contains(PointD p) {
    return RectangleExtensions.containsPoint(x, y, width, height, p.x, p.y);
  }

  /**
   * Checks whether the point lies in this rectangle enlarged by <code>eps</code> on each side.
   * @param p the point
   * @param eps the tolerance
   * @return <code>true</code> if the point is contained
   */
  public final boolean contains(PointD p, double eps) {
    return RectangleExtensions.rectangleContains(x, y, width, height, p.x, p.y, eps);
  }

  /**
   * Checks whether the other rectangle lies completely in this one.
   * @param r the other rectangle
   * @return <code>true</code> if both are not empty and <code>r</code> is contained
   */
  public final boolean contains(RectD r) {
    if (isEmpty() || r.isEmpty()) {
      return false;
    }
    return r.x >= x && r.y >= y
        && (width == Double.POSITIVE_INFINITY || r.x + r.width <= x + width)
        && (height == Double.POSITIVE_INFINITY || r.y + r.height <= y + height);
  }

  /**
   * Checks whether this rectangle and the other one have a point in common. Touching borders
   * count as intersection; an empty rectangle intersects nothing.
   * @param r the other rectangle
   * @return <code>true</code> if the rectangles intersect
   */
  public final boolean intersects(RectD r) {
    return RectangleExtensions.rectangleIntersects(x, y, width, height, r.x, r.y, r.width, r.height);
  }

  /**
   * Checks whether the line segment from <code>p1</code> to <code>p2</code> has a point in common
   * with this rectangle.
   * @param p1 the start of the segment
   * @param p2 the end of the segment
   * @return <code>true</code> if the segment intersects this rectangle
   */
  public final boolean intersectsLine(PointD p1, PointD p2) {
    if (isEmpty()) {
      return false;
    }
    return RectangleExtensions.rectangleIntersectsLine(x, y, width, height, p1.x, p1.y, p2.x, p2.y);
  }

  /**
   * Checks whether the oriented rectangle has a point in common with this rectangle enlarged by
   * <code>eps</code> on each side. Empty rectangles intersect nothing.
   * @param rect the oriented rectangle
   * @param eps the tolerance
   * @return <code>true</code> if the rectangles intersect
   */
  public final boolean intersects(IOrientedRectangle rect, double eps) {
    if (isEmpty() || rect.getWidth() < 0 || rect.getHeight() < 0) {
      return false;
    }
    double minX = x - eps;
    double minY = y - eps;
    double maxX = x + width + eps;
    double maxY = y + height + eps;
    // corners of the oriented rectangle: anchor, anchor + up * h, and both moved along the width
    // direction (-upY, upX)
    double ax = rect.getAnchorX();
    double ay = rect.getAnchorY();
    double ux = rect.getUpX();
    double uy = rect.getUpY();
    double w = rect.getWidth();
    double h = rect.getHeight();
    double[] cx = {ax, ax + ux * h, ax + ux * h - uy * w, ax - uy * w};
    double[] cy = {ay, ay + uy * h, ay + uy * h + ux * w, ay + ux * w};
    // separating axes of this rectangle: x and y
    double ominX = Math.min(Math.min(cx[0], cx[1]), Math.min(cx[2], cx[3]));
    double omaxX = Math.max(Math.max(cx[0], cx[1]), Math.max(cx[2], cx[3]));
    double ominY = Math.min(Math.min(cy[0], cy[1]), Math.min(cy[2], cy[3]));
    double omaxY = Math.max(Math.max(cy[0], cy[1]), Math.max(cy[2], cy[3]));
    if (omaxX < minX || ominX > maxX || omaxY < minY || ominY > maxY) {
      return false;
    }
    // separating axes of the oriented rectangle: the up vector and its perpendicular
    double[][] axes = {{ux, uy}, {-uy, ux}};
    double[] rx = {minX, maxX, maxX, minX};
    double[] ry = {minY, minY, maxY, maxY};
    for (double[] axis : axes) {
      double oMin = Double.POSITIVE_INFINITY;
      double oMax = Double.NEGATIVE_INFINITY;
      double rMin = Double.POSITIVE_INFINITY;
      double rMax = Double.NEGATIVE_INFINITY;
      for (int i = 0; i < 4; i++) {
        double o = cx[i] * axis[0] + cy[i] * axis[1];
        oMin = Math.min(oMin, o);
        oMax = Math.max(oMax, o);
        double r = rx[i] * axis[0] + ry[i] * axis[1];
        rMin = Math.min(rMin, r);
        rMax = Math.max(rMax, r);
      }
      if (oMax < rMin || oMin > rMax) {
        return false;
      }
    }
    return true;
  }

  /**
   * Finds the point where the line segment from <code>inner</code> to <code>outer</code> leaves this
   * rectangle. The segment is clipped against the border, so the result lies on the border.
   * @param inner a point inside this rectangle
   * @param outer a point outside this rectangle
   * @return the intersection point, or <code>null</code> if the segment does not cross the border
   */
  public final PointD findLineIntersection(PointD inner, PointD outer) {
    if (isEmpty()) {
      return null;
    }
    double dx = outer.x - inner.x;
    double dy = outer.y - inner.y;
    // parameter t along inner + t * (outer - inner) at which the segment leaves the rectangle
    double tMax = Double.POSITIVE_INFINITY;
    if (dx > 0) {
      tMax = Math.min(tMax, (x + width - inner.x) / dx);
    } else if (dx < 0) {
      tMax = Math.min(tMax, (x - inner.x) / dx);
    }
    if (dy > 0) {
      tMax = Math.min(tMax, (y + height - inner.y) / dy);
    } else if (dy < 0) {
      tMax = Math.min(tMax, (y - inner.y) / dy);
    }
    if (tMax < 0 || tMax > 1 || !contains(inner)) {
      return null;
    }
    return new PointD(inner.x + tMax * dx, inner.y + tMax * dy);
  }

  /**
   * Creates the bounding box of this rectangle after the transformation.
   * @param matrix the transformation
   * @return the smallest axis parallel rectangle containing the four transformed corners; this
   * rectangle itself if it is empty
   */
  public final RectD getTransformed(Matrix2D matrix) {
    if (isEmpty()) {
      return this;
    }
    PointD p1 = matrix.transform(getTopLeft());
    PointD p2 = matrix.transform(getTopRight());
    PointD p3 = matrix.transform(getBottomRight());
    PointD p4 = matrix.transform(getBottomLeft());
    double minX = Math.min(Math.min(p1.x, p2.x), Math.min(p3.x, p4.x));
    double minY = Math.min(Math.min(p1.y, p2.y), Math.min(p3.y, p4.y));
    double maxX = Math.max(Math.max(p1.x, p2.x), Math.max(p3.x, p4.x));
    double maxY = Math.max(Math.max(p1.y, p2.y), Math.max(p3.y, p4.y));
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Creates an {@link ImmutableRectangle} with the bounds of this rectangle.
   * @return the immutable rectangle
   */
  public final IRectangle toImmutableRectangle() {
    return new ImmutableRectangle(x, y, width, height);
  }

  /**
   * Creates this rectangle enlarged by the given amount on each side. An empty rectangle stays as
   * it is.
   * @param size the amount to add on each side; negative values shrink the rectangle
   * @return the enlarged rectangle
   */
  public final RectD getEnlarged(double size) {
    if (isEmpty()) {
      return this;
    }
    return new RectD(x - size, y - size, width + size + size, height + size + size);
  }

  /**
   * Creates this rectangle enlarged by the given insets. An empty rectangle stays as it is.
   * @param insets the amounts to add on each side
   * @return the enlarged rectangle
   */
  public final RectD getEnlarged(InsetsD insets) {
    if (isEmpty()) {
      return this;
    }
    return new RectD(x - insets.left, y - insets.top, width + insets.left + insets.right,
        height + insets.top + insets.bottom);
  }

  /**
   * Creates this rectangle moved by the given offset.
   * @param delta the offset
   * @return the moved rectangle
   */
  public final RectD getTranslated(PointD delta) {
    return new RectD(x + delta.x, y + delta.y, width, height);
  }

  @Override
  public final PointD toPointD() {
    return new PointD(x, y);
  }

  @Override
  public final SizeD toSizeD() {
    return new SizeD(width, height);
  }

  @Override
  public final RectD toRectD() {
    return this;
  }

  /**
   * Checks whether the other object is a <code>RectD</code> with the same bounds.
   * @param obj the other object
   * @return <code>true</code> if the bounds are equal
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != RectD.class) {
      return false;
    }
    return equals(this, (RectD) obj);
  }

  @Override
  public int hashCode() {
    return MutableRectangle.hashOf(x, y, width, height);
  }

  /**
   * Returns this instance; it is immutable.
   * @return this instance
   */
  @Override
  public RectD clone() {
    return this;
  }

  @Override
  public String toString() {
    return StringExtensions.format("RectD [X: {0}, Y: {1}, Width: {2}, Height: {3}]", x, y, width, height);
  }
}
