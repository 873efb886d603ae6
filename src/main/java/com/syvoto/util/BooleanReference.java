package com.syvoto.util;

/**
 * Holds a value that a method can set for its caller, like an out or ref parameter.
 */
public final class BooleanReference {
  /**
   * The value held.
   */
  public boolean value;

  public BooleanReference() {
  }

  public BooleanReference(boolean value) {
    this.value = value;
  }
}
