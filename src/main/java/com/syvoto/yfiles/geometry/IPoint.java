package com.syvoto.yfiles.geometry;

/**
 * Interface for a point in two-dimensional space with double coordinates.
 * @see IMutablePoint
 * @see PointD
 */
public interface IPoint {
  /**
   * Gets the x coordinate of this point.
   * @return the x coordinate
   */
  double getX();

  /**
   * Gets the y coordinate of this point.
   * @return the y coordinate
   */
  double getY();

  /**
   * Creates a {@link PointD} holding the current coordinates of this point.
   * @return a snapshot of this point
   */
  default PointD toPointD() {
    return new PointD(getX(), getY());
  }
}
