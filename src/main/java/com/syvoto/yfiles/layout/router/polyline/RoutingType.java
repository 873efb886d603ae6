package com.syvoto.yfiles.layout.router.polyline;

/**
 * How an edge runs through a partition cell, from the side where it enters to the side where it
 * leaves.
 */
public enum RoutingType {
  /**
   * The edge leaves at the side opposite to the one where it enters, without a bend.
   */
  STRAIGHT,
  /**
   * The edge leaves at a side next to the one where it enters, with one bend.
   */
  BENDING,
  /**
   * The edge leaves at the side opposite to the one where it enters, with two bends.
   */
  STRAIGHT_BENDING,
  /**
   * The edge leaves at the side where it enters, with two bends.
   */
  U_TURN,
  /**
   * The edge starts or ends in the cell.
   */
  END;

  /**
   * Returns the numeric value of this type.
   */
  public int value() {
    return ordinal();
  }

  /**
   * Returns the type of a route that enters a cell in the first direction and leaves it in the
   * second; a missing direction marks an end of the route. Two equal directions count as straight,
   * even if the route bends twice within the cell.
   */
  static RoutingType valueOf(com.syvoto.yfiles.layout.Direction enterDirection,
                             com.syvoto.yfiles.layout.Direction exitDirection, boolean aligned) {
    if (enterDirection == null || exitDirection == null) {
      return END;
    }
    if (enterDirection == exitDirection) {
      return aligned ? STRAIGHT : STRAIGHT_BENDING;
    }
    if (enterDirection.isHorizontal() == exitDirection.isHorizontal()) {
      return U_TURN;
    }
    return BENDING;
  }
}
