/*
 * Records the movement of a single bend. It passes the start location and move type to
 * MovementInfo and keeps the bend as the moved item, while the current location is read from the
 * bend on each call instead of being stored.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.utils.Internal;

/**
 * Provides additional information about moving bends.
 */
@Deprecated
@Internal
public class BendMovementInfo extends MovementInfo {
  /**
   * Instantiates a new instance of the <code>BendMovementInfo</code> class with the given parameters.
   */
  public BendMovementInfo(IBend bend, PointD location, MoveTypes moveType) {
    super(location, moveType, bend);
  }

  /**
   * Initializes a new instance of the <code>BendMovementInfo</code> class for the given bend
   * at its current location and with the given move type.
   */
  public BendMovementInfo(IBend bend, MoveTypes moveType) {
    // The bend's present location, converted to a PointD, becomes the start location.
    this(bend, PointExtensions.toPointD(bend.getLocation()), moveType);
  }

  /**
   * Specifies the current location of the moved bend.
   */
  @Override
  public IPoint getCurrentLocation() {
    // Relies on the moved item being the bend handed to the constructor.
    return ((IBend)getMovedItem()).getLocation();
  }
}
