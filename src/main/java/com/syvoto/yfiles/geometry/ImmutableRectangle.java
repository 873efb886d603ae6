package com.syvoto.yfiles.geometry;

/**
 * An {@link IRectangle} whose bounds never change.
 */
public final class ImmutableRectangle implements IRectangle {
  /**
   * The empty rectangle, with location <code>(0,0)</code> and width and height <code>-1</code>.
   */
  public static final IRectangle EMPTY = new ImmutableRectangle(0, 0, -1, -1);

  /**
   * The rectangle that covers the whole plane.
   */
  public static final IRectangle INFINITE = new ImmutableRectangle(Double.NEGATIVE_INFINITY,
      Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  private final double x;
  private final double y;
  private final double width;
  private final double height;

  /**
   * Creates a rectangle with the given bounds.
   * @param x the x coordinate of the upper left corner
   * @param y the y coordinate of the upper left corner
   * @param width the width
   * @param height the height
   */
  public ImmutableRectangle(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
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
    return "ImmutableRectangle[" + x + ", " + y + ", " + width + ", " + height + "]";
  }
}
