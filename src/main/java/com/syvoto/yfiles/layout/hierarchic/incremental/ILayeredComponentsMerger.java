package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Merges the layering of one part of a graph into the layering of the rest.
 */
public interface ILayeredComponentsMerger {
  /**
   * Moves the nodes of the source layers into the target layers; the source layers are left
   * empty.
   */
  void merge(LayoutGraph graph, ILayoutDataProvider ldp, ILayers source, ILayers target);
}
