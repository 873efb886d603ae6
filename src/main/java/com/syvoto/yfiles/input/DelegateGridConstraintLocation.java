package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Shows the grid of a grid constraint provider around the grid location that a moved item snapped
 * to; the visual of a grid {@link SnapResult}.
 */
class DelegateGridConstraintLocation extends GridSnapVisualCreator<Object> {
  /**
   * @param provider the grid that the location belongs to
   * @param location the snapped grid location
   */
  public DelegateGridConstraintLocation(IGridConstraintProvider<Object> provider, PointD location) {
    super(provider, location);
  }
}
