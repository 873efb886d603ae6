package com.syvoto.yfiles.layout.router.polyline;

/**
 * A closed range of coordinates between a minimum and a maximum; the two bounds may be given in
 * either order.
 */
public class Interval {
  private final double min;
  private final double max;

  /**
   * Creates the range between the two bounds.
   */
  public Interval(double bound1, double bound2) {
    this.min = Math.min(bound1, bound2);
    this.max = Math.max(bound1, bound2);
  }

  public double getMin() {
    return min;
  }

  public double getMax() {
    return max;
  }

  public double getSize() {
    return max - min;
  }

  public double getCenter() {
    return (min + max) * 0.5;
  }

  /**
   * Returns the value of this range that is closest to the given value.
   */
  public double getClosest(double value) {
    return Math.max(min, Math.min(max, value));
  }

  /**
   * Whether the given value lies within this range.
   */
  public boolean contains(double value) {
    return value >= min && value <= max;
  }

  /**
   * Returns the gap between this range and the given one, 0 if they touch or overlap.
   */
  public double distanceTo(Interval other) {
    if (other.min > max) {
      return other.min - max;
    }
    if (min > other.max) {
      return min - other.max;
    }
    return 0;
  }

  /**
   * Returns the distance of the given value to this range, 0 if it lies within.
   */
  public double distanceTo(double value) {
    if (value > max) {
      return value - max;
    }
    if (value < min) {
      return min - value;
    }
    return 0;
  }

  /**
   * Whether the two ranges share a point, with the given tolerance.
   */
  public boolean intersects(Interval other, double eps) {
    return min <= other.max + eps && other.min <= max + eps;
  }

  /**
   * Whether this range lies within the given one, with the given tolerance.
   */
  public boolean coveredBy(Interval other, double eps) {
    return min >= other.min - eps && max <= other.max + eps;
  }

  /**
   * Whether both bounds equal those of the given range, with the given tolerance.
   */
  public boolean hasSameRange(Interval other, double eps) {
    return Math.abs(min - other.min) <= eps && Math.abs(max - other.max) <= eps;
  }

  /**
   * Returns the common part of the two ranges, or null if they are disjoint.
   */
  public static Interval calculateIntersection(Interval i1, Interval i2) {
    double lower = Math.max(i1.min, i2.min);
    double upper = Math.min(i1.max, i2.max);
    if (lower > upper) {
      return null;
    }
    return new Interval(lower, upper);
  }

  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }
}
