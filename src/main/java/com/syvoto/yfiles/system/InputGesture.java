package com.syvoto.yfiles.system;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.support.KeyEventArgs;

import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

/**
 * A key gesture, such as Ctrl+C, that can trigger a command. Gestures with the same key combination are
 * equal.
 */
public class InputGesture {
  private final KeyCombination combination;
  private final String displayString;

  /**
   * Creates a gesture for the key combination.
   * @param displayString the text that shows the gesture to the user; <code>null</code> shows the
   * combination.
   */
  public InputGesture(KeyCombination combination, String displayString) {
    this.combination = combination;
    this.displayString = displayString;
  }

  public KeyCombination getCombination() {
    return combination;
  }

  /**
   * Gets the text that shows the gesture to the user.
   */
  public String getDisplayString() {
    return displayString != null && displayString.length() > 0 ? displayString : combination.getDisplayText();
  }

  /**
   * Returns whether the key was pressed with this gesture.
   */
  public boolean matches(KeyEvent event) {
    return event.getEventType() == KeyEvent.KEY_PRESSED && combination.match(event);
  }

  /**
   * Returns whether the event the arguments carry is this gesture; only key events can be.
   * @param target the object the event was raised for.
   */
  public boolean matches(Object target, EventArgs args) {
    return args instanceof KeyEventArgs && matches(((KeyEventArgs) args).getKeyEvent());
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof InputGesture && combination.equals(((InputGesture) obj).combination);
  }

  @Override
  public int hashCode() {
    return combination.hashCode();
  }

  @Override
  public String toString() {
    return getDisplayString();
  }
}
