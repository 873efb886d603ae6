package com.syvoto.yfiles.algorithms;

/**
 * An immutable point in the plane with double coordinates. Points are ordered by their x
 * coordinate first and their y coordinate second.
 */
public class YPoint implements Comparable {
  /** The point (0, 0). */
  public static final YPoint ORIGIN = new YPoint(0, 0);

  public final double x;
  public final double y;

  /**
   * Creates the point (0, 0).
   */
  public YPoint() {
    this(0, 0);
  }

  public YPoint(final double x, final double y) {
    this.x = x;
    this.y = y;
  }

  public final double getX() {
    return x;
  }

  public final double getY() {
    return y;
  }

  /**
   * Returns the Euclidean distance between the two points.
   */
  public static double distance(final YPoint p1, final YPoint p2) {
    return distance(p1.x, p1.y, p2.x, p2.y);
  }

  /**
   * Returns the Euclidean distance between (x1, y1) and (x2, y2).
   */
  public static double distance(final double x1, final double y1, final double x2, final double y2) {
    final double dx = x2 - x1;
    final double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the Euclidean distance between this point and <code>p</code>.
   */
  public double distanceTo(final YPoint p) {
    return distance(this, p);
  }

  /**
   * Returns the sum of the two points taken as vectors.
   */
  public static YPoint add(final YPoint p1, final YPoint p2) {
    return new YPoint(p1.x + p2.x, p1.y + p2.y);
  }

  /**
   * Returns the point with x and y exchanged.
   */
  public static YPoint swap(final YPoint p) {
    return new YPoint(p.y, p.x);
  }

  /**
   * Returns the point halfway between the two points.
   */
  public static YPoint midPoint(final YPoint p1, final YPoint p2) {
    return new YPoint((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
  }

  /**
   * Returns this point moved by (dx, dy).
   */
  public YPoint moveBy(final double dx, final double dy) {
    return new YPoint(x + dx, y + dy);
  }

  @Override
  public int compareTo(final Object o) {
    final YPoint p = (YPoint) o;
    if (x < p.x) {
      return -1;
    } else if (x > p.x) {
      return 1;
    } else if (y < p.y) {
      return -1;
    } else if (y > p.y) {
      return 1;
    }
    return 0;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof YPoint)) {
      return false;
    }
    final YPoint p = (YPoint) o;
    return p.x == x && p.y == y;
  }

  @Override
  public int hashCode() {
    final long bits = Double.doubleToLongBits(x + 0.0d) * 31 + Double.doubleToLongBits(y + 0.0d);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "X: " + x + " Y: " + y;
  }
}
