/*
 * Static helpers that navigate TreeNode parent links. They find a root, a pair of sibling
 * ancestors, or whether one node lies above the other, search breadth-first for a leaf, and build
 * a text dump through a visitor handed to TreeTraversal.walk. The pairwise methods first use
 * getDepth to lift the deeper node to the level of the shallower one, and only then compare or
 * climb both together.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.YList;

/**
 * A collection of common tree-algorithms based on {@link TreeNode}.
 */
class TreeAlgo {
  /**
   * Finds the root of a tree.
   * 
   * @param v Any node in the tree
   * @return The root node of the tree the given node belongs to.
   */
  public static final TreeNode findRoot(TreeNode v) {
    // Each step moves one level up, so the loop runs as many times as the node's depth.
    while (!v.isRoot()) {
      v = v.getParent();
    }
    return v;
  }

  /**
   * @return true if the given nodes (siblings) have the same parent node
   */
  public static final boolean haveSameParent(TreeNode res1, TreeNode res2) {
    // A root has no parent to compare, so any pair that includes a root gives false, even two
    // distinct roots.
    if ((res1.isRoot()) || (res2.isRoot())) {
      return false;
    } else {
      return res1.getParent() == res2.getParent();
    }
  }

  /**
   * Identifies the top-most children in the two subtrees under the given two nodes that are
   * siblings.
   * 
   * @param res1 The first node.
   * @param res2 The second node.
   * @return An array of length two with the two top most children for either node if they are
   *         siblings
   */
  public static final TreeNode[] findSiblingPair(TreeNode res1, TreeNode res2) {
    if ((res1.isRoot()) || (res2.isRoot())) {
      throw new RuntimeException("Node is Root Node !!");
    }
    TreeNode n1 = res1;
    TreeNode n2 = res2;
    while (true) {
      // Only the deeper node climbs, so after these two loops both sit at the same depth. Example:
      // with depths 5 and 3, n1 climbs twice to depth 3 and n2 stays where it is.
      while (n1.getDepth() > n2.getDepth()) {
        n1 = n1.getParent();
      }
      while (n1.getDepth() < n2.getDepth()) {
        n2 = n2.getParent();

      }
      // At equal depth both nodes climb one level per round until their parents coincide. The
      // returned nodes are then the children of that parent on the paths to res1 and res2. If one
      // node is an ancestor of the other, levelling makes both entries the same node.
      while (true) {
        if (haveSameParent(n1, n2)) {
          // After skipping done.
          return new TreeNode[] { n1, n2 };
        }
        n1 = n1.getParent();
        n2 = n2.getParent();
      }
    }
  }

  /**
   * @return the common parent node of the sibling pair found for the given nodes.
   */
  public static final TreeNode commonParent(TreeNode res1, TreeNode res2) {
    TreeNode[] pair = findSiblingPair(res1, res2);
    // Both entries of the pair share a parent by construction, so either one gives it.
    return pair[0].getParent();
  }

  /**
   * 
   * @param res1 The first node.
   * @param res2 The second node.
   * @return the given node that is an ancestor of (or equal to) the other given node if there is
   *         one, or null otherwise.
   */
  public static final TreeNode lowestCommonAncestor(TreeNode res1, TreeNode res2) {
    if ((res1.isRoot()) || (res2.isRoot())) {
      throw new RuntimeException("Node is Root Node !!");
    }
    TreeNode n1 = res1;
    TreeNode n2 = res2;

    // Neither node ever climbs past the other's depth, so this finds a result only when one node
    // lies on the other's parent chain. Example: if res2 at depth 2 is the grandparent of res1 at
    // depth 4, n1 climbs twice, meets n2, and res2 is returned. Two siblings give null.
    while (n1.getDepth() > n2.getDepth()) {
      n1 = n1.getParent();
    }
    if (n1 == n2) {
      return n2;
    }
    while (n1.getDepth() < n2.getDepth()) {
      n2 = n2.getParent();
    }

    // Here n2 has been lifted to n1's depth, so equality means res1 is an ancestor of res2.
    if (n1 == n2) {
      return n1;
    }
    return null;
  }

  /**
   * @return the first leaf node in the tree rooted by the given node
   */
  public static final TreeNode findFirstLeaf(TreeNode start) {
    TreeNode node = null;
    boolean found = false;

    // The list works as a queue: children are appended with addLast and pop takes the head. The
    // search therefore goes level by level and returns a shallowest leaf, the first one found in
    // child-cursor order.
    YList list = new YList();

    list.addLast(start);

    while (!found) {
      // The start node is tested first, so a leaf start is returned as is.
      node = (TreeNode) list.pop();
      if (node.isLeaf()) {
        found = true;
      } else {
        // add all children
        ICursor cr = node.getChildCursor();
        while (cr.ok()) {
          list.addLast((TreeNode) cr.current());
          cr.next();
        }
      }
    }
    return node;
  }

  /**
   * 
   * Prints a tree in a readable output format (which is the concatenated output of toString
   * applied to each visited node)
   * 
   * @param node the root node of the tree
   * @return a human readable string representation of the subtree rooted by the given node.
   */
  public static final String printSubtree(TreeNode node) {
    // A new printer per call keeps outputs apart. Node strings are joined in visiting order
    // without separators.
    SubtreePrinter pr = new SubtreePrinter();
    TreeTraversal.walk(pr, node);
    return pr.toString();
  }

  /**
   * Prints a tree in a readable output format (which is the concatenated output of toString
   * applied to each visited node)
   * 
   * @param node the source of the tree
   * @return a human readable string representation of the tree of the given source.
   */
  public static final String printTree(TreeSource node) {
    return printSubtree(node.getRoot());
  }

  /**
   * A {@link TreeVisitor} for collecting a text representation of the visited nodes.
   * 
   */
  public static class SubtreePrinter implements TreeVisitor {

    /**
     * Starts empty and grows by one toString per visited node.
     */
    String text = "";

    @Override
    public void action(TreeNode node) {
      text += node.toString();
    }

    @Override
    public String toString() {
      return text;
    }

  }
}
