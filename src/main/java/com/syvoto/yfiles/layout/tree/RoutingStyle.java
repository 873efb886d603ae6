package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines how a {@link DefaultNodePlacer} routes the edges to the children.
 */
public enum RoutingStyle
{
  /**
   * Orthogonally, over a bus halfway between the parent and its children.
   */
  FORK(0),

  /**
   * Orthogonally, over a bus that starts right at the parent.
   */
  FORK_AT_ROOT(1),

  /**
   * As straight lines.
   */
  STRAIGHT(2);

  public final int value;

  RoutingStyle(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static RoutingStyle fromOrdinal(final int ivalue) {
    for (final RoutingStyle x : RoutingStyle.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
