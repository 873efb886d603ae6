/*
 * Tracks a port during a move by storing the port with the origin and move type kept in
 * MovementInfo. It reports the current location by reading the port each time it is asked.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * {@link MovementInfo} implementation for {@link IPort} update locations.
 */
public class PortMovementInfo
  extends MovementInfo
{
  private final IPort port;
  public final IPort getPort() { return this.port; }

  public PortMovementInfo(IPort port, PointD movementOrigin, MoveTypes moveType) {
    super(movementOrigin, moveType);
    this.port = port;
  }

  public PortMovementInfo(IPort port, MoveTypes moveType) {
    // Uses the port's location at construction time as the origin, converted to a PointD so that
    // later moves of the port do not change it.
    this(port, PointExtensions.toPointD(port.getLocation()), moveType);
  }

  @Override
  public IPoint getCurrentLocation() {
    // Reads the location live rather than caching it, so it always reflects any move already
    // applied to the port.
    return port.getLocation();
  }
}
