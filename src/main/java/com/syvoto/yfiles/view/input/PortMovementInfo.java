package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.IPort;

/**
 * The movement of a port during a drag, starting at the port's present location.
 */
public class PortMovementInfo extends MovementInfo {
  public PortMovementInfo(IPort port, MoveTypes moveType) {
    super(PointExtensions.toPointD(port.getLocation()), moveType, port);
  }

  @Override
  public IPoint getCurrentLocation() {
    return ((IPort) getMovedItem()).getLocation();
  }
}
