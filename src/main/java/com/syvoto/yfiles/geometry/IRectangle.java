package com.syvoto.yfiles.geometry;

/**
 * Interface for an axis parallel rectangle, given by the coordinates of its upper left corner and
 * its size. A rectangle with a negative width or height is empty.
 * @see IMutableRectangle
 * @see RectD
 */
public interface IRectangle extends IPoint, ISize {
  /**
   * Gets the center of this rectangle.
   * @return the center of this rectangle
   */
  default PointD getCenter() {
    return RectangleExtensions.getCenter(this);
  }

  /**
   * Creates a {@link RectD} holding the current bounds of this rectangle.
   * @return a snapshot of this rectangle
   */
  default RectD toRectD() {
    return RectangleExtensions.toRectD(this);
  }

  /**
   * Gets the upper left corner of this rectangle.
   * @return the upper left corner
   */
  default PointD getTopLeft() {
    return RectangleExtensions.getTopLeft(this);
  }

  /**
   * Gets the lower right corner of this rectangle.
   * @return the lower right corner
   */
  default PointD getBottomRight() {
    return RectangleExtensions.getBottomRight(this);
  }
}
