/*
 * Wraps a JavaFX KeyEvent for the view's handlers. It gives the key code and the modifier state,
 * plus a handled flag that handlers set to mark the event as processed.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class KeyEventArgs implements IEventArgs {
  /**
   * The key that was pressed.
   */
  public final KeyCode getKey() {
    // Read from the wrapped event on every call, like the other is...Down accessors.
    return keyEvent.getCode();
  }

  //region Modifier keys

  /** If the key had a modifier the specified Modifier keys will be set otherwise {@link ModifierKeys#NONE} */
  public final ModifierKeys getModifiers() {
    // Computed once in the constructor, so it does not follow later changes to the wrapped event.
    return modifiers;
  }

  /** Gets a value that indicates whether the ALT key was pressed. */
  public final boolean isAltDown() {
    return keyEvent.isAltDown();
  }

  /** Gets a value that indicates whether the SHIFT key was pressed. */
  public final boolean isShiftDown() {
    return keyEvent.isShiftDown();
  }

  /** Gets a value that indicates whether the CTRL key was pressed. */
  public final boolean isControlDown() {
    return keyEvent.isControlDown();
  }

  //endregion

  //region Platform specific shortcut key (platform dependent)

  /** Gets a value that indicates whether the general shortcut modifier key was pressed. This is CONTROL on Win or Linux. On Mac this is the command key. */
  public final boolean isShortcutDown() {
    return keyEvent.isShortcutDown();
  }
  
  public final boolean isMetaDown() {
    return keyEvent.isMetaDown();
  }
  //endregion

  private final ModifierKeys modifiers;

  /**
   * Creates new instance of KeyEventArgs
   * @param keyEvent A JavaFX key event
   */
  public KeyEventArgs(KeyEvent keyEvent) {
    this.keyEvent = keyEvent;
    // The KeyEvent overload of ModifierKeys.fromEvent is chosen here; it reads the event at once,
    // so a null event fails during construction.
    this.modifiers = ModifierKeys.fromEvent(keyEvent);
  }

  public KeyEvent getKeyEvent() {
    return keyEvent;
  }

  private final KeyEvent keyEvent;
  /**
   * Indicates if the event handler has processed the event.
   * @see #setHandled(boolean)
   */
  private boolean handled;

  /** Indicates whether the event was handled. */
  public final boolean isHandled() {
    // Starts as false and stays so until a handler calls setHandled(true).
    return handled;
  }


  /**
   * This method can be set to true in event handlers to set the event as handled.
   * @see #isHandled()
   */
  public final void setHandled(boolean value) {
    handled = value;
  }


}
