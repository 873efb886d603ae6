package com.syvoto.yfiles.system;

import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.ISize;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Helpers for oriented rectangles.
 */
public final class OrientedRectangleExtensions {
  private OrientedRectangleExtensions() {
  }

  /**
   * Returns whether the rectangle contains the point, with the given tolerance.
   */
  public static boolean contains(IOrientedRectangle rect, PointD point, double tolerance) {
    return com.syvoto.yfiles.geometry.OrientedRectangleExtensions.contains(rect, point, tolerance);
  }

  public static PointD getAnchorLocation(IOrientedRectangle rect) {
    return new PointD(rect.getAnchorX(), rect.getAnchorY());
  }

  /**
   * Returns the smallest paraxial rectangle that contains the rectangle.
   */
  public static RectD getBounds(IOrientedRectangle rect) {
    return com.syvoto.yfiles.geometry.OrientedRectangleExtensions.getBounds(rect);
  }

  public static PointD getCenter(IOrientedRectangle rect) {
    return com.syvoto.yfiles.geometry.OrientedRectangleExtensions.getCenter(rect);
  }

  /**
   * Returns the up vector of the rectangle.
   */
  public static PointD getUp(IOrientedRectangle rect) {
    return new PointD(rect.getUpX(), rect.getUpY());
  }

  public static void setAnchor(IMutableOrientedRectangle rect, PointD anchor) {
    rect.setAnchorX(anchor.x);
    rect.setAnchorY(anchor.y);
  }

  /**
   * Moves the rectangle so that its center lies at the given point, keeping its size and orientation.
   */
  public static void setCenter(IMutableOrientedRectangle rect, PointD center) {
    com.syvoto.yfiles.geometry.OrientedRectangleExtensions.setCenter(rect, center);
  }

  /**
   * Gives the rectangle the given size, keeping its anchor and orientation.
   */
  public static void setSize(IMutableOrientedRectangle rect, ISize size) {
    rect.setWidth(size.getWidth());
    rect.setHeight(size.getHeight());
  }

  public static void setUpVector(IMutableOrientedRectangle rect, PointD up) {
    rect.setUpVector(up.x, up.y);
  }
}
