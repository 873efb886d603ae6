package com.syvoto.yfiles.model;

import java.util.Collection;

/**
 * A collection that raises events when items are added to it, removed from it, or reported as
 * changed.
 * @param <T> The type of the items in the model.
 */
public interface ICollectionModel<T> extends Collection<T>
{
  /**
   * Adds a listener for the event that fires when an item has been added.
   */
  void addItemAddedListener(ItemEventHandler<T> value);

  /**
   * Removes a listener for the event that fires when an item has been added.
   */
  void removeItemAddedListener(ItemEventHandler<T> value);

  /**
   * Adds a listener for the event that fires when an item has been removed.
   */
  void addItemRemovedListener(ItemEventHandler<T> value);

  /**
   * Removes a listener for the event that fires when an item has been removed.
   */
  void removeItemRemovedListener(ItemEventHandler<T> value);

  /**
   * Adds a listener for the event that fires when an item of the model has changed.
   */
  void addItemChangedListener(ItemEventHandler<T> value);

  /**
   * Removes a listener for the event that fires when an item of the model has changed.
   */
  void removeItemChangedListener(ItemEventHandler<T> value);
}
