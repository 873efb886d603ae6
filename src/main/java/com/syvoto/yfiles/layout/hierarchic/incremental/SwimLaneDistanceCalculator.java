/*
 * Keeps the insets of swim lanes free. A node at the left end of a layer keeps the left inset of
 * its lane from the layer border, a node at the right end the right inset, and two neighbours in
 * different lanes keep the right inset of the left lane plus the left inset of the right lane.
 * Nodes without a lane need no distance.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Drawing distance calculator that derives the minimum distance from the swim lane insets.
 */
class SwimLaneDistanceCalculator implements IDrawingDistanceCalculator {
  SwimLaneDistanceCalculator() {
  }

  @Override
  public void initialize(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp) {
  }

  @Override
  public void dispose(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp) {
  }

  @Override
  public double getMinDistance(LayoutGraph graph, ILayer layer, ILayoutDataProvider ldp, Node first, Node second) {
    SwimLaneDescriptor left = first != null ? ldp.getNodeData(first).getSwimLaneDescriptor() : null;
    SwimLaneDescriptor right = second != null ? ldp.getNodeData(second).getSwimLaneDescriptor() : null;
    if (first == null) {
      return right != null ? right.getLeftLaneInset() : 0;
    }
    if (second == null) {
      return left != null ? left.getRightLaneInset() : 0;
    }
    if (left == null || right == null || left == right) {
      return 0;
    }
    return left.getRightLaneInset() + right.getLeftLaneInset();
  }
}
