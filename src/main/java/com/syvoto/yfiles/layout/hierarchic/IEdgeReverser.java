package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Reverses an edge of the layered graph and keeps its layout data consistent.
 */
interface IEdgeReverser {
  /**
   * Reverses the edge.
   */
  void reverse(LayoutGraph graph, ILayoutDataProvider ldp, Edge edge);
}
