/*
 * Two-valued orientation enum that also carries an explicit int code, 0 for HORIZONTAL and 1 for
 * VERTICAL. fromOrdinal maps a code back to its constant.
 */
package com.syvoto.yfiles.input;

/**
 * Represents the orientation of a snap line.
 * @see com.syvoto.yfiles.input.SnapLine
 */
public enum SnapLineOrientation
{
  /**
   * Horizontal snap line orientation.
   */
  HORIZONTAL(0),

  /**
   * Vertical snap line orientation.
   */
  VERTICAL(1);

  /**
   * Returns the integer value corresponding to this value.
   * @return the int value
   */
  public int value() {
    return value;
  }

  /**
   * Convert an integer ordinal value to the corresponding enum value.
   * @see #value()
   */
  public static final SnapLineOrientation fromOrdinal(int value) {
    // A linear search over both constants. Any code other than 0 or 1, such as 2, ends in
    // IllegalArgumentException.
    for (SnapLineOrientation e : values()) {
      if (value == e.value) {
        return e;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  public final int value;

  SnapLineOrientation(int value) {
    this.value = value;
  }
}
