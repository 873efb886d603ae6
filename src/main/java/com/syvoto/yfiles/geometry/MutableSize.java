package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;

/**
 * A size whose width and height can be changed.
 * @see SizeD
 */
public class MutableSize implements IMutableSize, ICloneable {
  private double width;
  private double height;

  /**
   * Creates a new instance with width and height <code>0</code>.
   */
  public MutableSize() {
    this(0, 0);
  }

  /**
   * Creates a new instance with the given width and height.
   * @param width the width
   * @param height the height
   */
  public MutableSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Creates a new instance with the width and height of the given size.
   * @param size the size to copy
   */
  public MutableSize(ISize size) {
    this(size.getWidth(), size.getHeight());
  }

  public final double getWidth() {
    return width;
  }

  public final void setWidth(double width) {
    this.width = width;
  }

  public final double getHeight() {
    return height;
  }

  public final void setHeight(double height) {
    this.height = height;
  }

  /**
   * Gets whether this size is empty, that is, its width or height is negative.
   * @return <code>true</code> if this size is empty
   */
  public final boolean isEmpty() {
    return width < 0 || height < 0;
  }

  @Override
  public MutableSize clone() {
    return new MutableSize(width, height);
  }

  @Override
  public String toString() {
    return "MutableSize[" + width + ", " + height + "]";
  }
}
