package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines how a {@link LayeredNodePlacer} routes the edges to the children; the values are those of {@link EdgeLayoutStyle}.
 */
public enum LayeredRoutingStyle
{
  /**
   * As straight lines.
   */
  PLAIN(0),

  /**
   * Orthogonally, over a bus in the gap between the layers.
   */
  ORTHOGONAL(1);

  public final int value;

  LayeredRoutingStyle(final int ivalue) {
    value = ivalue;
  }

  public int value() {
    return value;
  }

  public final static LayeredRoutingStyle fromOrdinal(final int ivalue) {
    for (final LayeredRoutingStyle x : LayeredRoutingStyle.values()) {
      if (ivalue == x.value) {
        return x;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + ivalue);
  }
}
