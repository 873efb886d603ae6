package com.syvoto.util;

/**
 * Holds a value that a method can set for its caller, like an out or ref parameter.
 */
public final class FloatReference {
  /**
   * The value held.
   */
  public float value;

  public FloatReference() {
  }

  public FloatReference(float value) {
    this.value = value;
  }
}
