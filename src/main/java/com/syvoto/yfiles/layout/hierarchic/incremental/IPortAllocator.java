package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns the end points of the edges at the nodes of a layered and sequenced graph.
 */
public interface IPortAllocator {
  /**
   * Assigns the ports of all edges.
   */
  void assignPorts(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp, IItemFactory itemFactory);
}
