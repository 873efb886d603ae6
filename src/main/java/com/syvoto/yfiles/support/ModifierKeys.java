package com.syvoto.yfiles.support;

import com.syvoto.util.FlagsEnum;
import com.syvoto.yfiles.input.Mouse2DEvent;

import javafx.scene.input.GestureEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

/**
 * The modifier keys as flags that may be combined.
 */
public final class ModifierKeys extends FlagsEnum<ModifierKeys> {
  /**
   * No modifier key.
   */
  public static final ModifierKeys NONE = new ModifierKeys(0, "NONE");

  /**
   * The Alt key.
   */
  public static final ModifierKeys ALT = new ModifierKeys(1, "ALT");

  /**
   * The Control key.
   */
  public static final ModifierKeys CONTROL = new ModifierKeys(2, "CONTROL");

  /**
   * The Shift key.
   */
  public static final ModifierKeys SHIFT = new ModifierKeys(4, "SHIFT");

  private static final ModifierKeys[] values = new ModifierKeys[] { NONE, ALT, CONTROL, SHIFT };

  @Override
  protected final ModifierKeys[] getItems() {
    return values;
  }

  private ModifierKeys(int ord, String name) {
    super(ord, name);
  }

  @Override
  protected final ModifierKeys fromOrdinalImpl(int ord) {
    return fromOrdinal(ord);
  }

  public int value() {
    return ordinal();
  }

  public static final ModifierKeys fromOrdinal(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return ALT;
      case 2: return CONTROL;
      case 4: return SHIFT;
      // A combination of keys is a new unnamed instance.
      default: return new ModifierKeys(value, null);
    }
  }

  /**
   * Gets the modifier keys that were held when the given event happened: read from the
   * {@link Mouse2DEvent}, {@link KeyEventArgs} or JavaFX key, mouse or gesture event; any other
   * event gives {@link #NONE}.
   * @param event the event
   */
  public static final ModifierKeys fromEvent(Object event) {
    if (event instanceof Mouse2DEvent) {
      return ((Mouse2DEvent) event).getModifierState();
    }
    if (event instanceof KeyEventArgs) {
      return ((KeyEventArgs) event).getModifiers();
    }
    if (event instanceof KeyEvent) {
      KeyEvent keyEvent = (KeyEvent) event;
      return fromState(keyEvent.isAltDown(), keyEvent.isControlDown(), keyEvent.isShiftDown());
    }
    if (event instanceof MouseEvent) {
      MouseEvent mouseEvent = (MouseEvent) event;
      return fromState(mouseEvent.isAltDown(), mouseEvent.isControlDown(), mouseEvent.isShiftDown());
    }
    if (event instanceof GestureEvent) {
      GestureEvent gestureEvent = (GestureEvent) event;
      return fromState(gestureEvent.isAltDown(), gestureEvent.isControlDown(), gestureEvent.isShiftDown());
    }
    return NONE;
  }

  private static ModifierKeys fromState(boolean alt, boolean control, boolean shift) {
    return fromOrdinal((alt ? ALT.value() : 0) | (control ? CONTROL.value() : 0) | (shift ? SHIFT.value() : 0));
  }
}
