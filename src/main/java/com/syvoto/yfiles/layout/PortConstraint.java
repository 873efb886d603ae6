/*
 * Restricts where an edge may end at a node: at any side or at one given side of the node box. A
 * weak constraint names the side only; a strong one also asks that the port keep its current
 * coordinates. Constraints are registered per edge under the keys of PortConstraintKeys.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;

public final class PortConstraint {
  private final PortSide side;
  private final boolean strong;

  private PortConstraint(PortSide side, boolean strong) {
    this.side = side;
    this.strong = strong;
  }

  /**
   * Creates a weak constraint for the given side.
   */
  public static PortConstraint create(PortSide side) {
    return new PortConstraint(side, false);
  }

  public static PortConstraint create(PortSide side, boolean strong) {
    return new PortConstraint(side, strong);
  }

  public PortSide getSide() {
    return side;
  }

  public boolean isStrong() {
    return strong;
  }

  public boolean isAtAnySide() {
    return side == PortSide.ANY;
  }

  public boolean isAtNorth() {
    return side == PortSide.NORTH;
  }

  public boolean isAtSouth() {
    return side == PortSide.SOUTH;
  }

  public boolean isAtEast() {
    return side == PortSide.EAST;
  }

  public boolean isAtWest() {
    return side == PortSide.WEST;
  }

  /**
   * Returns the constraint registered for the source port of the edge, or null.
   */
  public static PortConstraint getSPC(Graph graph, Edge edge) {
    IDataProvider dp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    return dp == null ? null : (PortConstraint) dp.get(edge);
  }

  /**
   * Returns the constraint registered for the target port of the edge, or null.
   */
  public static PortConstraint getTPC(Graph graph, Edge edge) {
    IDataProvider dp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    return dp == null ? null : (PortConstraint) dp.get(edge);
  }

  /**
   * Tells whether either port of the edge has a constraint.
   */
  public static boolean hasPC(Graph graph, Edge edge) {
    return getSPC(graph, edge) != null || getTPC(graph, edge) != null;
  }
}
