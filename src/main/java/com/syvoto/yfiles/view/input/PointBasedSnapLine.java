package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.ResourceKey;

/**
 * An {@link OrthogonalSnapLine} that was created for a point, e.g. a grid point or the middle of an
 * edge segment; the point is where distance indicators start.
 */
public class PointBasedSnapLine extends OrthogonalSnapLine {
  private final IPoint point;

  public PointBasedSnapLine(IPoint point, SnapLineOrientation orientation, SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, double from, double to, Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, from, to, tag, weight);
    this.point = point;
  }

  /**
   * Gets the point the line was created for.
   */
  public final IPoint getPoint() {
    return point;
  }
}
