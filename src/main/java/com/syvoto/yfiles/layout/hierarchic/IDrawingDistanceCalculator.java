package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Computes the minimum distance between two neighbouring nodes of a layer.
 */
public interface IDrawingDistanceCalculator {
  /**
   * Prepares the calculator before distances are asked for.
   */
  void initialize(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp);

  /**
   * Returns the minimum distance between the right border of left and the left border of right;
   * either may be null at the end of a layer.
   */
  double getMinDistance(LayoutGraph graph, ILayer layer, ILayoutDataProvider ldp, Node left, Node right);

  /**
   * Releases what initialize has set up.
   */
  void dispose(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp);
}
