package com.syvoto.yfiles.layout.router.polyline;

/**
 * An axis-parallel segment: a range of coordinates along one axis at a fixed location on the
 * other. A vertical interval spans a range of y-coordinates at an x-location, a horizontal one a
 * range of x-coordinates at a y-location.
 */
public class OrthogonalInterval {
  private static final double EPSILON = 1.0E-6;

  private final Interval range;
  private final double location;
  private final boolean vertical;

  /**
   * Creates the segment from <code>from</code> to <code>to</code> at the given location.
   */
  public OrthogonalInterval(double from, double to, double location, boolean vertical) {
    this.range = new Interval(from, to);
    this.location = location;
    this.vertical = vertical;
  }

  public Interval getRange() {
    return range;
  }

  public double getLocation() {
    return location;
  }

  public boolean isVertical() {
    return vertical;
  }

  public double getSize() {
    return range.getSize();
  }

  /**
   * Whether the ranges of the two segments share a point, with the given tolerance.
   */
  public boolean intersects(OrthogonalInterval other, double eps) {
    return range.intersects(other.range, eps);
  }

  /**
   * Whether the range of this segment lies within that of the given one.
   */
  public boolean coveredBy(OrthogonalInterval other) {
    return range.coveredBy(other.range, EPSILON);
  }

  /**
   * Whether the two segments span the same range.
   */
  public boolean hasSameRange(OrthogonalInterval other) {
    return range.hasSameRange(other.range, EPSILON);
  }

  @Override
  public String toString() {
    return (vertical ? "x=" : "y=") + location + " " + range;
  }
}
