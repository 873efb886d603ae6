package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Computes the minimum distance between two neighbouring nodes of a layer.
 */
public interface IDrawingDistanceCalculator {
  /**
   * Prepares the calculator before the node placer asks for distances.
   */
  void initialize(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp);

  /**
   * Returns the minimum distance between the right border of first and the left border of second;
   * either may be null at the end of a layer.
   */
  double getMinDistance(LayoutGraph graph, ILayer layer, ILayoutDataProvider ldp, Node first, Node second);

  /**
   * Releases what initialize has set up.
   */
  void dispose(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp);
}
