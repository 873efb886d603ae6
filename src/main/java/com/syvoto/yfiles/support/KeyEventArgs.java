package com.syvoto.yfiles.support;

import com.syvoto.util.EventArgs;

import javafx.scene.input.KeyEvent;

/**
 * Event arguments that wrap a JavaFX key event for the event recognizers of the input modes.
 */
public class KeyEventArgs implements EventArgs
{
  private final KeyEvent keyEvent;

  /**
   * Wraps the given key event.
   * @param keyEvent The key event.
   */
  public KeyEventArgs(KeyEvent keyEvent) {
    this.keyEvent = keyEvent;
  }

  /**
   * Gets the wrapped key event.
   */
  public final KeyEvent getKeyEvent() {
    return this.keyEvent;
  }

  /**
   * Gets the modifier keys that were held when the key event happened.
   */
  public final ModifierKeys getModifiers() {
    return ModifierKeys.fromEvent(this.keyEvent);
  }
}
