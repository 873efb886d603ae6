package com.syvoto.util;

/**
 * The arguments of an event that tells how a collection has changed.
 */
public class NotifyCollectionChangedEventArgs implements EventArgs {
  private final NotifyCollectionChangedAction action;
  private final Object newItem;
  private final Object oldItem;
  private final int index;

  /**
   * Creates the arguments for a {@link NotifyCollectionChangedAction#RESET} of the collection.
   */
  public NotifyCollectionChangedEventArgs(NotifyCollectionChangedAction action) {
    this(action, null, null, -1);
    if (action != NotifyCollectionChangedAction.RESET) {
      throw new IllegalArgumentException("Only a reset names no item: " + action);
    }
  }

  /**
   * Creates the arguments for the addition or removal of the item at the index.
   */
  public NotifyCollectionChangedEventArgs(NotifyCollectionChangedAction action, Object item, int index) {
    this(action, action == NotifyCollectionChangedAction.ADD ? item : null,
        action == NotifyCollectionChangedAction.REMOVE ? item : null, index);
    if (action != NotifyCollectionChangedAction.ADD && action != NotifyCollectionChangedAction.REMOVE) {
      throw new IllegalArgumentException("Only an addition or removal names one item: " + action);
    }
  }

  /**
   * Creates the arguments for the replacement of the old item by the new item at the index.
   */
  public NotifyCollectionChangedEventArgs(NotifyCollectionChangedAction action, Object newItem, Object oldItem, int index) {
    this.action = action;
    this.newItem = newItem;
    this.oldItem = oldItem;
    this.index = index;
  }

  public NotifyCollectionChangedAction getAction() {
    return action;
  }

  /**
   * Gets the added or new item, or <code>null</code>.
   */
  public Object getNewItem() {
    return newItem;
  }

  /**
   * Gets the removed or replaced item, or <code>null</code>.
   */
  public Object getOldItem() {
    return oldItem;
  }

  /**
   * Gets the index of the change, or -1 for a reset.
   */
  public int getIndex() {
    return index;
  }
}
