package com.syvoto.yfiles.geometry;

/**
 * Interface for a rectangle whose location and size can be changed.
 * @see IRectangle
 * @see MutableRectangle
 */
public interface IMutableRectangle extends IRectangle, IMutablePoint, IMutableSize, IReshapeable {
  /**
   * Sets location and size of this rectangle.
   * @param x the new x coordinate
   * @param y the new y coordinate
   * @param width the new width
   * @param height the new height
   */
  @Override
  default void reshape(double x, double y, double width, double height) {
    RectangleExtensions.reshape(this, x, y, width, height);
  }
}
