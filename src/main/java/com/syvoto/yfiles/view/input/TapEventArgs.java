package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Event arguments for a tap: the world location of the tap and a handled flag.
 */
public class TapEventArgs extends InputModeEventArgs {
  private final PointD location;
  private boolean handled;

  public TapEventArgs(IInputModeContext context, PointD location) {
    super(context);
    this.location = location;
  }

  public final PointD getLocation() {
    return location;
  }

  public final boolean isHandled() {
    return handled;
  }

  public final void setHandled(boolean value) {
    handled = value;
  }
}
