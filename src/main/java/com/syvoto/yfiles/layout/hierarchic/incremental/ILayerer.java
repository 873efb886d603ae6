package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns the nodes of a graph to layers.
 */
public interface ILayerer {
  /**
   * Fills the given layers with the nodes of the graph so that edges mostly point from lower to
   * higher layer indices.
   */
  void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp);
}
