package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * Adds the parts around a node that its region covers besides the node itself: its labels and
 * its halo.
 */
class GridConstraintLocation {
  private final Node node;
  private final LayoutGraph graph;

  GridConstraintLocation(Node node, LayoutGraph graph, INodeMap nodeValues, IEdgeMap edgeValues) {
    this.node = node;
    this.graph = graph;
  }

  /**
   * Adds the bounding box of each label of the node.
   */
  public void addLabels(LayoutContext layoutContext) {
    INodeLabelLayout[] labels = graph.getNodeLabelLayout(node);
    if (labels == null) {
      return;
    }
    for (INodeLabelLayout label : labels) {
      YRectangle box = label.getBoundingBox();
      if (box != null && box.getWidth() > 0 && box.getHeight() > 0) {
        layoutContext.addRectangle(box);
      }
    }
  }

  /**
   * Adds the node's box widened by its halo.
   */
  public void addHalo(LayoutContext layoutContext) {
    NodeHalo halo = NodeHalo.getHalo(graph, node);
    if (halo == null) {
      return;
    }
    YRectangle box = graph.getBoundingBox(node);
    layoutContext.addRectangle(new YRectangle(box.getX() - halo.left, box.getY() - halo.top,
        box.getWidth() + halo.left + halo.right, box.getHeight() + halo.top + halo.bottom));
  }
}
