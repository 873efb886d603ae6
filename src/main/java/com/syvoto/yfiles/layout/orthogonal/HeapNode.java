package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * An entry of the priority queue {@link HeapNodeQueue}: a node <code>node</code> with its index
 * <code>nodeIndex</code>.
 */
class HeapNode extends MinCostFlow.Cell {
  final Node node;
  final int nodeIndex;

  HeapNode(Node node, int index) {
    super(node, index);
    this.node = node;
    this.nodeIndex = index;
  }
}
