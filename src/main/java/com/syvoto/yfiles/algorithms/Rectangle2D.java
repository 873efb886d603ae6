package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICloneable;

/**
 * An axis-parallel rectangle with double coordinates, given by its upper left corner, width and
 * height. All methods work through the getters and {@link #setRect(double, double, double,
 * double)}, so subclasses that store their bounds differently only override those. It is a
 * rectangle of the other generation too, so it serves where a
 * {@link com.syvoto.yfiles.algorithms.geom.Rectangle2D} is asked for.
 */
public class Rectangle2D extends com.syvoto.yfiles.algorithms.geom.Rectangle2D implements ICloneable {
  public double x;
  public double y;
  public double width;
  public double height;

  public Rectangle2D() {
  }

  public Rectangle2D(final double x, final double y, final double width, final double height) {
    setRect(x, y, width, height);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public double getMinX() {
    return getX();
  }

  public double getMinY() {
    return getY();
  }

  public double getMaxX() {
    return getX() + getWidth();
  }

  public double getMaxY() {
    return getY() + getHeight();
  }

  public double getCenterX() {
    return getX() + getWidth() / 2;
  }

  public double getCenterY() {
    return getY() + getHeight() / 2;
  }

  public void setRect(final double x, final double y, final double width, final double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Same as {@link #setRect(double, double, double, double)}.
   */
  public void setFrame(final double x, final double y, final double width, final double height) {
    setRect(x, y, width, height);
  }

  public void setRect(final Rectangle2D r) {
    setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /**
   * Whether width or height is not positive.
   */
  public boolean isEmpty() {
    return getWidth() <= 0.0 || getHeight() <= 0.0;
  }

  /**
   * Enlarges the rectangle to the smallest one that also contains the point.
   */
  public void add(final double px, final double py) {
    final double x1 = Math.min(getMinX(), px);
    final double y1 = Math.min(getMinY(), py);
    final double x2 = Math.max(getMaxX(), px);
    final double y2 = Math.max(getMaxY(), py);
    setRect(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Enlarges the rectangle to the smallest one that also contains <code>r</code>.
   */
  public void add(final Rectangle2D r) {
    union(this, r, this);
  }

  /**
   * Whether the point lies inside; the left and upper border belong to the rectangle, the right and
   * lower border do not.
   */
  public boolean contains(final double px, final double py) {
    final double x0 = getX();
    final double y0 = getY();
    return px >= x0 && py >= y0 && px < x0 + getWidth() && py < y0 + getHeight();
  }

  /**
   * Whether the rectangle given by its bounds lies completely inside this one.
   */
  public boolean contains(final double rx, final double ry, final double rw, final double rh) {
    if (isEmpty() || rw <= 0 || rh <= 0) {
      return false;
    }
    final double x0 = getX();
    final double y0 = getY();
    return rx >= x0 && ry >= y0 && rx + rw <= x0 + getWidth() && ry + rh <= y0 + getHeight();
  }

  public boolean contains(final Rectangle2D r) {
    return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /**
   * Whether the rectangle given by its bounds and this one overlap in an area.
   */
  public boolean intersects(final double rx, final double ry, final double rw, final double rh) {
    if (isEmpty() || rw <= 0 || rh <= 0) {
      return false;
    }
    final double x0 = getX();
    final double y0 = getY();
    return rx + rw > x0 && ry + rh > y0 && rx < x0 + getWidth() && ry < y0 + getHeight();
  }

  public boolean intersects(final Rectangle2D r) {
    return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /**
   * Returns a new rectangle that is the intersection of this one and <code>r</code>.
   */
  public Rectangle2D createIntersection(final Rectangle2D r) {
    final Rectangle2D dest = new Rectangle2D();
    intersect(this, r, dest);
    return dest;
  }

  /**
   * Returns a new rectangle that is the union of this one and <code>r</code>.
   */
  public Rectangle2D createUnion(final Rectangle2D r) {
    final Rectangle2D dest = new Rectangle2D();
    union(this, r, dest);
    return dest;
  }

  /**
   * Stores the intersection of <code>src1</code> and <code>src2</code> in <code>dest</code>,
   * which may be one of them. Disjoint rectangles give a negative width or height.
   */
  public static void intersect(final Rectangle2D src1, final Rectangle2D src2, final Rectangle2D dest) {
    final double x1 = Math.max(src1.getMinX(), src2.getMinX());
    final double y1 = Math.max(src1.getMinY(), src2.getMinY());
    final double x2 = Math.min(src1.getMaxX(), src2.getMaxX());
    final double y2 = Math.min(src1.getMaxY(), src2.getMaxY());
    dest.setRect(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Stores the smallest rectangle containing <code>src1</code> and <code>src2</code> in
   * <code>dest</code>, which may be one of them.
   */
  public static void union(final Rectangle2D src1, final Rectangle2D src2, final Rectangle2D dest) {
    final double x1 = Math.min(src1.getMinX(), src2.getMinX());
    final double y1 = Math.min(src1.getMinY(), src2.getMinY());
    final double x2 = Math.max(src1.getMaxX(), src2.getMaxX());
    final double y2 = Math.max(src1.getMaxY(), src2.getMaxY());
    dest.setRect(x1, y1, x2 - x1, y2 - y1);
  }

  public Rectangle2D getBounds2D() {
    return new Rectangle2D(getX(), getY(), getWidth(), getHeight());
  }

  @Override
  public Rectangle2D clone() {
    return new Rectangle2D(getX(), getY(), getWidth(), getHeight());
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Rectangle2D)) {
      return false;
    }
    final Rectangle2D r = (Rectangle2D) o;
    return r.getX() == getX() && r.getY() == getY()
        && r.getWidth() == getWidth() && r.getHeight() == getHeight();
  }

  @Override
  public int hashCode() {
    long bits = java.lang.Double.doubleToLongBits(getX() + 0.0d);
    bits = bits * 31 + java.lang.Double.doubleToLongBits(getY() + 0.0d);
    bits = bits * 31 + java.lang.Double.doubleToLongBits(getWidth() + 0.0d);
    bits = bits * 31 + java.lang.Double.doubleToLongBits(getHeight() + 0.0d);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return getClass().getName() + "[x=" + getX() + ",y=" + getY() + ",w=" + getWidth() + ",h=" + getHeight() + "]";
  }
}
