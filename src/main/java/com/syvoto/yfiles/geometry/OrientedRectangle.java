/*
 * Models a rectangle that may be rotated, stored as a mutable anchor point, a mutable size and an
 * up vector (upX, upY). The anchor is the lower-left corner, and the up vector points from it
 * toward the top-left corner; the default (0, -1) gives an axis-parallel rectangle in y-down
 * coordinates. The anchor and size objects are final and are only ever written into, never
 * replaced, so any point or size handed to the two-object constructor stays linked to this
 * rectangle. Equality and hashing read all six values, and a nested immutable form shares the same
 * equality check, so mutable and immutable instances compare equal when their values match.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.StringExtensions;

/**
 * Mutable rectangle that can be freely oriented and thus provides a non-axis-parallel bounding box. Instances of this class can be passed to methods which need an <em>out</em> parameter
 * of type {@link IOrientedRectangle}. The
 * implementation of the <em>out</em> method will fill all components of the rectangle you provide.
 * @see IOrientedRectangle
 * @see OrientedRectangleExtensions
 */
public final class OrientedRectangle implements IMutablePoint, IMutableOrientedRectangle, ICloneable 
{

  /**
   * Goes through the IRectangle constructor, so the result is axis-parallel with its anchor at the
   * lower-left corner.
   */
  public static final OrientedRectangle convertFrom(final MutableRectangle r) {
    return new OrientedRectangle((IRectangle) r);
  }

  @Override
  public final OrientedRectangle clone() {
    // Builds new point and size objects from the current values, so that moving or resizing the
    // clone does not write into this rectangle's anchor and size objects.
    final OrientedRectangle orientedRectangle = new OrientedRectangle(new MutablePoint(getAnchor()),
                                                                new MutableSize(getSize()));
    orientedRectangle.setUpX(getUpX());
    orientedRectangle.setUpY(getUpY());
    return orientedRectangle;
  }

  /**
   * Creates an axis-parallel oriented rectangle with the bounds of the given rectangle.
   * @param rectangle the rectangle to copy the bounds from
   */
  public OrientedRectangle(final IRectangle rectangle) {
    // The anchor is the lower-left corner, so it takes the bottom edge y + height. Example: bounds
    // (10, 20, 30, 40) give anchor (10, 60), width 30, height 40 and up (0, -1).
    this(rectangle.getX(), rectangle.getY() + rectangle.getHeight(), rectangle.getWidth(), rectangle.getHeight(), 0.0, -1.0);
  }

  public OrientedRectangle(final IOrientedRectangle rect) {
    this(rect.getAnchorX(), rect.getAnchorY(), rect.getWidth(), rect.getHeight(), rect.getUpX(), rect.getUpY());
  }

  /**
   * Keeps the given objects themselves, so later changes made through them move or resize this
   * rectangle. The up vector keeps its field defaults (0, -1).
   */
  public OrientedRectangle(IMutablePoint ip, IMutableSize iz) {
    anchor = ip;
    size = iz;
  }

  public OrientedRectangle() {
    // Width and height of -1 make the new rectangle empty according to isEmpty.
    this(0.0, 0.0, -1.0, -1.0, 0.0, -1.0);
  }

  public OrientedRectangle(double x, double y, double width, double height) {
    this(x, y, width, height, 0.0, -1.0);
  }

  public OrientedRectangle(double x, double y, double width, double height, double upX, double upY) {
    // Delegating first runs the field initialisers, and the two assignments below then replace the
    // default up vector.
    this(new MutablePoint(x, y), new MutableSize(width, height));
    this.upX = upX;
    this.upY = upY;
  }

  /**
   * Whether the width or the height of this rectangle is negative.
   */
  public final boolean isEmpty() {
    return size.getWidth() < 0.0 || size.getHeight() < 0.0;
  }

  public final IPoint getAnchor() {
    // Returns the stored anchor object itself, so values read from it later follow every move of
    // this rectangle.
    return anchor;
  }

  public final void setAnchor(IPoint value) {
    // Writes into the existing anchor rather than replacing it, so any object that shares this
    // anchor sees the new position.
    anchor.setX(value.getX());
    anchor.setY(value.getY());
  }

  public final ISize getSize() {
    return size;
  }

  public final void setSize(ISize value) {
    // Like setAnchor, this writes into the shared size object instead of replacing it.
    size.setWidth(value.getWidth());
    size.setHeight(value.getHeight());
  }

  /*
   * Width of rectangle.
   * @see #getHeight()
   */
  @Override
  public final double getWidth() {
    return size.getWidth();
  }

  @Override
  public final void setWidth(final double width) {
    size.setWidth(width);
  }

  /**
   * Height of rectangle.
   * @see #getWidth()
   */
  @Override
  public final double getHeight() {
    return size.getHeight();
  }

  @Override
  public final void setHeight(final double height) {
    size.setHeight(height);
  }

  /**
   * Effectively an alias for {@link #getAnchorX()}
   * @see #getAnchorX()
   */
  @Override
  public final double getX() {
    return anchor.getX();
  }

