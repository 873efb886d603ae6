/*
 * Holds the details of one mouse click (location, modifier keys, buttons and click count), all
 * fixed at construction. A handled flag lets listeners mark the click as consumed.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.MouseButtons;

/**
 * Event arguments for a mouse click.
 */
public class ClickEventArgs extends InputModeEventArgs {
  private final PointD location;
  private final ModifierKeys modifiers;
  /**
   * This is the only mutable state; it starts false, and this class never resets it.
   */
  private boolean handled;
  private final MouseButtons mouseButtons;
  private final int clickCount;

  /**
   * No argument is checked, and clickCount is stored as passed, so values other than 1 or 2 come
   * through unchanged.
   */
  public ClickEventArgs(IInputModeContext context, PointD location, ModifierKeys modifiers, MouseButtons mouseButtons, int clickCount) {
    super(context);
    this.location = location;
    this.modifiers = modifiers;
    this.mouseButtons = mouseButtons;
    this.clickCount = clickCount;
  }

  /**
   * Returns the location of the click.
   * @return the Location of the Click
   */
  public final PointD getLocation() {
    return location;
  }

  /**
   * Returns the pressed modifier keys.
   * @return the pressed modifier keys
   */
  public final ModifierKeys getModifiers() {
    return modifiers;
  }

  /**
   * Returns whether or not the click has already been handled.
   * @return true if the click has already been handled
   */
  public final boolean isHandled() {
    return handled;
  }

  /**
   * Sets whether the click has been handled.
   * @param handled the new value
   */
  public final void setHandled(boolean handled) {
    this.handled = handled;
  }

  /**
   * Returns the pressed mouse buttons.
   * @return the pressed mouse buttons
   */
  public final MouseButtons getMouseButtons() {
    return mouseButtons;
  }

  /**
   * Returns the number of consecutive clicks.
   * @return the number of consecutive clicks being {@code 1} for a single
   * click or {@code 2} for a double click.
   */
  public final int getClickCount() {
    return clickCount;
  }

}
