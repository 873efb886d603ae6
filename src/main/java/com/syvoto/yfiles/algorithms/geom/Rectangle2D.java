package com.syvoto.yfiles.algorithms.geom;

/**
 * An axis-parallel rectangle given by its upper left corner, width and height; subclasses store
 * these values. All methods work through the getters and {@link #setRect(double, double, double,
 * double)}.
 */
public abstract class Rectangle2D {
  protected Rectangle2D() {
  }

  public abstract double getX();

  public abstract double getY();

  public abstract double getWidth();

  public abstract double getHeight();

  public abstract void setRect(double x, double y, double width, double height);

  /**
   * Same as {@link #setRect(double, double, double, double)}.
   */
  public void setFrame(final double x, final double y, final double width, final double height) {
    setRect(x, y, width, height);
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
    return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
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
    long bits = java.lang.Double.doubleToLongBits(getX());
    bits = bits * 31 + java.lang.Double.doubleToLongBits(getY());
    bits = bits * 31 + java.lang.Double.doubleToLongBits(getWidth());
    bits = bits * 31 + java.lang.Double.doubleToLongBits(getHeight());
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return getClass().getName() + "[x=" + getX() + ",y=" + getY() + ",w=" + getWidth() + ",h=" + getHeight() + "]";
  }

  /**
   * A rectangle that stores its bounds in public fields.
   */
  public static class Double extends Rectangle2D {
    public double x;
    public double y;
    public double width;
    public double height;

    public Double() {
    }

    public Double(final double x, final double y, final double width, final double height) {
      setRect(x, y, width, height);
    }

    @Override
    public double getX() {
      return x;
    }

    @Override
    public double getY() {
      return y;
    }

    @Override
    public double getWidth() {
      return width;
    }

    @Override
    public double getHeight() {
      return height;
    }

    @Override
    public void setRect(final double x, final double y, final double width, final double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }
  }
}
