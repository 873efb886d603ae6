package com.syvoto.yfiles.geometry;

/**
 * Interface for an oriented rectangle whose anchor, size and up vector can be changed.
 * @see IOrientedRectangle
 * @see OrientedRectangle
 */
public interface IMutableOrientedRectangle extends IOrientedRectangle, IMutableSize {
  /**
   * Sets the x coordinate of the anchor.
   * @param x the new x coordinate
   */
  void setAnchorX(double x);

  /**
   * Sets the y coordinate of the anchor.
   * @param y the new y coordinate
   */
  void setAnchorY(double y);

  /**
   * Sets the up vector.
   * @param upX the x component of the new up vector
   * @param upY the y component of the new up vector
   */
  void setUpVector(double upX, double upY);
}
