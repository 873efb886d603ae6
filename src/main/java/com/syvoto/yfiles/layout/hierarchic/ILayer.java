package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.RowDescriptor;

/**
 * One layer of a layered graph: an ordered list of nodes.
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
   * Removes this layer from its owner.
   */
  void remove();

  /**
   * Returns the row of a partition grid the layer lies in, or null for a layer outside a grid.
   */
  default RowDescriptor getRow() {
    return null;
  }
}
