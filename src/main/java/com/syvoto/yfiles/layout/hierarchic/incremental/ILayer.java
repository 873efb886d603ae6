package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;

/**
 * One layer of a layered graph: an ordered list of nodes together with the edges that connect
 * nodes of this layer.
 */
public interface ILayer {
  /**
   * Appends the node to this layer.
   */
  void add(Node node);

  /**
   * Returns the index of this layer within its owner.
   */
  int getIndex();

  /**
   * Returns the partition grid row of this layer, or null.
   */
  RowDescriptor getRow();

  /**
   * Assigns this layer to the given partition grid row.
   */
  void setRow(RowDescriptor row);

  /**
   * Returns the nodes of this layer in their current order.
   */
  NodeList getList();

  /**
   * Returns the type of this layer.
   */
  LayerType getType();

  /**
   * Reorders the nodes of this layer; the list must hold exactly the nodes of this layer.
   */
  void setNodeOrder(YList nodes);

  /**
   * Removes the node from this layer.
   */
  void remove(Node node);

  /**
   * Returns the edges whose ends both lie in this layer.
   */
  YList getSameLayerEdges();

  /**
   * Registers an edge whose ends both lie in this layer.
   */
  void addSameLayerEdge(Edge edge);

  /**
   * Removes this layer from its owner.
   */
  void remove();
}
