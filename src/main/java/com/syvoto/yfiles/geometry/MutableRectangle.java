package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.NumberExtensions;

/**
 An implementation of the mutable rectangle interface.

 This implementation employs the type <code>double</code> for its bounds.
 Width and height values that are smaller than zero indicate an empty rectangle.

 @see IMutableRectangle
 */
public final class MutableRectangle
    implements IMutableRectangle, IOrientedRectangle, ICloneable
{
  /**
   * The constructor keeps the given point and size objects, so changes made through them show in
   * this rectangle and the reverse. Setters write into these instances and never replace them.
   */
  private final IMutablePoint location;
  private final IMutableSize size;

  /**
   Initializes a new instance of <code>MutableRectangle</code> using the specified location and size.

   @param location the initial location
   @param size the initial size
   */
  public MutableRectangle(final IMutablePoint location, final IMutableSize size) {
    this.location = location;
    this.size = size;
  }

  /**
   Initializes a new instance of <code>MutableRectangle</code> using specified values for its bounds.

   @param x the initial x-coordinate
   @param y the initial y-coordinate
   @param width the initial width
   @param height the initial height
   @see #isEmpty
   */
  public MutableRectangle(final double x, final double y, final double width, final double height) {
    this(new MutablePoint(x, y), new MutableSize(width, height));
  }

  /**
   Initializes a new instance of <code>MutableRectangle</code> using the specified location and size.

   @param location the initial location
   @param size the initial size
   */
  public MutableRectangle(final PointD location, final SizeD size) {
    this(location.x, location.y, size.width, size.height);
  }

  /**
   Initializes a new instance of <code>MutableRectangle</code> from defaults for all bounds.

   <code>new MutableRectangle()</code> is equivalent to <code>new MutableRectangle(0, 0, -1, -1)</code>.

   @see #setLocation(IPoint)
   @see #setSize(ISize)
   */
  public MutableRectangle() {
    // Width and height of -1 make the new rectangle empty.
    this(0, 0, -1, -1);
  }

  /**
   Initializes a new instance of <code>MutableRectangle</code> using the specified existing <code>IRectangle</code>
   as a template for its bounds.

   @param rectangle the rectangle type whose bounds are being applied to this rectangle
   */
  public MutableRectangle(final IRectangle rectangle) {
    this(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
  }

  /**
   Gets a value indicating whether this rectangle is empty.

   A rectangle with a negative width or height is considered empty. A rectangle
   with a width and height of 0 is not empty.
   */
  public final boolean isEmpty() {
    // Zero is not empty, so a rectangle collapsed to a point still counts. A NaN width or height
    // fails both comparisons and is not reported as empty.
    return size.getWidth() < 0 || size.getHeight() < 0;
  }

  /**
   Create a copy of this rectangle.

   @return A copy of this <code>MutableRectangle</code> instance.
   */
  public final MutableRectangle clone() {
    // Fresh point and size instances, so the copy shares no backing objects with this rectangle.
    return new MutableRectangle(new MutablePoint(this.getLocation()), new MutableSize(this.getSize()));
  }

  public String toString() {
    return "Rectangle[" + this.getX() + ", " + this.getY() + ", " + this.getWidth() + ", " + this.getHeight() + "]";
  }

  /**
   Provides access to this rectangle's location.

   @see #setLocation(IPoint)
   @see #getSize()
   */
  public final IPoint getLocation() {
    // Returns the backing point itself, not a snapshot, so later moves of this rectangle are
    // visible through it.
    return this.location;
  }

  /**
   Sets the location to the specified value.

   @param value the new location
   */
  public final void setLocation(final IPoint value) {
    // Copies the coordinates into the existing point; the given value itself is not kept.
    this.location.setX(value.getX());
    this.location.setY(value.getY());
  }

  /**
   Provides access to this rectangle's size.

   @see #setSize(ISize)
   @see #getLocation()
   */
  public final ISize getSize() {
    return this.size;
  }

  /**
   Sets the size to the specified value.

   @param value the new size
   */
  public final void setSize(final ISize value) {
    this.size.setWidth(value.getWidth());
    this.size.setHeight(value.getHeight());
  }

  /**
   Gets the width of this rectangle.

   @see #getHeight()
   */
  public final double getWidth() {
    return this.size.getWidth();
  }

  /**
   Sets the width of this rectangle.

   @param value the new width
   @see #getWidth()
   */
  public final void setWidth(final double value) {
    this.size.setWidth(value);
  }

  /**
   Gets the height of this rectangle.

   @see #getWidth()
   */
  public final double getHeight() {
    return this.size.getHeight();
  }

  /**
   Sets the height of this rectangle.

   @param value the new height
   @see #getHeight()
   */
  public final void setHeight(final double value) {
    this.size.setHeight(value);
  }

  /**
   Returns the x-coordinate of this rectangle.

   @see #getY()
   */
  public final double getX() {
    return this.location.getX();
  }

  /**
   Sets the x-coordinate of this rectangle.

   @param value the new x-coordinate
   @see #getX()
   */
  public final void setX(final double value) {
    this.location.setX(value);
  }

  /**
   Returns the y-coordinate of this rectangle.

   @see #getX()
   */
  public final double getY() {
    return this.location.getY();
  }

  /**
   Sets the y-coordinate of this rectangle.

   @param value the new y-coordinate
   @see #getY()
   */
  public final void setY(final double value) {
    this.location.setY(value);
  }

  /**
   Returns the right side coordinate of this rectangle.

   @see #getY2()
   */
  public final double getX2() {
    return this.location.getX() + this.size.getWidth();
  }

  /**
   Sets the right edge coordinate of this rectangle.

   This method changes the width of this rectangle.

   @param value the new right edge coordinate
   @see #getX2()
   @see #setWidth(double)
   */
  public final void setX2(final double value) {
    // Keeps x and changes the width. A value left of x yields a negative width and so an empty
    // rectangle: x = 10 and value 5 give width -5.
    this.size.setWidth(value - this.location.getX());
  }

  /**
   Returns the bottom y-coordinate of this rectangle, that is <code>y + height</code>.

   @see #getX2()
   */
  public final double getY2() {
    return this.location.getY() + this.size.getHeight();
  }

  /**
   Sets the bottom edge coordinate of this rectangle.

   This method changes the height of this rectangle.

   @param value the new bottom edge coordinate
   @see #getY2()
   @see #setHeight(double)
   */
  public final void setY2(final double value) {
    // Keeps y and changes the height. A value above y yields a negative height and so an empty
    // rectangle.
    this.size.setHeight(value - this.location.getY());
  }


  /**
   Gets the x-coordinate of this rectangle's anchor.

   This is the x-coordinate of the rectangle's left edge.

   @see IOrientedRectangle#getAnchorX()
   @see #getLocation()
   */
  public final double getAnchorX() {
    return this.location.getX();
  }

  /**
   Sets the x-coordinate of this rectangle's anchor.

   @param value The new x-coordinate.
   @see #getAnchorX()
   */
  public final void setAnchorX(final double value) {
    this.location.setX(value);
  }

  /**
   Gets the y-coordinate of this rectangle's anchor.

   This is the y-coordinate of the rectangle's bottom edge.

   @see IOrientedRectangle#getAnchorY()
   @see #getLocation()
   */
  public final double getAnchorY() {
    // The anchor is the bottom-left corner at y + height, and the up vector (0, -1) points from it
    // toward y.
    return this.location.getY() + this.size.getHeight();
  }

  /**
   Sets the y-coordinate of this rectangle's anchor.

   @param value The new y-coordinate.
   @see #getAnchorY()
   */
  public final void setAnchorY(final double value) {
    // Keeps the height and moves the rectangle. Height 20 and value 100 give y = 80.
    this.location.setY(value - this.size.getHeight());
  }

  /**
   Returns the x-coordinate of this rectangle's <i>up</i> vector.

   @see #getUpY()
   */
  public final double getUpX() {
    return 0;
  }

  /**
   Returns the y-coordinate of this rectangle's <i>up</i> vector.

   @see #getUpX()
   */
  public final double getUpY() {
    // Fixed, since this rectangle never rotates. Up points toward smaller y.
    return -1;
  }

  /**
   Shift the rectangle by a given vector.

   @param delta A vector to shift the rectangle, given as a PointD object.
   */
  public final void moveBy(final PointD delta) {
    // Only the location moves; width and height stay.
    this.location.setX(this.location.getX() + delta.x);
    this.location.setY(this.location.getY() + delta.y);
  }

  public boolean equals(final Object o)
  {
    if (this == o) return true;
    // The class is final, so the class check rejects only null and other types.
    if (o == null || getClass() != o.getClass()) return false;

    return sameBounds( (MutableRectangle) o );
  }

  private boolean sameBounds(MutableRectangle that)
  {
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    if (Double.compare(getX(), that.getX()) != 0) return false;
    if (Double.compare(getY(), that.getY()) != 0) return false;
    if (Double.compare(getWidth(), that.getWidth()) != 0) return false;
    if (Double.compare(getHeight(), that.getHeight()) != 0) return false;
    return true;
  }

  public int hashCode() {
    // Derived from the mutable bounds, so the hash changes whenever the rectangle moves or
    // resizes. A rectangle used as a hash key must not change while it is stored.
    return hashOf(location.getX(), location.getY(), size.getWidth(), size.getHeight());
  }

  /**
   Checks whether this rectangle is equal to specified <code>other</code> rectangle.

   @param other the rectangle to compare with
   @return <code>true</code> if the other rectangle is the same as this one
   @see #sameBounds
   */
  public final boolean equals(final MutableRectangle other) {
    // Null gives false, and the same reference returns true before any bounds are compared.
    return this == other || null != other && this.sameBounds(other);
  }

  static final int hashOf(final double x, final double y, final double width, final double height) {
    int hashCode = NumberExtensions.hashCode(x);
    // Combines the bounds in x, y, width, height order by multiplying by 397 and xor-ing, so
    // swapping two values usually changes the hash.
    hashCode = (hashCode * 397) ^ NumberExtensions.hashCode(y);
    hashCode = (hashCode * 397) ^ NumberExtensions.hashCode(width);
    hashCode = (hashCode * 397) ^ NumberExtensions.hashCode(height);
    return hashCode;
  }

  @Override
  public SizeD toSizeD() {
    return RectangleExtensions.toSizeD(this);
  }

  @Override
  public PointD getCenter() {
    return IMutableRectangle.super.getCenter();
  }
}
