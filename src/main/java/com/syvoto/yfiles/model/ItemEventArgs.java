package com.syvoto.yfiles.model;

import com.syvoto.util.EventArgs;

/**
 * Event arguments that carry the item an event is about.
 * @param <T> The type of the item.
 */
public class ItemEventArgs<T> implements EventArgs
{
  /**
   * Fixed at construction; null is stored as given.
   */
  private final T item;

  /**
   * Creates the arguments for the given item.
   * @param item The item of the event.
   */
  public ItemEventArgs(T item) {
    this.item = item;
  }

  /**
   * Gets the item of the event.
   * @return The item of the event.
   */
  public final T getItem() {
    return this.item;
  }
}
