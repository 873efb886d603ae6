package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Trees;

/**
 * Structure information of a directed tree: its root, its leaves and the number of levels. The
 * edges of the graph must point away from the root (see {@link Trees#directTree(Graph)}); the
 * information is taken when the instance is created.
 */
class RootedTree {

  private final Node root;

  private final int levelCount;

  /**
   * Takes the structure of the given directed tree. An empty graph has no root and no levels.
   */
  RootedTree(Graph graph) {
    this.root = graph.isEmpty() ? null : Trees.getRoot(graph);
    this.levelCount = root == null ? 0 : depth(root);
  }

  /**
   * Number of levels on the longest path from the root down to a leaf, the root level included.
   */
  private static int depth(Node node) {
    int max = 0;
    for (INodeCursor nc = node.getSuccessorCursor(); nc.ok(); nc.next()) {
      max = Math.max(max, depth(nc.node()));
    }
    return max + 1;
  }

  /**
   * Returns the root of the tree, the node without incoming edges.
   */
  Node getRoot() {
    return root;
  }

  /**
   * Returns whether the node has no children.
   */
  boolean isLeaf(Node node) {
    return node.outDegree() == 0;
  }

  /**
   * Returns the number of levels of the tree; the root is on level 0.
   */
  int getLevelCount() {
    return levelCount;
  }
}
