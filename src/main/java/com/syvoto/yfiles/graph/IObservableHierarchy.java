package com.syvoto.yfiles.graph;

/**
 * A hierarchy whose child collections report their own changes.
 * @param <T> The type of the items.
 */
public interface IObservableHierarchy<T>
{
  /**
   * Gets the children of the item as a collection that notifies its listeners of changes.
   */
  Iterable<T> getObservableChildren(T parent);
}