  @Override
  public final void setX(double x) {
    anchor.setX(x);
  }


  /**
   * Effectively an alias for {@link #getAnchorY()}
   * @see #getAnchorY()
   */
  @Override
  public final double getY() {
    return anchor.getY();
  }

  @Override
  public final void setY(double y) {
    anchor.setY(y);
  }

  /**
   * The anchors x-coordinate
   */
  @Override
  public final double getAnchorX() {
    return anchor.getX();
  }

  @Override
  public final void setAnchorX(double x) {
    anchor.setX(x);
  }

  /**
   * The anchors y-coordinate
   */
  @Override
  public final double getAnchorY() {
    return anchor.getY();
  }

  @Override
  public final void setAnchorY(double y) {
    anchor.setY(y);
  }

  /**
   * Sets the direction of the rectangle's up vector.
   * @param ux The up vector's x-coordinate.
   * @param uy The up vector's y-coordinate.
   */
  @Override
  public final void setUpVector(double ux, double uy) {
    // The vector is stored as given and is not normalised. The containment and corner helpers in
    // OrientedRectangleExtensions treat it as unit length.
    upX = ux;
    upY = uy;
  }

  /**
   * The rectangle's up vector's x-coordinate
   */
  @Override
  public final double getUpX() {
    return upX;
  }

  public final void setUpX(double ux) {
    upX = ux;
  }

  /**
   * The rectangle's up vector's y-coordinate
   */
  @Override
  public final double getUpY() {
    return upY;
  }

  public final void setUpY(double uy) {
    upY = uy;
  }

  /**
   * The rotation angle of this rectangle in counter-clockwise direction.
   * The rectangle is axis-parallel (anchor = lower-left) if angle is 0
   */
  public final double getAngle() {
    // Inverse of setAngle. Up (0, -1) gives atan2(0, 1) = 0, and up (-1, 0) gives atan2(1, 0) =
    // π/2.
    return Math.atan2(-upX, -upY);
  }

  public final void setAngle(double angle) {
    // Always yields a unit vector. Angle π/2 gives upX = -1 and upY = -cos(π/2), which is a tiny
    // nonzero value rather than exactly 0.
    upX = -Math.sin(angle);
    upY = -Math.cos(angle);
  }

  /**
   * Moves the rectangle by a PointD.
   * @param delta PointD (delta x for rectangle, delta y for rectangle)
   */
  public final void moveBy(PointD delta) {
    anchor.setX(anchor.getX() + delta.x);
    anchor.setY(anchor.getY() + delta.y);
  }

  /**
   * Sets the bounds of this {@link OrientedRectangle} instance to the given {@link IOrientedRectangle}.
   * @param value The {@link IOrientedRectangle} to copy the bounds from.
   */
  public final void reshape(IOrientedRectangle value) {
    // Copies all six values into the existing anchor, size and up fields, so objects shared
    // through the two-object constructor are updated in place.
    anchor.setX(value.getAnchorX());
    anchor.setY(value.getAnchorY());

    size.setWidth(value.getWidth());
    size.setHeight(value.getHeight());

    upX = value.getUpX();
    upY = value.getUpY();
  }

  /**
   * Creates an empty {@link IOrientedRectangle} with negative width and height.
   * @return An empty <code>{@link IOrientedRectangle}</code>.
   */
  static final IOrientedRectangle createEmpty() {
    // Same values as the default constructor, but no setter can change them afterwards.
    return new ImmutableOrientedRectangle(0.0, 0.0, -1.0, -1.0, 0.0, -1.0);
  }

  /**
   * Creates an {@link IOrientedRectangle} with the given values.
   * @param anchorX The x-coordinate of the {@link IOrientedRectangle#getAnchorX() anchor}.
   * @param anchorY The y-coordinate of the {@link IOrientedRectangle#getAnchorY() anchor}.
   * @param width The {@link IOrientedRectangle#getWidth() width}.
   * @param height The {@link IOrientedRectangle#getHeight() height}.
   * @param upX The x-coordinate of the {@link IOrientedRectangle#getUpX() up-vector}.
   * @param upY The y-coordinate of the {@link IOrientedRectangle#getUpY() up-vector}.
   */
  public static final IOrientedRectangle createImmutable(double anchorX, double anchorY, double width, double height, double upX, double upY) {
    return new ImmutableOrientedRectangle(anchorX, anchorY, width, height, upX, upY);
  }

  /**
   * Immutable {@link IOrientedRectangle} used by {@link OrientedRectangle#createEmpty()} and
   * {@link OrientedRectangle#createImmutable(double, double, double, double, double, double)}.
   */
    private static final class ImmutableOrientedRectangle implements IOrientedRectangle, ICloneable 
  {
    /**
     * All six values are fixed at construction, which lets clone return this instance.
     */
    private final double upX;
    private final double upY;
    private final double width;
    private final double height;
    private final double anchorX;
    private final double anchorY;

    public ImmutableOrientedRectangle(double anchorX, double anchorY, double width, double height, double upX, double upY) {
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.width = width;
      this.height = height;
      this.upX = upX;
      this.upY = upY;
    }

