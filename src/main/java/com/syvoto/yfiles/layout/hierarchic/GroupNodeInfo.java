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
class GroupNodeInfo {
  /**
   * The group node.
   */
  final Node groupNode;

  /**
   * The nodes of the layered graph that belong to the group.
   */
  final NodeList members = new NodeList();

  /**
   * The index of the first and of the last layer holding a member; -1 while the group has none.
   */
  int firstLayer = -1;
  int lastLayer = -1;

  GroupNodeInfo(Node groupNode) {
    this.groupNode = groupNode;
  }

  /**
   * Adds the node to the members of the group.
   */
  void addMember(Node node) {
    members.add(node);
  }
}
