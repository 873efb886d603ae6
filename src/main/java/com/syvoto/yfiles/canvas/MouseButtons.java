package com.syvoto.yfiles.canvas;

import com.syvoto.util.FlagsEnum;

/**
 * The mouse buttons as flags that may be combined.
 */
public final class MouseButtons extends FlagsEnum<MouseButtons> {
  /**
   * No button.
   */
  public static final MouseButtons NONE = new MouseButtons(0, "NONE");

  /**
   * The left (primary) button.
   */
  public static final MouseButtons LEFT = new MouseButtons(1, "LEFT");

  /**
   * The right (secondary) button.
   */
  public static final MouseButtons RIGHT = new MouseButtons(2, "RIGHT");

  /**
   * The middle button.
   */
  public static final MouseButtons MIDDLE = new MouseButtons(4, "MIDDLE");

  private static final MouseButtons[] values = new MouseButtons[] { NONE, LEFT, RIGHT, MIDDLE };

  @Override
  protected final MouseButtons[] getItems() {
    return values;
  }

  private MouseButtons(int ord, String name) {
    super(ord, name);
  }

  @Override
  protected final MouseButtons fromOrdinalImpl(int ord) {
    return fromOrdinal(ord);
  }

  /**
   * Returns the flag with the given name, ignoring case, or <code>null</code>.
   * @param name the name of the flag
   */
  public static final MouseButtons fromName(String name) {
    for (MouseButtons value : values) {
      if (value.toString().compareToIgnoreCase(name) == 0) {
        return value;
      }
    }
    return null;
  }

  public int value() {
    return ordinal();
  }

  public static final MouseButtons fromOrdinal(int value) {
    switch (value) {
      case 0: return NONE;
      case 1: return LEFT;
      case 2: return RIGHT;
      case 4: return MIDDLE;
      // A combination of buttons is a new unnamed instance.
      default: return new MouseButtons(value, null);
    }
  }
}
