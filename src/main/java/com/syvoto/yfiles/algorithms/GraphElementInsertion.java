/*
 * Where a new or moved element goes relative to a reference element of the same list.
 */
package com.syvoto.yfiles.algorithms;

public enum GraphElementInsertion {

  BEFORE(0),
  AFTER(1);

  public final int value;

  private GraphElementInsertion(int value) {
    this.value = value;
  }

  public int value() { return value; }

  /**
   * Matches on value, not ordinal(); an unknown value throws IllegalArgumentException.
   */
  static public final GraphElementInsertion fromOrdinal(int ordinal) {
    for (GraphElementInsertion insertion : values()) {
      if (ordinal == insertion.value) {
        return insertion;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
