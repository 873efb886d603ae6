/*
 * Declares the steps a layered layout runs over a LayoutGraph, its ILayers and the incremental
 * hints: creating items, inserting dummy nodes, assigning sides, finalizing and connecting layers,
 * and removing temporary items. It also declares handlers for single edges. No order of calls is
 * fixed by these declarations, so each implementation defines its own.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 Steps that process the layers and edges of a layered layout graph.
 */
interface LayerItemHandler {
  void processLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider incrementalHints);

  /**
   * Takes a single edge with its IEdgeData, the layer it is handled in, the item factory and a
   * node passed as boundsHook.
   */
  void processEdge(LayoutGraph graph, ILayer layer, IEdgeData shp, IItemFactory itemFactory, Node boundsHook, Edge edge);

  /**
   * Takes the same arguments as processEdge.
   */
  void processReversedEdge(LayoutGraph graph, ILayer layer, IEdgeData shp, IItemFactory itemFactory, Node boundsHook, Edge edge);


  void createItems(LayoutGraph graph, ILayers layers, ILayoutDataProvider incrementalHints, IItemFactory itemFactory);

  void insertDummyNodes(LayoutGraph graph, ILayers layers, ILayoutDataProvider incrementalHints, IItemFactory itemFactory);

  void assignSides(LayoutGraph graph, ILayers layers, ILayoutDataProvider incrementalHints, IItemFactory itemFactory);

  void finalizeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider incrementalHints, IItemFactory itemFactory);

  void connectLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider incrementalHints, IItemFactory itemFactory);

  void removeTemporaryItems(LayoutGraph graph, ILayers layers, ILayoutDataProvider incrementalHints, IItemFactory itemFactory);


}
