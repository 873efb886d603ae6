package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines where a {@link DefaultNodePlacer} puts the children of a node.
 */
public enum ChildPlacement
{
  /**
   * In a row below the node.
   */
  HORIZONTAL_DOWNWARD(0),

  /**
   * One below the other, left of a vertical bus from the node.
   */
  VERTICAL_TO_LEFT(1),

  /**
   * One below the other, right of a vertical bus from the node.
   */
  VERTICAL_TO_RIGHT(2);

  public final int value;

  ChildPlacement(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static ChildPlacement fromOrdinal(final int ivalue) {
    for (final ChildPlacement x : ChildPlacement.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
