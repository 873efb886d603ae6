package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;

/**
 * The geometry of a grid: the point where grid lines cross and the spacing of the lines.
 */
public class GridInfo {
  private final PointD origin;
  private final double horizontalSpacing;
  private final double verticalSpacing;

  public GridInfo(PointD origin, double horizontalSpacing, double verticalSpacing) {
    this.origin = origin;
    this.horizontalSpacing = horizontalSpacing;
    this.verticalSpacing = verticalSpacing;
  }

  public final PointD getOrigin() {
    return origin;
  }

  /**
   * Returns the distance between two vertical grid lines.
   */
  public final double getHorizontalSpacing() {
    return horizontalSpacing;
  }

  /**
   * Returns the distance between two horizontal grid lines.
   */
  public final double getVerticalSpacing() {
    return verticalSpacing;
  }
}
