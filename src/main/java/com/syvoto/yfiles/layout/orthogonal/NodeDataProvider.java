package com.syvoto.yfiles.layout.orthogonal;

/**
 * Gives access to the tree of data objects that belongs to a hierarchy.
 */
interface NodeDataProvider {

  /**
   * Returns the data object of the root of the hierarchy.
   */
  public TreeNode getNodeData();
}
