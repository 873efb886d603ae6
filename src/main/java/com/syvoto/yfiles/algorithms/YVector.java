package com.syvoto.yfiles.algorithms;

/**
 * A vector in the plane. {@link #scale(double)} changes the vector in place; all other
 * operations create new objects.
 */
public class YVector {
  private double dx;
  private double dy;

  public YVector(final double dx, final double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  /**
   * Creates the vector from <code>p2</code> to <code>p1</code>, that is <code>p1 - p2</code>.
   */
  public YVector(final YPoint p1, final YPoint p2) {
    this(p1.x - p2.x, p1.y - p2.y);
  }

  /**
   * Creates the vector from the origin to <code>p</code>.
   */
  public YVector(final YPoint p) {
    this(p.x, p.y);
  }

  public final double getX() {
    return dx;
  }

  public final double getY() {
    return dy;
  }

  /**
   * Returns the Euclidean length.
   */
  public final double length() {
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Multiplies this vector by <code>factor</code>.
   */
  public final void scale(final double factor) {
    dx *= factor;
    dy *= factor;
  }

  /**
   * Scales this vector to length 1; the zero vector stays as it is.
   */
  public final void norm() {
    final double l = length();
    if (l > 0) {
      scale(1 / l);
    }
  }

  /**
   * Returns the point <code>p</code> moved by the vector <code>v</code>.
   */
  public static YPoint add(final YPoint p, final YVector v) {
    return new YPoint(p.x + v.dx, p.y + v.dy);
  }

  /**
   * Returns the sum of the two vectors.
   */
  public static YVector add(final YVector v1, final YVector v2) {
    return new YVector(v1.dx + v2.dx, v1.dy + v2.dy);
  }

  /**
   * Returns the unit vector that is <code>v</code> turned by 90 degrees counterclockwise (with the
   * y axis pointing up).
   */
  public static YVector orthoNormal(final YVector v) {
    final YVector n = new YVector(-v.dy, v.dx);
    n.norm();
    return n;
  }

  /**
   * Returns the scalar (dot) product of the two vectors.
   */
  public static double scalarProduct(final YVector v1, final YVector v2) {
    return v1.dx * v2.dx + v1.dy * v2.dy;
  }

  /**
   * Returns the angle in radians, in [0, 2&pi;), by which <code>v1</code> must be turned clockwise
   * (with the y axis pointing down) to point in the direction of <code>v2</code>.
   */
  public static double angle(final YVector v1, final YVector v2) {
    double a = Math.atan2(v2.dy, v2.dx) - Math.atan2(v1.dy, v1.dx);
    if (a < 0) {
      a += 2 * Math.PI;
    }
    return a >= 2 * Math.PI ? a - 2 * Math.PI : a;
  }

  /**
   * Returns the sum of two angles in radians, reduced to [0, 2&pi;).
   */
  public static double addAngle(final double angle1, final double angle2) {
    double a = (angle1 + angle2) % (2 * Math.PI);
    if (a < 0) {
      a += 2 * Math.PI;
    }
    return a;
  }

  /**
   * Whether <code>v1</code> points to the right of <code>v2</code>, that is the cross product
   * of <code>v2</code> and <code>v1</code> is negative.
   */
  public static boolean rightOf(final YVector v1, final YVector v2) {
    return v2.dx * v1.dy - v2.dy * v1.dx < 0;
  }

  @Override
  public String toString() {
    return "dx: " + dx + " dy: " + dy;
  }
}
