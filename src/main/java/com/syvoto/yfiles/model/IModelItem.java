package com.syvoto.yfiles.model;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.support.ITagOwner;

/**
 * The common interface of the items of a model, such as the nodes, edges, ports, bends and labels
 * of a graph. Every item carries a tag with user data and can be asked for implementations of
 * other types through its lookup. It is also the model item of the newer generation of the graph
 * model, {@link com.syvoto.yfiles.graph.IModelItem}, so both generations see the same items.
 */
public interface IModelItem extends ILookup, ITagOwner, com.syvoto.yfiles.graph.IModelItem
{
  /**
   * Gets the user data that is associated with this item.
   * @return The tag of this item.
   */
  Object getTag();

  /**
   * Sets the user data that is associated with this item.
   * @param value The new tag.
   */
  void setTag(Object value);
}
