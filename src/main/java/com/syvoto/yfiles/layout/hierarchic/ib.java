/*
 * The information the newer layered layout keeps for one group node during sequencing: its
 * members and the layers they lie in (see GroupingSupport).
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * The members of one group and the layers they span.
 */
class ib {
  /**
   * The group node.
   */
  final Node i;

  /**
   * The nodes of the layered graph that belong to the group.
   */
  final NodeList c = new NodeList();

  /**
   * The index of the first and of the last layer holding a member; -1 while the group has none.
   */
  int f = -1;
  int g = -1;

  ib(Node groupNode) {
    this.i = groupNode;
  }

  /**
   * Adds the node to the members of the group.
   */
  void b(Node node) {
    c.add(node);
  }
}
