package com.syvoto.util;

/**
 * Holds a value that a method can set for its caller, like an out or ref parameter.
 */
public final class DoubleReference {
  /**
   * The value held.
   */
  public double value;

  public DoubleReference() {
  }

  public DoubleReference(double value) {
    this.value = value;
  }
}
