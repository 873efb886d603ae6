package com.syvoto.yfiles.utils;

/**
 * Holds a boolean value, so that code in an inner class can change a value of its method.
 */
public final class BooleanReference {
  /**
   * The value held.
   */
  public boolean value;

  /**
   * Creates a reference holding the given value.
   * @param value the value
   */
  public BooleanReference(boolean value) {
    this.value = value;
  }
}
