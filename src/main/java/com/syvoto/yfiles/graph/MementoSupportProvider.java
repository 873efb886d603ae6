package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;

/**
 * Stores and restores the location of a bend for undo.
 */
final class MementoSupportProvider implements IMementoSupport
{
  static final MementoSupportProvider INSTANCE = new MementoSupportProvider();

  private MementoSupportProvider() {
  }

  public Object getState(Object context) {
    return PointExtensions.toPointD(((IBend) context).getLocation());
  }

  /**
   * The location is restored through the bend's mutable location point; a bend without one is
   * left as it is.
   */
  public void applyState(Object context, Object state) {
    IMutablePoint location = ((IBend) context).lookup(IMutablePoint.class);
    if (location != null) {
      PointD point = (PointD) state;
      location.setX(point.x);
      location.setY(point.y);
    }
  }

  public boolean stateEquals(Object state0, Object state1) {
    return state0.equals(state1);
  }
}
