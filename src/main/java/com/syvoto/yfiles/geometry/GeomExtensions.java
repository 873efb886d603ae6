package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.Internal;

/**
 * Converts between the geometry types of the layout algorithms and those of this package.
 */
@Deprecated
@Internal
public final class GeomExtensions {
  private GeomExtensions() {
  }

  /**
   * Converts a point of the layout algorithms to a {@link PointD}.
   * @param point the point
   * @return a point with the same coordinates
   */
  public static PointD toPointD(YPoint point) {
    return new PointD(point.x, point.y);
  }

  /**
   * Converts a rectangle of the layout algorithms to a {@link RectD}.
   * @param rect the rectangle
   * @return a rectangle with the same bounds
   */
  public static RectD toRectD(Rectangle2D rect) {
    return new RectD(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  /**
   * Converts an oriented rectangle to one of the layout algorithms.
   * @param rect the oriented rectangle
   * @return an oriented rectangle with the same anchor, size and up vector
   */
  public static YOrientedRectangle toOrientedRectangle(IOrientedRectangle rect) {
    return new YOrientedRectangle(rect.getAnchorX(), rect.getAnchorY(), rect.getWidth(), rect.getHeight(),
        rect.getUpX(), rect.getUpY());
  }
}
