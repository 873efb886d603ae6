package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines how the tree layouter places the children of a node.
 */
public enum ChildPlacementPolicy
{
  /**
   * All children of a node lie in one layer below it.
   */
  SIBLINGS_ON_SAME_LAYER(0),

  /**
   * Children that are all leaves are stacked, on both sides of the bus for a node with many of them.
   */
  LEAVES_STACKED(1),

  /**
   * Children that are all leaves are stacked to the left of a vertical bus.
   */
  LEAVES_STACKED_LEFT(2),

  /**
   * Children that are all leaves are stacked to the right of a vertical bus.
   */
  LEAVES_STACKED_RIGHT(3),

  /**
   * Children that are all leaves are stacked on both sides of a vertical bus.
   */
  LEAVES_STACKED_LEFT_AND_RIGHT(4),

  /**
   * All leaves of the tree lie in the lowest layer.
   */
  ALL_LEAVES_ON_SAME_LAYER(5);

  public final int value;

  ChildPlacementPolicy(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static ChildPlacementPolicy fromOrdinal(final int ivalue) {
    for (final ChildPlacementPolicy x : ChildPlacementPolicy.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
