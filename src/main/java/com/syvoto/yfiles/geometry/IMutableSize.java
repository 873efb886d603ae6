package com.syvoto.yfiles.geometry;

/**
 * Interface for a size whose width and height can be changed.
 * @see ISize
 * @see MutableSize
 */
public interface IMutableSize extends ISize {
  /**
   * Sets the width.
   * @param width the new width
   */
  void setWidth(double width);

  /**
   * Sets the height.
   * @param height the new height
   */
  void setHeight(double height);
}
