package com.syvoto.yfiles.model;

/**
 * Holds the selection state of items and raises events when an item becomes selected or
 * deselected. Iterating the model walks the selected items.
 * @param <T> The type of the items.
 */
public interface ISelectionModel<T> extends Iterable<T>
{
  /**
   * Determines whether the given item is selected.
   * @param item The item to check.
   * @return <code>true</code> if the item is selected.
   */
  boolean isSelected(T item);

  /**
   * Sets the selection state of the given item.
   * @param item The item whose state changes.
   * @param selected Whether the item is to be selected.
   */
  void setSelected(T item, boolean selected);

  /**
   * Gets the number of selected items.
   * @return The number of selected items.
   */
  int getCount();

  /**
   * Deselects all items.
   */
  void clear();

  /**
   * Adds a listener for the event that fires when an item becomes selected.
   */
  void addItemSelectedListener(ItemEventHandler<T> value);

  /**
   * Removes a listener for the event that fires when an item becomes selected.
   */
  void removeItemSelectedListener(ItemEventHandler<T> value);

  /**
   * Adds a listener for the event that fires when an item becomes deselected.
   */
  void addItemDeselectedListener(ItemEventHandler<T> value);

  /**
   * Removes a listener for the event that fires when an item becomes deselected.
   */
  void removeItemDeselectedListener(ItemEventHandler<T> value);
}
