package com.syvoto.yfiles.utils;

/**
 * An {@link IObservableCollection} that keeps its items in another collection and raises the
 * item added and item removed events for each change made through it.
 * @param <T> the type of the items.
 */
public class ObservableCollection<T> implements IObservableCollection<T> {
  private final ICollection<T> items;
  private IEventHandler.Delegate<ItemEventArgs<T>> itemAddedDelegate;
  private IEventHandler.Delegate<ItemEventArgs<T>> itemRemovedDelegate;
  private IEventHandler.Delegate<ItemEventArgs<T>> itemChangedDelegate;

  /**
   * Creates a collection that keeps its items in the given collection.
   * @param items the backing collection
   */
  public ObservableCollection(ICollection<T> items) {
    this.items = items;
  }

  /**
   * Adds the item and raises the item added event if the backing collection changed.
   */
  @Override
  public boolean add(T item) {
    if (items.add(item)) {
      onItemAdded(item);
      return true;
    }
    return false;
  }

  /**
   * Removes the item and raises the item removed event if the backing collection changed.
   */
  @Override
  @SuppressWarnings("unchecked")
  public boolean remove(Object item) {
    if (items.remove(item)) {
      onItemRemoved((T) item);
      return true;
    }
    return false;
  }

  /**
   * Removes all items, raising the item removed event for each of them.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void clear() {
    for (Object item : items.toArray()) {
      remove(item);
    }
  }

  @Override
  public boolean contains(Object item) {
    return items.contains(item);
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public IEnumerator<T> enumerator() {
    return items.enumerator();
  }

  protected void onItemAdded(T item) {
    if (itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<T>(item));
    }
  }

  protected void onItemRemoved(T item) {
    if (itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<T>(item));
    }
  }

  @Override
  public final void addItemAddedListener(IEventHandler<ItemEventArgs<T>> handler) {
    itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeItemAddedListener(IEventHandler<ItemEventArgs<T>> handler) {
    itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void addItemRemovedListener(IEventHandler<ItemEventArgs<T>> handler) {
    itemRemovedDelegate = AbstractDelegate.combine(itemRemovedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeItemRemovedListener(IEventHandler<ItemEventArgs<T>> handler) {
    itemRemovedDelegate = AbstractDelegate.remove(itemRemovedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void addItemChangedListener(IEventHandler<ItemEventArgs<T>> handler) {
    itemChangedDelegate = AbstractDelegate.combine(itemChangedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeItemChangedListener(IEventHandler<ItemEventArgs<T>> handler) {
    itemChangedDelegate = AbstractDelegate.remove(itemChangedDelegate, IEventHandler.Delegate.create(handler));
  }
}