    @Override
    public final double getAnchorX() {
      return anchorX;
    }

    @Override
    public final double getAnchorY() {
      return anchorY;
    }

    @Override
    public final double getUpX() {
      return upX;
    }

    @Override
    public final double getUpY() {
      return upY;
    }

    @Override
    public final double getWidth() {
      return width;
    }

    @Override
    public final double getHeight() {
      return height;
    }

    @Override
    public final ImmutableOrientedRectangle clone() {
      // There is no state to protect, so the same instance serves as its own clone.
      return this;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Uses the same test as the mutable class, so equality holds in both directions between the
      // two kinds.
      return (obj instanceof OrientedRectangle || obj instanceof ImmutableOrientedRectangle) &&
             rectanglesEqual(this, (IOrientedRectangle) obj);
    }

    @Override
    public int hashCode() {
      // Mixes the six values in the same order as the mutable hashCode, so equal mutable and
      // immutable instances produce the same hash.
      int hash = NumberExtensions.hashCode(upX);
      hash = hash * 397 ^ NumberExtensions.hashCode(upY);
      hash = hash * 397 ^ NumberExtensions.hashCode(width);
      hash = hash * 397 ^ NumberExtensions.hashCode(height);
      hash = hash * 397 ^ NumberExtensions.hashCode(anchorX);
      hash = hash * 397 ^ NumberExtensions.hashCode(anchorY);
      return hash;
    }

  }

  /**
   * Compares up vector, then size, then anchor, and stops at the first difference. Double.compare
   * treats NaN as equal to NaN and 0.0 as different from -0.0.
   */
  private static boolean rectanglesEqual(final IOrientedRectangle thisRect, final IOrientedRectangle other) {
    if (Double.compare(thisRect.getUpX(), other.getUpX()) != 0) {
      return false;
    }
    if (Double.compare(thisRect.getUpY(), other.getUpY()) != 0) {
      return false;
    }

    if (Double.compare(thisRect.getWidth(), other.getWidth()) != 0) {
      return false;
    }
    if (Double.compare(thisRect.getHeight(), other.getHeight()) != 0) {
      return false;
    }

    if (Double.compare(thisRect.getAnchorX(), other.getAnchorX()) != 0) {
      return false;
    }
    if (Double.compare(thisRect.getAnchorY(), other.getAnchorY()) != 0) {
      return false;
    }
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Accepts any object of either class; other IOrientedRectangle implementations are never
    // equal, even when their values match.
    return (obj instanceof OrientedRectangle || obj instanceof ImmutableOrientedRectangle) &&
           rectanglesEqual(this, (IOrientedRectangle) obj);
  }

  @Override
  public int hashCode() {
    // The hash is built from current values, so it changes whenever the rectangle is moved,
    // resized or rotated.
    int hash = NumberExtensions.hashCode(upX);
    hash = hash * 397 ^ NumberExtensions.hashCode(upY);
    hash = hash * 397 ^ NumberExtensions.hashCode(getWidth());
    hash = hash * 397 ^ NumberExtensions.hashCode(getHeight());
    hash = hash * 397 ^ NumberExtensions.hashCode(getAnchorX());
    hash = hash * 397 ^ NumberExtensions.hashCode(getAnchorY());
    return hash;
  }

  @Override
  public String toString() {
    // Placeholders {0} to {5} are filled in the order anchor, size, up vector.
    return StringExtensions.format("OrientedRectangle [AnchorX: {0}, AnchorY: {1}, Width: {2}, Height: {3}, UpX: {4}, UpY: {5}]", Double.valueOf(getAnchorX()), Double.valueOf(getAnchorY()), Double.valueOf(getWidth()), Double.valueOf(getHeight()), Double.valueOf(getUpX()), Double.valueOf(getUpY()));
  }

  private final IMutablePoint anchor;
  /**
   * Fixed for the instance's lifetime; size changes go into this object.
   */
  private final IMutableSize size;
  private double upX;
  /**
   * Defaults to (0, -1), the axis-parallel orientation, for instances built from the two-object
   * constructor.
   */
  private double upY = -1.0;

  /**
   * Creates an empty oriented rectangle, see {@link #OrientedRectangle()}.
   */
  public static final OrientedRectangle create() {
    return new OrientedRectangle();
  }

  /**
   * Creates an axis-parallel oriented rectangle, see
   * {@link #OrientedRectangle(double, double, double, double)}.
   */
  public static final OrientedRectangle create(double x, double y, double width, double height) {
    return new OrientedRectangle(x, y, width, height);
  }

  /**
   * Creates a copy of the given oriented rectangle, see {@link #OrientedRectangle(IOrientedRectangle)}.
   */
  public static final OrientedRectangle create(IOrientedRectangle rect) {
    return new OrientedRectangle(rect);
  }

  /**
   * Sets anchor, size and up vector of this rectangle to those of the given rectangle.
   * @param rect the rectangle to copy the values from
   * @see #reshape(IOrientedRectangle)
   */
  public final void set(IOrientedRectangle rect) {
    reshape(rect);
  }
}
