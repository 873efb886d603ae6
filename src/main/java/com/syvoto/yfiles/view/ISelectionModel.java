package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventHandler;

/**
 * A model of the selected items of a collection.
 */
public interface ISelectionModel<T> extends Iterable<T> {
  boolean isSelected(T item);

  void setSelected(T item, boolean selected);

  /**
   * Gets the number of selected items.
   */
  int size();

  /**
   * Deselects all items.
   */
  void clear();

  /**
   * Adds a listener that is told when an item is selected or deselected.
   */
  void addItemSelectionChangedListener(IEventHandler<ItemSelectionChangedEventArgs<T>> handler);

  void removeItemSelectionChangedListener(IEventHandler<ItemSelectionChangedEventArgs<T>> handler);
}
