package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * An entry of the priority queue {@link tc}: a node <code>d</code> with its index
 * <code>e</code>.
 */
class vb extends MinCostFlow.Cell {
  final Node d;
  final int e;

  vb(Node node, int index) {
    super(node, index);
    this.d = node;
    this.e = index;
  }
}
