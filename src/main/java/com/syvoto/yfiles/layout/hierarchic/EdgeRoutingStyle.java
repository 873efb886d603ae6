/*
 * Numeric codes for the ways the segments of an edge run, the same codes as the older
 * incremental.EdgeRoutingStyle, with fromOrdinal mapping a code back to its constant.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Enumeration of the routing styles of edges.
 */
public enum EdgeRoutingStyle {
  POLYLINE(0),
  ORTHOGONAL(1),
  OCTILINEAR(2);

  private final int value;

  private EdgeRoutingStyle(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  /**
   * Any code outside 0 to 2 throws IllegalArgumentException.
   */
  public static final EdgeRoutingStyle fromOrdinal(int value) {
    for (EdgeRoutingStyle e : EdgeRoutingStyle.values()) {
      if (value == e.value)
        return e;
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
