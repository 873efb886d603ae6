package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Places the children of a node of a tree.
 */
public interface INodePlacer {
  /**
   * Stores, for each child of the given node, the {@link ParentConnectorDirection#value()} of the
   * side where the child's subtree is to be connected, as a byte keyed by the child node.
   */
  void determineChildConnectors(Node root, IDataMap childConnectors);
}
