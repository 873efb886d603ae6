package com.syvoto.yfiles.system;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IPointSetter;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Helpers for points.
 */
public final class PointExtensions {
  private PointExtensions() {
  }

  /**
   * Returns the current location of the point as a value.
   */
  public static PointD toPointD(IPoint point) {
    return com.syvoto.yfiles.geometry.PointExtensions.toPointD(point);
  }

  /**
   * Moves the point to the location of another; x is set before y.
   */
  public static void set(IPointSetter point, IPoint location) {
    point.setX(location.getX());
    point.setY(location.getY());
  }
}
