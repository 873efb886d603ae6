package com.syvoto.yfiles.geometry;

/**
 * An {@link IPoint} whose coordinates never change.
 */
public final class ImmutablePoint implements IPoint {
  /**
   * The point <code>(0,0)</code>.
   */
  public static final IPoint ORIGIN = new ImmutablePoint(0, 0);

  private final double x;
  private final double y;

  /**
   * Creates a point with the given coordinates.
   * @param x the x coordinate
   * @param y the y coordinate
   */
  public ImmutablePoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Creates an immutable copy of the current coordinates of the given point.
   * @param point the point to copy
   * @return the copy
   */
  public static IPoint create(IPoint point) {
    return new ImmutablePoint(point.getX(), point.getY());
  }

  /**
   * Creates a read-only view of the given point: it cannot change the point, but it shows the
   * point's changes.
   * @param point the point to view
   * @return the view
   */
  public static IPoint createView(final IPoint point) {
    return new IPoint() {
      @Override
      public double getX() {
        return point.getX();
      }

      @Override
      public double getY() {
        return point.getY();
      }
    };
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
  public String toString() {
    return "ImmutablePoint[" + x + ", " + y + "]";
  }
}
