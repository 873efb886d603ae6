/*
 * Orders edges by the position, within its layer, of one of their end nodes: the target for
 * BY_TARGET (5) and the source for BY_SOURCE (6). Positions are read from an array indexed by node
 * index.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;

import java.util.Comparator;

/**
 * Compares edges by the layer position of their source or target node.
 */
class EdgeKeyComparator implements Comparator {
  static final byte BY_TARGET = 5;
  static final byte BY_SOURCE = 6;

  private final int[] position;
  private final byte mode;

  EdgeKeyComparator(int[] position, byte mode) {
    this.position = position;
    this.mode = mode;
  }

  @Override
  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;
    int p1 = position[(mode == BY_SOURCE ? e1.source() : e1.target()).index()];
    int p2 = position[(mode == BY_SOURCE ? e2.source() : e2.target()).index()];
    return p1 < p2 ? -1 : (p1 == p2 ? 0 : 1);
  }
}
