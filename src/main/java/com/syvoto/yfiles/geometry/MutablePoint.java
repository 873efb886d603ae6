package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;

/**
 * A point whose coordinates can be changed.
 * @see PointD
 */
public class MutablePoint implements IMutablePoint, IPointSetter, ICloneable {
  private double x;
  private double y;

  /**
   * Creates a new instance at <code>(0,0)</code>.
   */
  public MutablePoint() {
    this(0, 0);
  }

  /**
   * Creates a new instance at the given coordinates.
   * @param x the x coordinate
   * @param y the y coordinate
   */
  public MutablePoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Creates a new instance at the coordinates of the given point.
   * @param point the point to copy the coordinates from
   */
  public MutablePoint(IPoint point) {
    this(point.getX(), point.getY());
  }

  public final double getX() {
    return x;
  }

  public final void setX(double x) {
    this.x = x;
  }

  public final double getY() {
    return y;
  }

  public final void setY(double y) {
    this.y = y;
  }

  /**
   * Sets both coordinates.
   * @param x the new x coordinate
   * @param y the new y coordinate
   */
  public final void relocate(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Sets both coordinates to those of the given point.
   * @param location the new location
   */
  public final void relocate(PointD location) {
    this.x = location.x;
    this.y = location.y;
  }

  /**
   * Moves this point by the given offset.
   * @param delta the offset
   */
  public final void moveBy(PointD delta) {
    this.x += delta.x;
    this.y += delta.y;
  }

  @Override
  public MutablePoint clone() {
    return new MutablePoint(x, y);
  }

  @Override
  public String toString() {
    return "MutablePoint[" + x + ", " + y + "]";
  }
}
