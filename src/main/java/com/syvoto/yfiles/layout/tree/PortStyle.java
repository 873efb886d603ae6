package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines where the edges of a tree end at the nodes.
 */
public enum PortStyle
{
  /**
   * The edges end at the centers of the nodes.
   */
  NODE_CENTER(0),

  /**
   * The edges end at the middle of the node borders that face each other.
   */
  BORDER_CENTER(1),

  /**
   * The edges to the children start spread along the border of the parent.
   */
  BORDER_DISTRIBUTED(2);

  public final int value;

  PortStyle(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static PortStyle fromOrdinal(final int ivalue) {
    for (final PortStyle x : PortStyle.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
