package com.syvoto.yfiles.system;

import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.input.HandlePositions;

/**
 * Helpers for rectangles. A rectangle with a negative width or height is empty.
 */
public final class RectangleExtensions {
  private RectangleExtensions() {
  }

  /**
   * Returns the current bounds of the rectangle as a value.
   */
  public static RectD toRectD(IRectangle rect) {
    return com.syvoto.yfiles.geometry.RectangleExtensions.toRectD(rect);
  }

  public static PointD getTopLeft(IRectangle rect) {
    return new PointD(rect.getX(), rect.getY());
  }

  public static PointD getBottomRight(IRectangle rect) {
    return new PointD(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());
  }

  public static PointD getCenter(IRectangle rect) {
    return new PointD(rect.getX() + rect.getWidth() * 0.5, rect.getY() + rect.getHeight() * 0.5);
  }

  public static SizeD getSize(IRectangle rect) {
    return new SizeD(rect.getWidth(), rect.getHeight());
  }

  /**
   * Returns whether the rectangle has a negative width or height.
   */
  public static boolean isEmpty(IRectangle rect) {
    return com.syvoto.yfiles.geometry.RectangleExtensions.isEmpty(rect);
  }

  /**
   * Enlarges the rectangle so that it also covers the other one.
   */
  public static void add(IMutableRectangle rect, IRectangle other) {
    com.syvoto.yfiles.geometry.RectangleExtensions.add(rect, other);
  }

  /**
   * Changes the size of the rectangle, keeping its top left corner.
   */
  public static void resize(IMutableRectangle rect, SizeD size) {
    com.syvoto.yfiles.geometry.RectangleExtensions.resize(rect, size);
  }

  /**
   * Gives the reshapeable the bounds of the rectangle.
   */
  public static void reshape(IReshapeable reshapeable, IRectangle bounds) {
    reshapeable.reshape(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Returns a point that always stands at the given handle position of the rectangle, also after the
   * rectangle changed.
   */
  public static IPoint getDynamicPoint(final IRectangle rect, final HandlePositions position) {
    return new IPoint() {
      @Override
      public double getX() {
        if (position.contains(HandlePositions.NORTH_WEST.or(HandlePositions.WEST).or(HandlePositions.SOUTH_WEST))) {
          return rect.getX();
        }
        if (position.contains(HandlePositions.NORTH_EAST.or(HandlePositions.EAST).or(HandlePositions.SOUTH_EAST))) {
          return rect.getX() + rect.getWidth();
        }
        return rect.getX() + rect.getWidth() * 0.5;
      }

      @Override
      public double getY() {
        if (position.contains(HandlePositions.NORTH_WEST.or(HandlePositions.NORTH).or(HandlePositions.NORTH_EAST))) {
          return rect.getY();
        }
        if (position.contains(HandlePositions.SOUTH_WEST.or(HandlePositions.SOUTH).or(HandlePositions.SOUTH_EAST))) {
          return rect.getY() + rect.getHeight();
        }
        return rect.getY() + rect.getHeight() * 0.5;
      }
    };
  }

  /**
   * Returns whether the rectangle contains the point; the border belongs to the rectangle.
   */
  public static boolean rectangleContains(double x, double y, double width, double height, double px, double py) {
    return rectangleContains(x, y, width, height, px, py, 0);
  }

  /**
   * Returns whether the rectangle, enlarged by the tolerance on each side, contains the point.
   */
  public static boolean rectangleContains(double x, double y, double width, double height, double px, double py, double tolerance) {
    return com.syvoto.yfiles.geometry.RectangleExtensions.rectangleContains(x, y, width, height, px, py, tolerance);
  }

  /**
   * Returns whether the two rectangles intersect.
   */
  public static boolean rectangleIntersects(double x, double y, double width, double height, double otherX, double otherY, double otherWidth, double otherHeight) {
    return com.syvoto.yfiles.geometry.RectangleExtensions.rectangleIntersects(x, y, width, height, otherX, otherY, otherWidth, otherHeight);
  }

  /**
   * Returns whether the rectangle intersects the line segment from (x1, y1) to (x2, y2).
   */
  public static boolean rectangleIntersectsLine(double x, double y, double width, double height, double x1, double y1, double x2, double y2) {
    return com.syvoto.yfiles.geometry.RectangleExtensions.rectangleIntersectsLine(x, y, width, height, x1, y1, x2, y2);
  }

  /**
   * Returns whether the line segment from (x1, y1) to (x2, y2) intersects the rectangle enlarged by the
   * tolerance on each side. Note that here the segment comes before the rectangle.
   */
  public static boolean rectangleIntersectsLine(double x1, double y1, double x2, double y2, double x, double y, double width, double height, double tolerance) {
    return com.syvoto.yfiles.geometry.RectangleExtensions.rectangleIntersectsLine(x - tolerance, y - tolerance, width + tolerance + tolerance, height + tolerance + tolerance, x1, y1, x2, y2);
  }
}
