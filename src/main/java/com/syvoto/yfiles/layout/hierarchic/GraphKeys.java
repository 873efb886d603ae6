/*
 * Keys that lead from a graph being laid out to the graph it was made from.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * Keys that lead from a graph being laid out to the graph it was made from.
 */
final class GraphKeys {
  /**
   * Key of a graph provider whose value is the original graph.
   */
  static final Object GRAPH_DPKEY = "y.layout.hierarchic.GraphKeys.GRAPH_DPKEY";

  private GraphKeys() {
  }
}
