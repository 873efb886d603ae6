package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.model.IModelItem;

/**
 * An item that owns ports, such as a node or an edge.
 */
public interface IPortOwner extends IModelItem
{
  /**
   * Gets the ports of this item.
   * @return The ports, in the order of their creation.
   */
  IListEnumerable<IPort> getPorts();
}
