package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.support.IMementoSupport;

/**
 * Holds the {@link IMementoSupport} that {@link DefaultBendLookup} offers for all bends.
 */
final class MementoSupportHolder implements IMementoSupport {
  /**
   * Stores and restores the location of a bend for undo.
   */
  static final IMementoSupport INSTANCE = new MementoSupportHolder();

  private MementoSupportHolder() {
  }

  public final Object getState(final Object context) {
    return new PointD(((IBend) context).getLocation());
  }

  public final void applyState(final Object context, final Object state) {
    PointD location = (PointD) state;
    // The location is restored through the IMutablePoint found by lookup; if the bend offers none,
    // nothing is changed.
    IMutablePoint mutableLocation = ((IBend) context).lookup(IMutablePoint.class);
    if (mutableLocation != null) {
      mutableLocation.setX(location.x);
      mutableLocation.setY(location.y);
    }
  }

  public final boolean stateEquals(final Object state0, final Object state1) {
    return PointD.equals((PointD) state0, (PointD) state1);
  }
}
