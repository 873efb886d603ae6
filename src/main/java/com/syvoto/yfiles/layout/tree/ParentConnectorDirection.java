package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines the side of a subtree where the edge from its parent connects to it.
 * The values are stored as bytes in the child connector maps and read back with
 * {@link #fromOrdinal(int)}.
 */
public enum ParentConnectorDirection
{
  /**
   * The parent edge connects to the top side of the subtree.
   */
  NORTH(0),

  /**
   * The parent edge connects to the right side of the subtree.
   */
  EAST(1),

  /**
   * The parent edge connects to the bottom side of the subtree.
   */
  SOUTH(2),

  /**
   * The parent edge connects to the left side of the subtree.
   */
  WEST(3),

  /**
   * The parent edge connects to no particular side.
   */
  NONE(4);

  public final int value;

  ParentConnectorDirection(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static ParentConnectorDirection fromOrdinal(final int ivalue) {
    for (final ParentConnectorDirection x : ParentConnectorDirection.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
