package com.syvoto.yfiles.geometry;

/**
 * Interface for an object that accepts x and y coordinates of a point.
 * @see IMutablePoint
 */
public interface IPointSetter {
  /**
   * Sets the x coordinate.
   * @param x the new x coordinate
   */
  void setX(double x);

  /**
   * Sets the y coordinate.
   * @param y the new y coordinate
   */
  void setY(double y);
}
