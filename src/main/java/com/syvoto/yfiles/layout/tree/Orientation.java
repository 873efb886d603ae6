/*
 * Two orientations, each carrying an integer code; fromOrdinal finds the constant by linear search
 * over its value field.
 */
package com.syvoto.yfiles.layout.tree;

public enum Orientation
{
  HORIZONTAL(0),
  VERTICAL(1);

  public final int value;

  Orientation(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  public static final Orientation fromOrdinal(final int i) {
    for (final Orientation orientation : Orientation.values()) {
      if (i == orientation.value) {
        return orientation;
      }
    }
    // Any code other than 0 or 1 lands here.
    throw new IllegalArgumentException("Enum has no value " + i);

  }
}
