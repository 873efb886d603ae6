/*
 * Points compare by value: equals and hashCode read the coordinates only through the getters, so
 * the nested Double and any other subclass need no code of their own for this.
 */
package com.syvoto.yfiles.algorithms.geom;

/**
 * A point in the plane with double coordinates; {@link Point2D.Double} stores them.
 */
public abstract class Point2D {
  protected Point2D() {
  }

  public abstract double getX();

  public abstract double getY();

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Point2D)) {
      return false;
    }
    final Point2D p = (Point2D) o;
    // Only the coordinates are compared, not the classes, so points of two different subclasses at
    // the same location are equal.
    return p.getX() == getX() && p.getY() == getY();
  }

  @Override
  public int hashCode() {
    // Combines the raw bits of both coordinates with the factor 31, then folds the 64-bit result
    // into an int by XORing its two halves.
    long bits = java.lang.Double.doubleToLongBits(getX());
    bits = bits * 31 + java.lang.Double.doubleToLongBits(getY());
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return getClass().getName() + "[x=" + getX() + ",y=" + getY() + "]";
  }

  /**
   * A point that stores its coordinates in public fields.
   */
  public static class Double extends Point2D {
    public double x;
    public double y;

    public Double() {
    }

    public Double(final double x, final double y) {
      this.x = x;
      this.y = y;
    }

    @Override
    public double getX() {
      return x;
    }

    @Override
    public double getY() {
      return y;
    }
  }
}
