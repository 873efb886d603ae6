package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A node of the decomposition tree that {@link SeriesParallelDecomposer} builds: the component
 * between the terminals source and sink of the input graph. Type 0 is a component that is not
 * split further (an edge or an already reduced span), type 1 a series composition of its two
 * children, type 2 a parallel composition of its children.
 */
class DecompositionNode {
  private final byte type;
  private final Node source;
  private final Node sink;

  DecompositionNode(byte type, Node source, Node sink) {
    this.type = type;
    this.source = source;
    this.sink = sink;
  }

  public byte getType() {
    return type;
  }

  public Node getSource() {
    return source;
  }

  public Node getSink() {
    return sink;
  }
}
