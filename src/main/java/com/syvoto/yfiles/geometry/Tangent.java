package com.syvoto.yfiles.geometry;

/**
 * A tangent of a path: a point on the path and the direction of the path at that point.
 */
public final class Tangent {
  private final PointD point;
  private final PointD vector;

  /**
   * Creates a tangent.
   * @param point the point on the path
   * @param vector the direction of the path at the point
   */
  public Tangent(PointD point, PointD vector) {
    this.point = point;
    this.vector = vector;
  }

  /**
   * Gets the point on the path.
   * @return the point
   */
  public PointD getPoint() {
    return point;
  }

  /**
   * Gets the direction of the path at the point.
   * @return the direction vector
   */
  public PointD getVector() {
    return vector;
  }

  @Override
  public String toString() {
    return "Tangent [Point: " + point + ", Vector: " + vector + "]";
  }
}
