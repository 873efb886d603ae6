package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.model.IModelItem;

/**
 * An item that owns labels, such as a node or an edge.
 */
public interface ILabeledItem extends IModelItem, ILabelOwner
{
  /**
   * Gets the labels of this item.
   * @return The labels, in the order of their creation.
   */
  IListEnumerable<ILabel> getLabels();
}
