package com.syvoto.yfiles.geometry;

/**
 * An {@link ISize} whose width and height never change.
 */
public final class ImmutableSize implements ISize {
  /**
   * The empty size, with width and height <code>-1</code>.
   */
  public static final ISize EMPTY = new ImmutableSize(-1, -1);

  /**
   * The size without bounds, with infinite width and height.
   */
  public static final ISize UNBOUND = new ImmutableSize(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  private final double width;
  private final double height;

  /**
   * Creates a size with the given width and height.
   * @param width the width
   * @param height the height
   */
  public ImmutableSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public double getWidth() {
    return width;
  }

  @Override
  public double getHeight() {
    return height;
  }

  @Override
  public String toString() {
    return "ImmutableSize[" + width + ", " + height + "]";
  }
}
