package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.layout.INodeLayout;

/**
 * The width and height of a node as a node placer sees it, in the coordinates that its matrix
 * turns the real ones into.
 */
class NodeExtent {
  private final double width;
  private final double height;

  NodeExtent(AbstractRotatableNodePlacer.Matrix transform, INodeLayout nodeLayout) {
    double[] bounds = transform.transformBounds(0, 0, nodeLayout.getWidth(), nodeLayout.getHeight());
    this.width = bounds[2] - bounds[0];
    this.height = bounds[3] - bounds[1];
  }

  double getWidth() {
    return width;
  }

  double getHeight() {
    return height;
  }
}
