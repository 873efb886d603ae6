package com.syvoto.yfiles.layout.organic;

/**
 * The state of a node during the iterations of the {@link IterativeLayoutEngine}, as forces and
 * stages read it. A node is drawn as a sphere of {@link #getRadius() radius} around its center.
 */
interface NodeInformation extends NodeForceInfo {
  double getCenterZ();

  double getRadius();

  /**
   * The radius a group node should have for its content.
   */
  double getPreferredRadius();

  /**
   * The information of the enclosing group node, or <code>null</code> for a top-level node.
   */
  NodeInformation getParent();

  boolean isGroupNode();

  /**
   * Whether this is a group node whose bounds stay where they are.
   */
  boolean isFixedGroupNode();

  boolean isColumnBorderNode();

  boolean isRowBorderNode();

  /**
   * How far the node resists its forces, from 0 (moves freely) to 1 (fixed).
   */
  double getInertia();

  /**
   * The length of the force that acted on the node in the last iteration.
   */
  double getStress();

  double getMinX();

  double getMaxX();

  double getMinY();

  double getMaxY();
}
