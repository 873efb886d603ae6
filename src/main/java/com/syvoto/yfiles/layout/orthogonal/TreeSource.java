package com.syvoto.yfiles.layout.orthogonal;

/**
 * Gives access to a tree through its root node.
 */
interface TreeSource {

  public TreeNode getRoot();
}
