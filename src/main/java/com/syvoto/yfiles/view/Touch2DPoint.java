package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;

/**
 * A touch point that the canvas tracks: the finger it belongs to, its last location in world
 * coordinates and whether it is down.
 */
public class Touch2DPoint {
  private final long id;
  private PointD location;
  private boolean down;
  private boolean primary;

  /**
   * Creates a touch point.
   * @param id the id of the finger
   * @param location the location in world coordinates
   */
  public Touch2DPoint(long id, PointD location) {
    this.id = id;
    this.location = location;
  }

  public final long getId() {
    return id;
  }

  public final PointD getLocation() {
    return location;
  }

  final void setLocation(PointD value) {
    this.location = value;
  }

  /**
   * Tells whether the finger touches the canvas.
   */
  public final boolean isDown() {
    return down;
  }

  final void setDown(boolean value) {
    this.down = value;
  }

  /**
   * Tells whether this is the primary touch point: the first finger that touched the canvas while
   * no other primary point was tracked.
   */
  public final boolean isPrimary() {
    return primary;
  }

  final void setPrimary(boolean value) {
    this.primary = value;
  }
}
