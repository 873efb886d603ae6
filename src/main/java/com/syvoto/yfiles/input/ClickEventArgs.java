package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.canvas.MouseButtons;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.support.ModifierKeys;

/**
 * The arguments of a click: where it happened, with which buttons and modifiers, and how many
 * clicks in a row it completes.
 */
public class ClickEventArgs implements EventArgs {
  private final IInputModeContext context;
  private final PointD location;
  private final ModifierKeys modifiers;
  private final MouseButtons mouseButtons;
  private final int clickCount;
  private boolean handled;

  public ClickEventArgs(IInputModeContext context, PointD location, ModifierKeys modifiers, MouseButtons mouseButtons, int clickCount) {
    this.context = context;
    this.location = location.clone();
    this.modifiers = modifiers;
    this.mouseButtons = mouseButtons;
    this.clickCount = clickCount;
  }

  public final IInputModeContext getContext() {
    return context;
  }

  /**
   * Returns the location of the click in world coordinates.
   */
  public final PointD getLocation() {
    return location.clone();
  }

  public final ModifierKeys getModifiers() {
    return modifiers;
  }

  public final MouseButtons getMouseButtons() {
    return mouseButtons;
  }

  public final int getClickCount() {
    return clickCount;
  }

  /**
   * Tells whether a listener has handled the click; the later listeners and the default handling
   * then leave it alone.
   */
  public final boolean isHandled() {
    return handled;
  }

  public final void setHandled(boolean value) {
    handled = value;
  }
}
