package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Keeps the order of the edges at the nodes of a layer consistent after a node moved within it.
 */
interface EdgeOrderer {
  /**
   * Reorders the edges at the ends of the given edge.
   */
  void reorder(LayoutGraph graph, Edge edge);
}
