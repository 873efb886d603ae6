/*
 * Declares the label steps a hierarchic layout stage implements. Most are passes over all layers
 * that take the graph, the ILayers, the layout data provider and usually an IItemFactory. Two
 * calls work on a single layer and add edge or node labels for a labeled node and its dummy edge.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Steps through which the hierarchic layout lets a stage handle labels.
 */
interface LabelPlacementStage {
  void prepareLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider);

  /**
   * addEdgeLabels and addNodeLabels take the same parameters: one layer, edge data, the item
   * factory, the labeled node and its dummy edge.
   */
  void addEdgeLabels(LayoutGraph graph, ILayer layer, IEdgeData edgeData, IItemFactory itemFactory, Node labeledItem, Edge dummyEdge);

  void addNodeLabels(LayoutGraph graph, ILayer layer, IEdgeData edgeData, IItemFactory itemFactory, Node labeledItem, Edge dummyEdge);

  void placeLabels(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory);

  void assignLabelLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory);

  void finalizeLabels(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory);

  void updateLabelBounds(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory);

  void connectLabels(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory);

  void removeLabels(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory);
}
