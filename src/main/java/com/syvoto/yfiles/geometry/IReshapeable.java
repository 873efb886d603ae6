package com.syvoto.yfiles.geometry;

/**
 * Interface for rectangle like objects whose bounds can be changed.
 */
public interface IReshapeable {
  /**
   * Sets the bounds of this object.
   * @param x the new x coordinate
   * @param y the new y coordinate
   * @param width the new width
   * @param height the new height
   */
  void reshape(double x, double y, double width, double height);
}
