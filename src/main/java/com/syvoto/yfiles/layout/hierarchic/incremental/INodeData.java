package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.INodeLayout;

/**
 * Layout information about a node of the layered graph.
 */
public interface INodeData {
  /**
   * Returns the incremental hint of the node.
   */
  HierarchicLayouter.IncrementalHint getIncrementalHint();

  /**
   * Returns the swim lane of the node, or null.
   */
  SwimLaneDescriptor getSwimLaneDescriptor();

  /**
   * Returns the layout settings of the node, or null.
   */
  NodeLayoutDescriptor getNodeLayoutDescriptor();

  /**
   * Returns the kind of the node.
   */
  NodeDataType getType();

  /**
   * Returns the edge a dummy node stands for.
   */
  Edge getAssociatedEdge();

  /**
   * Returns the node a proxy node stands for.
   */
  Node getAssociatedNode();

  /**
   * Returns the index of the layer the node belongs to.
   */
  int getLayer();

  /**
   * Returns the group node that contains the node, or null.
   */
  Node getParentGroupNode();

  /**
   * Returns the position of the node within its layer.
   */
  int getPosition();

  /**
   * Returns the layers inside a group node, or null.
   */
  ILayers getGroupLayers();

  /**
   * Returns the id of the group of the node, or null.
   */
  Object getGroupId();

  /**
   * Returns the group node the node is assigned to, or null.
   */
  Node getGroupNode();

  /**
   * Returns the first cell of the list of same-layer edges at the node, or null.
   */
  ListCell getFirstSameLayerEdgeCell();

  /**
   * Returns the number of same-layer edges at the node.
   */
  int sameLayerEdgeCount();

  /**
   * Returns the border line of the given side, relative to the node's upper left corner, or null.
   */
  BorderLine getNormalizedBorderLine(int side);

  /**
   * Creates (once) and returns the border line of the given side.
   */
  BorderLine createBorderLine(int side, INodeLayout nodeLayout);
}
