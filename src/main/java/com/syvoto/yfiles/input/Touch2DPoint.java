package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * A touch point: the finger it belongs to and its location in world coordinates.
 */
public class Touch2DPoint {
  private final int id;
  private final PointD location;

  /**
   * Creates a touch point.
   * @param id the id of the finger; 0 is the primary finger
   * @param location the location in world coordinates, or <code>null</code> if unknown
   */
  public Touch2DPoint(int id, PointD location) {
    this.id = id;
    this.location = location;
  }

  public final int getId() {
    return id;
  }

  /**
   * Tells whether this point belongs to the primary finger.
   */
  public final boolean isPrimary() {
    return id == 0;
  }

  public final PointD getLocation() {
    return location;
  }
}
