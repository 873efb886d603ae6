package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;

/**
 * An entry of the priority queue {@link tc}: a node <code>d</code> with its index
 * <code>e</code>.
 */
class vb {
  final Node d;
  final int e;
  int key;
  int position = -1;

  vb(Node node, int index) {
    this.d = node;
    this.e = index;
  }
}
