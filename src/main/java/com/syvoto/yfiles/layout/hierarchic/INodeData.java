package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Layout information about a node of the layered graph.
 */
public interface INodeData {
  /**
   * Returns the kind of the node.
   */
  NodeDataType getType();

  /**
   * Returns the edge a dummy node stands for.
   */
  Edge getAssociatedEdge();

  /**
   * Returns the group node the node is assigned to, or null.
   */
  Node getGroupNode();

  /**
   * Returns the index of the layer the node belongs to.
   */
  int getLayer();

  /**
   * Returns the position of the node within its layer.
   */
  int getPosition();

  /**
   * Returns the first cell of the list of same-layer edges at the node, or null.
   */
  ListCell getFirstSameLayerEdgeCell();

  /**
   * Returns the number of same-layer edges at the node.
   */
  int sameLayerEdgeCount();

  /**
   * Returns the layout descriptor of the node, or null.
   */
  NodeLayoutDescriptor getNodeLayoutDescriptor();

  /**
   * Returns the swim lane the node lies in, or null.
   */
  SwimlaneDescriptor getSwimLaneDescriptor();
}
