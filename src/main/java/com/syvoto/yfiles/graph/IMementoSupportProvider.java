package com.syvoto.yfiles.graph;

/**
 * Provides the {@link IMementoSupport} that reads and restores the state of an item.
 */
public interface IMementoSupportProvider<T>
{
  /**
   * Gets the memento support for the given item, or <code>null</code> if its state is not recorded.
   */
  IMementoSupport getMementoSupport(T item);
}
