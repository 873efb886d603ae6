package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Walks trees depth-first, each node before its children and the children in the order of their
 * cursor.
 */
class TreeTraversal {

  private TreeTraversal() {
  }

  /**
   * Hands every node of the subtree rooted at <code>root</code> to the visitor.
   */
  public static final void walk(TreeVisitor visitor, TreeNode root) {
    YList stack = new YList();
    stack.push(root);
    while (!stack.isEmpty()) {
      TreeNode node = (TreeNode) stack.pop();
      visitor.action(node);
      // pushed last to first, so the first child is visited next
      YList children = new YList();
      for (ICursor c = node.getChildCursor(); c.ok(); c.next()) {
        children.push(c.current());
      }
      for (ICursor c = children.cursor(); c.ok(); c.next()) {
        stack.push(c.current());
      }
    }
  }

  /**
   * Hands every node of the hierarchy to the visitor, starting at its root; a hierarchy without a
   * root has none.
   */
  public static final void walkHierarchy(TreeVisitor visitor, NodeHierarchy hierarchy) {
    HierarchyNode root = hierarchy.getRoot();
    if (root != null) {
      walk(visitor, root);
    }
  }

  /**
   * Applies the action to the data objects of the map, starting at the one of the hierarchy's
   * root and walking their children; a map without a root object has none.
   */
  public static final void traverse(TreeAction action, TreeNodeMap map) {
    TreeNode root = map.getRoot();
    if (root != null) {
      walk(action, root);
    }
  }
}
