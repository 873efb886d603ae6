package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Assigns the coordinates of the nodes of a layered and sequenced graph.
 */
public interface INodePlacer {
  /**
   * Assigns the coordinate of each node along the layering direction, layer after layer.
   */
  void assignLayerCoordinates(LayoutGraph graph, ILayoutDataProvider ldp, ILayers layers);

  /**
   * Assigns the coordinate of each node within its layer, keeping the distances the calculator
   * asks for between neighbouring nodes.
   */
  void assignSequenceCoordinates(LayoutGraph graph, ILayoutDataProvider ldp, ILayers layers, IDrawingDistanceCalculator ddc);
}
