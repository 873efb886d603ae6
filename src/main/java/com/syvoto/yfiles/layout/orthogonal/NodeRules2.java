package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Rules that the orthogonalization applies to the nodes of a {@link QuasiOrthogonalShape}.
 */
interface NodeRules2 {

  /**
   * Whether the edges keep the direction given by the upward information.
   */
  public boolean isDirected();

  public void setShape(QuasiOrthogonalShape shape);

  /**
   * Whether the node keeps its place and the directions of its edges.
   */
  public boolean isFixed(Node n);

  /**
   * Returns the number of ports the node offers on its sides.
   */
  public int getPortCount(Node n);

  /**
   * Returns the least number of bends of the edges at the node.
   */
  public int getMinBends(Node n);

  /**
   * Whether no edge may pass the node.
   */
  public boolean isBlocked(Node n);

  /**
   * Returns the factor applied to the node sizes.
   */
  public double getScale();

  /**
   * Returns the number of levels the rules distinguish.
   */
  public int getLevelCount();

  public boolean allowsBends();

  /**
   * Returns the spacing kept around the node.
   */
  public int getSpacingAt(Node v);

  /**
   * Returns the offset of the node's ports from its corners.
   */
  public int getOffsetAt(Node v);

  /**
   * Forgets what the rules computed for the last shape.
   */
  public void reset();
}
