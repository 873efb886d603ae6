package com.syvoto.yfiles.geometry;

/**
 * Interface for a point whose coordinates can be changed.
 * @see IPoint
 * @see MutablePoint
 */
public interface IMutablePoint extends IPoint {
  /**
   * Sets the x coordinate of this point.
   * @param x the new x coordinate
   */
  void setX(double x);

  /**
   * Sets the y coordinate of this point.
   * @param y the new y coordinate
   */
  void setY(double y);
}
