/*
 * Computes the gap between two neighbouring elements of a layer from their kinds alone: two
 * normal nodes keep the node-to-node distance, a normal node and an element standing for an edge
 * keep the node-to-edge distance, and two edge elements keep the edge-to-edge distance. The layer
 * borders, given as null, need no gap. The distances are set by the owner before initialize.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Drawing distance calculator that derives the minimum distance from the types of the nodes.
 */
class TypeBasedDrawingDistanceCalculator implements IDrawingDistanceCalculator {
  private double node2NodeDistance = 30;
  private double node2EdgeDistance = 15;
  private double edge2EdgeDistance = 20;

  TypeBasedDrawingDistanceCalculator() {
  }

  public void setNode2NodeDistance(double node2NodeDistance) {
    this.node2NodeDistance = node2NodeDistance;
  }

  public void setNode2EdgeDistance(double node2EdgeDistance) {
    this.node2EdgeDistance = node2EdgeDistance;
  }

  public void setEdge2EdgeDistance(double edge2EdgeDistance) {
    this.edge2EdgeDistance = edge2EdgeDistance;
  }

  @Override
  public void initialize(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp) {
  }

  @Override
  public void dispose(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp) {
  }

  @Override
  public double getMinDistance(LayoutGraph graph, ILayer layer, ILayoutDataProvider ldp, Node first, Node second) {
    if (first == null || second == null) {
      return 0;
    }
    boolean firstIsNode = isNode(ldp.getNodeData(first));
    boolean secondIsNode = isNode(ldp.getNodeData(second));
    if (firstIsNode && secondIsNode) {
      return node2NodeDistance;
    } else if (firstIsNode || secondIsNode) {
      return node2EdgeDistance;
    } else {
      return edge2EdgeDistance;
    }
  }

  /**
   * Normal and group nodes count as nodes, every other element stands for a part of an edge.
   */
  private static boolean isNode(INodeData data) {
    if (data == null) {
      return true;
    }
    byte type = (byte) data.getType().value();
    return type == (byte) NodeDataType.NORMAL.value() || type == (byte) NodeDataType.GROUP.value();
  }
}
