package com.syvoto.yfiles.geometry;

/**
 * Interface for a rectangle that may be rotated. It is given by its anchor, the lower left corner,
 * its size and its up vector, which points from the anchor to the upper left corner.
 * @see IMutableOrientedRectangle
 * @see OrientedRectangleExtensions
 */
public interface IOrientedRectangle extends ISize {
  /**
   * An immutable empty oriented rectangle.
   */
  public static final IOrientedRectangle EMPTY = OrientedRectangle.createEmpty();

  /**
   * Gets the x coordinate of the anchor.
   * @return the x coordinate of the anchor
   */
  double getAnchorX();

  /**
   * Gets the y coordinate of the anchor.
   * @return the y coordinate of the anchor
   */
  double getAnchorY();

  /**
   * Gets the x component of the up vector.
   * @return the x component of the up vector
   */
  double getUpX();

  /**
   * Gets the y component of the up vector.
   * @return the y component of the up vector
   */
  double getUpY();

  /**
   * Gets the center of this rectangle.
   * @return the center of this rectangle
   */
  default PointD getCenter() {
    return OrientedRectangleExtensions.getCenter(this);
  }
}
