package com.syvoto.yfiles.utils;

/**
 * A collection that notifies listeners when items are added, removed or changed.
 * @param <T> the type of the items.
 */
public interface IObservableCollection<T> extends ICollection<T> {
  /**
   * Adds a listener that is called after an item has been added.
   * @param handler the listener
   */
  void addItemAddedListener(IEventHandler<ItemEventArgs<T>> handler);

  /**
   * Removes a listener added by {@link #addItemAddedListener(IEventHandler)}.
   * @param handler the listener
   */
  void removeItemAddedListener(IEventHandler<ItemEventArgs<T>> handler);

  /**
   * Adds a listener that is called after an item has been removed.
   * @param handler the listener
   */
  void addItemRemovedListener(IEventHandler<ItemEventArgs<T>> handler);

  /**
   * Removes a listener added by {@link #addItemRemovedListener(IEventHandler)}.
   * @param handler the listener
   */
  void removeItemRemovedListener(IEventHandler<ItemEventArgs<T>> handler);

  /**
   * Adds a listener that is called when an item has changed.
   * @param handler the listener
   */
  void addItemChangedListener(IEventHandler<ItemEventArgs<T>> handler);

  /**
   * Removes a listener added by {@link #addItemChangedListener(IEventHandler)}.
   * @param handler the listener
   */
  void removeItemChangedListener(IEventHandler<ItemEventArgs<T>> handler);
}
