package com.syvoto.yfiles.utils;

/**
 * Holds a double value, so that a method can hand a value back through a parameter.
 */
public final class DoubleReference {
  /**
   * The value held.
   */
  public double value;

  /**
   * Creates a reference holding <code>0</code>.
   */
  public DoubleReference() {
  }
}
