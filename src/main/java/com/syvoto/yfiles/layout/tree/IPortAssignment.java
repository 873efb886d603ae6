package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Sets the ports of the edges at a node of a tree before its subtree is placed.
 */
public interface IPortAssignment {
  /**
   * Sets the target port of the edge from the node's parent and the source ports of the edges to
   * its children.
   */
  void assignPorts(LayoutGraph graph, Node node);
}
