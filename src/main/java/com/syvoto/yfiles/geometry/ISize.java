package com.syvoto.yfiles.geometry;

/**
 * Interface for a size in two-dimensional space, given by a width and a height.
 * @see IMutableSize
 * @see SizeD
 */
public interface ISize {
  /**
   * Gets the width.
   * @return the width
   */
  double getWidth();

  /**
   * Gets the height.
   * @return the height
   */
  double getHeight();

  /**
   * Creates a {@link SizeD} holding the current width and height.
   * @return a snapshot of this size
   */
  default SizeD toSizeD() {
    return new SizeD(getWidth(), getHeight());
  }
}
