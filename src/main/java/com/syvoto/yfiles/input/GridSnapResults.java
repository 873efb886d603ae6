package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * Adds the grid snap result of a moved point.
 */
final class GridSnapResults {
  private GridSnapResults() {
  }

  /**
   * Adds a result that moves <code>location</code> onto <code>gridPoint</code> along each axis on
   * which the grid point lies strictly within the grid snap distance of the context.
   * @param gridPoint the grid point that the provider snapped the location to
   * @param location the location that was tested
   * @param item the moved item, the tag of the result
   * @param tag unused by the result; the caller that asks
   */
  static void addGridSnapResult(Point gridPoint, PointD location, GraphSnapContext context, CollectSnapResultsEventArgs args, IGridConstraintProvider provider, IModelItem item, Object tag) {
    PointD delta = PointD.subtract(PointExtensions.toPointD(gridPoint), location);
    boolean snapX = Math.abs(delta.x) < context.getGridSnapDistance();
    boolean snapY = Math.abs(delta.y) < context.getGridSnapDistance();
    if (!snapX && !snapY) {
      return;
    }
    // the offset applies to the location of the drag, so the drag moves the point onto the grid
    PointD newLocation = args.getNewLocation();
    PointD snapped = new PointD(snapX ? newLocation.x + delta.x : newLocation.x, snapY ? newLocation.y + delta.y : newLocation.y);
    SnapTypes types = snapX && snapY ? SnapTypes.SNAPPED_XY : snapX ? SnapTypes.SNAPPED_X : SnapTypes.SNAPPED_Y;
    DelegateGridConstraintLocation visual = new DelegateGridConstraintLocation(provider, new PointD(snapX ? gridPoint.getX() : location.x, snapY ? gridPoint.getY() : location.y));
    args.addSnapResult(SnapResult.createPointSnapResult(snapped, 1000.0, item, visual, types));
  }
}
