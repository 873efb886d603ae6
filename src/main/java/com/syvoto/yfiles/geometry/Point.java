/*
 * Holds a mutable x/y coordinate pair that can be set, moved, normalised and cloned. Static
 * factories also return two forwarding IMutablePoint forms that hold no coordinates of their own.
 * One reads through one IPoint and writes through an IPointSetter. The other takes its x from one
 * point and its y from another, so writes change those underlying points.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.util.ICloneable;

/**
 * Mutable point class.
 *
 * @see PointD
 */
public class Point implements IMutablePoint, IMovable, ICloneable, Cloneable 
{

  /**
   * Utility method that uses {@link #Point(double, double)} internally.
   */
  public static final Point create(final double x, final double y) {
    return new Point(x, y);
  }

  /**
   * Creates a point from two orthogonal values.
   * The point is dynamic in that it reads and writes the <code>x-</code>coordinate of <code>first</code>, and
   * the <code>y-</code>coordinate of <code>second</code>.
   * Setting the x- or y-coordinate accordingly propagates the changes to the underlying points, only.
   * @param first The point to use for the <code>x-</code> coordinate.
   * @param second The point to use for the <code>y-</code> coordinate.
   */
  public static final IMutablePoint createOrthogonal(final IMutablePoint first, final IMutablePoint second) {
    // Only first's x and second's y are used. Example: first (1, 2) and second (3, 4) read as (1,
    // 4), and setY(9) changes second to (3, 9).
    return new OrthogonalPoint(first, second);
  }

  /**
   * Utility method that uses {@link #Point()} internally.
   */
  public static final Point create() {
    return new Point(0,0);
  }

  /**
   * Utility method that uses {@link #Point(double, double)} internally. It makes it easy to pass a read-only {@link IPoint} to a method
   * which expects an 'out' parameter of type Point.
   * @param p the {@link IPoint} to be converted to a {@code Point}.
   */
  public static final Point create(final IPoint p) {
    return new Point( p.getX(), p.getY());
  }

  /**
   * Creates a new Point instance that is initialized to <code>(0,0)</code>.
   * @see #Point(double, double)
   */
  public Point() {
    this(0, 0);
  }

  /**
   * Constructs a {@code Point} with the specified coordinates.
   * @param pt The PointD for initializing the {@code Point}
   * @see PointD#PointD(double, double)
   */
  public Point(PointD pt) {
    this(pt.x, pt.y);
  }

  /**
   * Constructs a {@code Point} with the specified coordinates.
   * @param x the x-coordinate of the point
   * @param y the y-coordinate of the point
   * @see PointD#PointD(double, double)
   */
  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * The x-Coordinate

   */
  @Override
  public final double getX() {
    return x;
  }

  @Override
  public final void setX(final double x) {
    this.x = x;
  }

  /**
   * The y-Coordinate

   */
  @Override
  public final double getY() {
      return y;
  }

  @Override
  public final void setY(final double y) {
    this.y = y;
  }

  /**
   * Normalizes this vector.
   * The resulting vector will have length <em>1</em> and the same slope.
   */
  public final void normalize() {
    // Computes the unit vector through an immutable PointD copy and then stores both coordinates
    // at once.
    final PointD p = new PointD(this).getNormalized();
    set(p.x, p.y);
  }

  public final IPoint createImmutableCopy() {
    return ImmutablePoint.create(this);
  }

  public final IPoint createImmutableView() {
    return ImmutablePoint.createView(this);
  }

  /**
   * Sets the X- and Y-coordinate of this instance.
   * @param x The X-coordinate of this instance.
   * @param y The Y-coordinate of this instance.
   * @see #getX() x-coordinate of the point
   * @see #getY() y-coordinate of the point
   */
  public final void set(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Sets the X- and Y-coordinate of this instance to the coordinates of the provided point.
   * @param pt The other point for setting the coordinates to.
   * @see #getX() x-coordinate of the point
   * @see #getY() y-coordinate of the point
   */
  public final void set(IPoint pt) {
    this.x = pt.getX();
    this.y = pt.getY();
  }

  /**
   * Sets the X- and Y-coordinate of this instance to the coordinates of the provided point.
   * @param pt The other point for setting the coordinates to.
   * @see #getX() x-coordinate of the point
   * @see #getY() y-coordinate of the point
   */
  public final void set(PointD pt) {
    this.x = pt.x;
    this.y = pt.y;
  }

  /**
   * Clones this Point instance.
   */
  @Override
  public final Point clone() {
    try {
      // The class implements Cloneable, so Object.clone copies both coordinates into a new
      // instance of the same runtime class. The catch exists only because the checked exception
      // must be handled.
      return (Point) super.clone();
    } catch (CloneNotSupportedException ignored) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Converts this point to a string.
   */
  @Override
  public String toString() {
    return "Point" + "[" + getX() + ", " + getY() + "]";
  }

  public final Point clonePoint() {
    return clone();
  }

  @Override
  public final boolean moveBy(final PointD delta)
  {
    x += delta.x;
    y += delta.y;
    // Reports whether the position changed, so a zero delta returns false.
    return delta.x != 0 || delta.y != 0;
  }

  /**
   * Creates a dynamic point implementation that forwards the getter to <code>point</code>
   * and setters to <code>setter</code>
   */
  public static final IMutablePoint createDynamic(IPoint point, IPointSetter setter) {
    return new DynamicPoint(point, setter);
  }

  @Override
  public PointD toPointD() {
    return com.syvoto.yfiles.system.PointExtensions.toPointD(this);
  }

  /**
   * Implementation of dynamic points
   */
    private static final class DynamicPoint implements IMutablePoint 
  {
    /**
     * Reads and writes may reach different objects, so a value written through setter is seen by
     * getX or getY only if point reflects it.
     */
    public DynamicPoint(IPoint point, IPointSetter setter) {
      this.point = point;
      this.setter = setter;
    }

    @Override
    public final double getX() {
      return point.getX();
    }

    @Override
    public final void setX(double x) {
      setter.setX(x);
    }

    @Override
    public final double getY() {
      return point.getY();
    }

    @Override
    public final void setY(double y) {
      setter.setY(y);
    }

    @Override
    public PointD toPointD() {
      return com.syvoto.yfiles.system.PointExtensions.toPointD(this);
    }

    private final IPointSetter setter;
    private final IPoint point;
  }

  /**
   * Implementation of orthogonal points
   */
  private static class OrthogonalPoint implements IMutablePoint
  {
    /**
     * Stores the two points themselves; nothing is copied, so the result stays live on both.
     */
    public OrthogonalPoint(IMutablePoint x, IMutablePoint y) {
      this.first = x;
      this.second = y;
    }

    @Override
    public final double getX() {
      return first.getX();
    }

    @Override
    public final void setX(double x) {
      first.setX(x);
    }

    @Override
    public final double getY() {
      return second.getY();
    }

    @Override
    public final void setY(double y) {
      second.setY(y);
    }

    @Override
    public PointD toPointD() {
      return com.syvoto.yfiles.system.PointExtensions.toPointD(this);
    }

    private final IMutablePoint first;
    private final IMutablePoint second;
  }

  /**
   * These two fields are the entire state that clone copies and that equality of position depends
   * on.
   */
  private double x;
  private double y;
}
