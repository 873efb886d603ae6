package com.syvoto.yfiles.system;

/**
 * Helpers for values that can be frozen.
 */
public final class FreezableExtensions {
  private FreezableExtensions() {
  }

  /**
   * Freezes the value if it can change: a {@link Pen} is frozen, while other values, such as JavaFX
   * paints, cannot change anyway and are left as they are.
   */
  public static void freeze(Object value) {
    if (value instanceof Pen) {
      ((Pen) value).freeze();
    }
  }
}
