package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * What a node of the laid out graph stands for. Type 0 marks a node that stands for an edge (a
 * split node inserted for a group): the edge at the given index of the edge list; type 1 marks a
 * node of the input graph.
 */
class NodeInfo {
  private final byte type;
  private final EdgeList edgeList;
  private final int edgeIndex;

  NodeInfo(byte type, EdgeList edgeList, int edgeIndex) {
    this.type = type;
    this.edgeList = edgeList;
    this.edgeIndex = edgeIndex;
  }

  public byte getType() {
    return type;
  }

  public EdgeList getEdgeList() {
    return edgeList;
  }

  public int getEdgeIndex() {
    return edgeIndex;
  }
}
