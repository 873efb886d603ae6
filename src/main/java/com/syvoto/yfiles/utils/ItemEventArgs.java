package com.syvoto.yfiles.utils;

/**
 * Event arguments for events that concern a single item.
 * @param <T> the type of the item.
 */
public class ItemEventArgs<T> implements IEventArgs {
  private final T item;

  /**
   * Creates the arguments for the given item.
   * @param item the item the event concerns
   */
  public ItemEventArgs(T item) {
    this.item = item;
  }

  /**
   * Gets the item the event concerns.
   * @return the item
   */
  public T getItem() {
    return item;
  }
}
