/*
 * A mutable axis-aligned rectangle that keeps its state in a mutable point for the x/y corner and
 * a mutable size, and reads and writes every coordinate through those two objects. The constructor
 * taking a point and a size stores them as given, so anyone else holding those objects sees and
 * causes changes. A negative width or height marks the rectangle as empty, and create() starts
 * empty so add or reshape can later turn it into a regular rectangle. The center and the
 * conversions go to extension helpers, and the oriented view is fixed with an anchor at the
 * x/y+height corner and up vector (0, -1).
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.util.ICloneable;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

public final class Rectangle implements IMutableRectangle, IMovable, IOrientedRectangle, ICloneable {
  private final IMutablePoint position;
  private final IMutableSize size;

  public static final Rectangle create(double x, double y, double width, double height) {
    return new Rectangle(x, y, width, height);
  }

  public static final Rectangle create(IMutablePoint location, IMutableSize size) {
    return new Rectangle(location, size);
  }

  /**
   * The size comes from Size.create(IPoint, IMutablePoint), which computes width and height live
   * from the second point minus location. The same location object becomes this position, so
   * moving the position (setX, moveBy) changes the size while the second corner stays put.
   * Example: location (0,0), second point (10,5), then setX(4) gives width 6.
   */
  public static final Rectangle create(IMutablePoint location, IMutablePoint size) {
    return new Rectangle(location, Size.create(location, size));
  }

  /**
   * Creates a new instance with negative size.
   * It is empty, but can be updated using either {@link #reshape} methods or {@link #add} and becomes
   * a regular rectangle.
   *
   * @return a new instance of Rectangle with negative size.
   */
  public static final Rectangle create() {
    return create(0, 0, -1, -1);
  }

  public static final Rectangle create(IRectangle sourceRect) {
      return create(sourceRect.getX(), sourceRect.getY(), sourceRect.getWidth(), sourceRect.getHeight());
  }

  /**
   * Stores both references without copying, so this rectangle shares state with every other holder
   * of them.
   */
  public Rectangle(IMutablePoint location, IMutableSize size) {
    this.position = location;
    this.size = size;
  }

  public Rectangle(double x, double y, double width, double height) {
    this.position = Point.create(x, y);
    this.size = Size.create(width, height);
  }

  public Rectangle(PointD location, SizeD size) {
    this(location.x, location.y, size.width, size.height);
  }

  public Rectangle() {
    this(0, 0, -1, -1);
  }

  public Rectangle(IRectangle sourceRect) {
    this(sourceRect.getX(), sourceRect.getY(), sourceRect.getWidth(), sourceRect.getHeight());
  }

  public Rectangle(RectD rect) {
    this(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * Only the sign matters: zero width or height still counts as non-empty, as with a rectangle
   * grown from a single point.
   */
  public final boolean isEmpty() {
    return size.getWidth() < 0 ||
        size.getHeight() < 0;
  }
  
  /**
   * The size goes through Size.create(ISize), which builds a new Size from the current width and
   * height, so resizing the clone leaves this instance unchanged.
   */
  public final Rectangle clone() {
    return new Rectangle(Point.create(getPosition()), Size.create(getSize()));
  }

  public String toString() {
    return "Rectangle[" + getX() + ", " + getY() + ", " + getWidth() + ", " + getHeight() + "]";
  }

  public final IPoint getPosition() {
    return this.position;
  }

  /**
   * Copies the coordinates into the existing point instead of replacing it, because the field is
   * final and may be shared.
   */
  public final void setPosition(IPoint value) {
    this.position.setX(value.getX());
    this.position.setY(value.getY());
  }

  public final ISize getSize() {
    return this.size;
  }

  public final void setSize(ISize value) {
    this.size.setWidth(value.getWidth());
    this.size.setHeight(value.getHeight());
  }

  public final void reshape(double x, double y, double width, double height) {
    this.position.setX(x);
    this.position.setY(y);
    this.size.setWidth(width);
    this.size.setHeight(height);
  }

  public final void reshape(IRectangle rect) {
    this.reshape(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  public final void reshape(Rectangle rect) {
    this.reshape(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  public final double getWidth() {
    return this.size.getWidth();
  }

  public final void setWidth(double value) {
    this.size.setWidth(value);
  }

  public final double getHeight() {
    return this.size.getHeight();
  }

  public final void setHeight(double value) {
      this.size.setHeight(value);
  }

  public final double getX() {
    return this.position.getX();
  }

  public final void setX(double value) {
    this.position.setX(value);
  }

  public final double getY() {
    return this.position.getY();
  }

  public final void setY(double value) {
    this.position.setY(value);
  }

  /**
   * No clamping: width -1 gives x - 1, unlike RectangleExtensions.getMaxX, which returns x for a
   * non-positive width.
   */
  public final double getX2() {
    return this.position.getX() + this.size.getWidth();
  }

  /**
   * Keeps x and changes only the width, e.g. x 10 and value 30 give width 20; a value below x
   * makes the width negative and the rectangle empty.
   */
  public final void setX2(double value) {
    this.size.setWidth(value - this.position.getX());
  }

  public final double getY2() {
    return this.position.getY() + this.size.getHeight();
  }

  public final void setY2(double value) {
    this.size.setHeight(value - this.position.getY());
  }

  public final double getAnchorX() {
    return this.position.getX();
  }

  /**
   * With the up vector (0, -1), an anchor at the x/y+height corner describes this rectangle as an
   * unrotated oriented rectangle whose up side points toward smaller y.
   */
  public final double getAnchorY() {
    return this.position.getY() + this.size.getHeight();
  }

  public final double getUpX() {
    return 0;
  }

  public final double getUpY() {
    return -1;
  }

  /**
   * The position is written even for a zero offset, but the result is true only when either
   * component is non-zero, so callers can tell whether anything moved.
   */
  public final boolean moveBy(PointD offset) {
    this.position.setX(this.position.getX() + offset.x);
    this.position.setY(this.position.getY() + offset.y);
    return offset.x != 0 || offset.y != 0;
  }

  public final void set(IRectangle rect) {
    this.reshape(rect);
  }

  public final void add(IRectangle rect) {
    com.syvoto.yfiles.system.RectangleExtensions.add(this, rect);
  }

  /**
   * Works on any IRectangle and does not check for emptiness, e.g. x 0 and width -1 give -0.5.
   */
  public static final double getCenterX(IRectangle rect) {
    return rect.getX() + rect.getWidth() * 0.5;
  }

  public static final double getCenterY(IRectangle rect) {
    return rect.getY() + rect.getHeight() * 0.5;
  }

  public PointD getCenter() {
    return com.syvoto.yfiles.system.OrientedRectangleExtensions.getCenter(this);
  }

  public YOrientedRectangle toOrientedRectangle() {
    return GeomExtensions.toOrientedRectangle(this);
  }

  public RectD toRectD() {
    return com.syvoto.yfiles.system.RectangleExtensions.toRectD(this);
  }

  public SizeD toSizeD() {
    return com.syvoto.yfiles.system.SizeExtensions.toSizeD(this);
  }

  public PointD toPointD() {
    return com.syvoto.yfiles.system.PointExtensions.toPointD(this);
  }
}
