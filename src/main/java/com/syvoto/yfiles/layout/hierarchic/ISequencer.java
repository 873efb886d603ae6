package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Determines the order of the nodes within each layer.
 */
public interface ISequencer {
  /**
   * Reorders the nodes of each layer.
   */
  void sequenceNodeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp, IItemFactory itemFactory);
}
