package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;
import com.syvoto.yfiles.geometry.PointD;

/**
 * The location of a move while it is snapped, with the axes it has been snapped on.
 */
public class SnapState {
  private PointD location;
  private SnapTypes snapType = SnapTypes.NOT_SNAPPED;

  /**
   * Creates a state at the given location, snapped on no axis.
   * @param location the location
   */
  public SnapState(PointD location) {
    this.location = location.clone();
  }

  public final PointD getLocation() {
    return location.clone();
  }

  public final SnapTypes getSnapType() {
    return snapType;
  }

  public final void setSnapType(SnapTypes value) {
    snapType = value;
  }

  /**
   * Snaps the x coordinate to the given value.
   */
  public final void snapX(double x) {
    location = new PointD(x, location.y);
    snapType = FlagsEnum.or(snapType, SnapTypes.SNAPPED_X);
  }

  /**
   * Snaps the y coordinate to the given value.
   */
  public final void snapY(double y) {
    location = new PointD(location.x, y);
    snapType = FlagsEnum.or(snapType, SnapTypes.SNAPPED_Y);
  }

  /**
   * Snaps both coordinates to the given point.
   */
  public final void snapTo(PointD point) {
    location = point.clone();
    snapType = FlagsEnum.or(snapType, SnapTypes.SNAPPED_XY);
  }
}
