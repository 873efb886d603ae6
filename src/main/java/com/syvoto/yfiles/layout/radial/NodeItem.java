package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.Node;

/**
 * The item of a normal node.
 */
class NodeItem extends Item {

  private final Node node;

  NodeItem(int level, int index, Node node) {
    super(index, level);
    this.node = node;
  }
}
