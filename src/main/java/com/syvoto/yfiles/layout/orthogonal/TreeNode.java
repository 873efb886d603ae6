package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;

/**
 * A node of a rooted tree, navigated through its parent and its children.
 */
interface TreeNode {

  /**
   * Returns the parent node, or null for the root.
   */
  public TreeNode getParent();

  /**
   * Returns a cursor over the child nodes.
   */
  public ICursor getChildCursor();

  /**
   * Returns the number of steps from the root to this node; the root has depth 0.
   */
  public int getDepth();

  public boolean isLeaf();

  public boolean isRoot();
}
