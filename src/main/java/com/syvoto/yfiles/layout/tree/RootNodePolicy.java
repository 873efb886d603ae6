package com.syvoto.yfiles.layout.tree;

/**
 * This enumeration defines which node becomes the root of the tree.
 */
public enum RootNodePolicy
{
  /**
   * The node without incoming edges.
   */
  DIRECTED_ROOT,

  /**
   * A center node of the tree, that is a node whose greatest distance to the others is smallest.
   */
  CENTER_ROOT,

  /**
   * A centroid of the tree, that is a node whose removal leaves parts with the fewest nodes.
   */
  WEIGHTED_CENTER_ROOT
}
