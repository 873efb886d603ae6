/*
 * The edges a breadth first search follows from a node: outgoing, incoming or both.
 */
package com.syvoto.yfiles.algorithms;

public enum BfsDirection {

  BOTH(0),
  SUCCESSOR(1),
  PREDECESSOR(2);

  public final int value;

  private BfsDirection(int value) {
    this.value = value;
  }

  public int value() { return value; }

  /**
   * Matches on value, not ordinal(); an unknown value throws IllegalArgumentException.
   */
  static public final BfsDirection fromOrdinal(int ordinal) {
    for (BfsDirection direction : values()) {
      if (ordinal == direction.value) {
        return direction;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ordinal);
  }
}
