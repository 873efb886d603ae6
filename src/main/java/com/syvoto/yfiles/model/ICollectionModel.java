package com.syvoto.yfiles.model;

import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * A collection that raises events when items are added to it, removed from it, or reported as
 * changed. It is also the newer generation's enumerable of the items.
 * @param <T> The type of the items in the model.
 */
public interface ICollectionModel<T> extends Collection<T>, IEnumerable<T>
{
  /**
   * Returns an iterator over the items; each model supplies its own.
   */
  @Override
  Iterator<T> iterator();

  /**
   * Returns an enumerator over the items, in the order of {@link #iterator()}.
   */
  @Override
  default IEnumerator<T> enumerator() {
    return Bridge.wrapIterable(Collections.unmodifiableCollection(this)).enumerator();
  }

  @Override
  default Stream<T> stream() {
    return Collection.super.stream();
  }

  @Override
  default Stream<T> parallelStream() {
    return Collection.super.parallelStream();
  }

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
