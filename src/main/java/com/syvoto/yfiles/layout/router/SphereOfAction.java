/*
 * Names the three sets of edges a router may act on, each tied to a fixed int code.
 */
package com.syvoto.yfiles.layout.router;

/**
 * Defines the set of edges to be routed.
 */
public enum SphereOfAction {
  /**
   * Routes all edges.
   */
  ROUTE_ALL_EDGES(0),

  /**
   * Routes the selected edges.
   */
  ROUTE_SELECTED_EDGES(2),

  /**
   * Routes the edges at the selected nodes.
   */
  ROUTE_EDGES_AT_SELECTED_NODES(4);

  public final int value;

  SphereOfAction(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }

  @SuppressWarnings("UnusedDeclaration")
  public static final SphereOfAction fromOrdinal(final int value) {
    for (SphereOfAction s : values()) {
      if (value == s.value) {
        return s;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }
}
