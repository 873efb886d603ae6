package com.syvoto.yfiles.layout.organic;

/**
 * The state of a node during the force iterations, as the force calculators read it.
 */
interface LayoutNode {
  ForceResult getCenter();

  default double getCenterX() {
    return getCenter().getX();
  }

  default double getCenterY() {
    return getCenter().getY();
  }

  /**
   * Whether the node belongs to a group.
   */
  boolean isGrouped();
}
