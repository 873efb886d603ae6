package com.syvoto.yfiles.layout.orthogonal;

/**
 * A {@link TreeNode} whose parent is a tree item as well.
 */
interface TreeItem extends TreeNode {

  @Override
  public TreeItem getParent();
}
