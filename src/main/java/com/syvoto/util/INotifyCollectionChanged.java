package com.syvoto.util;

/**
 * A collection that reports its changes to listeners.
 */
public interface INotifyCollectionChanged {
  /**
   * Adds a listener that is called whenever the collection changes.
   */
  void addCollectionChangedListener(NotifyCollectionChangeListener listener);

  /**
   * Removes a listener added with {@link #addCollectionChangedListener(NotifyCollectionChangeListener)}.
   */
  void removeCollectionChangedListener(NotifyCollectionChangeListener listener);
}
