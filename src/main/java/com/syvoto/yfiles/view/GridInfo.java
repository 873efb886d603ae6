package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;

/**
 * The geometry of a grid: the point where grid lines cross and the spacing of the lines.
 */
public class GridInfo extends com.syvoto.yfiles.canvas.GridInfo {
  public GridInfo(PointD origin, double horizontalSpacing, double verticalSpacing) {
    super(origin, horizontalSpacing, verticalSpacing);
  }
}
