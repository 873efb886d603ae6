/*
 * Static helpers that work only through the IPoint and IMutablePoint interfaces. The relocate
 * overloads write X and then Y with two separate setter calls, so the change is not atomic.
 * Between those calls the point briefly holds the new X with the old Y.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.Internal;

/**
 * Common extension methods for {@link IPoint} and {@link IMutablePoint}.
 */
@Deprecated
@Internal
public final class PointExtensions {
  private PointExtensions() {
  }

  /**
   * Moves the point to another location.
   * @param self The point to move.
   * @param location The new location.
   */
  public static final void relocate(IMutablePoint self, PointD location) {
    // X is set before Y. An implementation that reacts to each setter call sees the intermediate
    // position.
    self.setX(location.x);
    self.setY(location.y);
  }

  /**
   * Sets the points coordinates to the given values.
   * @param self The point to move.
   * @param x The new x coordinate.
   * @param y The new y coordinate.
   */
  public static final void relocate(IMutablePoint self, double x, double y) {
    self.setX(x);
    self.setY(y);
  }

  /**
   * Sets the points coordinates to the coordinates of another point.
   * @param self The point to move.
   * @param source The point to copy the coordinates from.
   */
  public static final void relocate(IMutablePoint self, IPoint source) {
    self.setX(source.getX());
    self.setY(source.getY());
  }

  /**
   * Converts a point to a new PointD with the same coordinates.
   */
  public static final PointD toPointD(IPoint self) {
    // Always allocates a new PointD, even when self already is one, whereas PointD.toPointD
    // returns the same instance.
    return new PointD(self.getX(), self.getY());
  }

  /**
   * Calculates a distance from this point to another point.
   * @param other The other point.
   * @return The distance between this points coordinates and the given points coordinates.
   */
  public static final double distanceTo(IPoint self, IPoint other) {
    // Uses the same formula as PointD.distanceTo, but reads coordinates through the interface
    // getters so any IPoint works. Both arguments must be non-null.
    double tmx = self.getX() - other.getX();
    double tmy = self.getY() - other.getY();
    return Math.sqrt(tmx * tmx + tmy * tmy);
  }
}
