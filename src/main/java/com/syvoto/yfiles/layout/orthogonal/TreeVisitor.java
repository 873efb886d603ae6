package com.syvoto.yfiles.layout.orthogonal;

/**
 * Receives the nodes of a tree walked by {@link TreeTraversal}.
 */
interface TreeVisitor {

  public void action(TreeNode node);
}
