/*
 * Presents two observable collections, whose element types both extend T, as one collection of T
 * and re-raises their item events as its own. The constructor registers six delegates on the inner
 * collections. Each delegate routes, by its MethodId constant, to one private onCollection
 * handler, which forwards the item to the matching listener chain with this composite as sender.
 * Size, contains, enumeration and streams cover both collections, clear empties both, and add and
 * remove always throw. dispose undoes the constructor's registrations.
 */
package com.syvoto.yfiles.utils;

import java.util.stream.Stream;

/**
 * An observable collection that is simply the composition of two other
 * observable collections.
 */
class CompositeObservableCollection<T , R extends T , S extends T> implements IDisposable, IObservableCollection<T>, ICollection<T> {

  /**
   * Runtime class of collection1's items, used by contains to test an arbitrary Object before
   * asking collection1.
   */
  private final Class<R> collection1Type;

  private final Class<S> collection2Type;

  /**
   * Only the reference is stored, so changes made directly to the inner collection show up through
   * this composite.
   */
  private final IObservableCollection<R> collection1;

  private final IObservableCollection<S> collection2;

  /**
   * Identity tokens for the six routes; the handlers compare them with ==, so only these exact
   * instances select a method.
   */
  static final MethodId collection1ItemAddedId = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection1ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<R>");

  static final MethodId collection2ItemAddedId = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection2ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<S>");

  static final MethodId collection1ItemRemovedId = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection1ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<R>");

  static final MethodId collection2ItemRemovedId = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection2ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<S>");

  static final MethodId collection1ItemChangedId = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection1ItemChanged(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<R>");

  static final MethodId collection2ItemChangedId = MethodId.create("com.syvoto.yfiles.utils.CompositeObservableCollection#Collection2ItemChanged(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<S>");

  /**
   * Combined chain of outside listeners; it starts null, and events arriving while it is null are
   * dropped.
   */
  private IEventHandler.Delegate<ItemEventArgs<T>> itemAddedDelegate;

  private IEventHandler.Delegate<ItemEventArgs<T>> itemRemovedDelegate;

  private IEventHandler.Delegate<ItemEventArgs<T>> itemChangedDelegate;

  /**
   * Builds a delegate bound to the composite and an id. The id is checked when an event arrives,
   * not here, so passing a collection2 id only fails with IllegalArgumentException at event time.
   */
  static <T , R extends T , S extends T>IEventHandler.Delegate<ItemEventArgs<R>> createCollection1Handler(final CompositeObservableCollection<T, R, S> composite, final MethodId methodId) {
    return new IEventHandler.Delegate<>(composite, methodId, new IEventHandler<ItemEventArgs<R>>(){
      public void onEvent(Object sender, ItemEventArgs<R> args) {
        if (methodId == collection1ItemChangedId) {
          composite.onCollection1ItemChanged(sender, args);
        }
        else if (methodId == collection1ItemRemovedId) {
          composite.onCollection1ItemRemoved(sender, args);
        }
        else if (methodId == collection1ItemAddedId) {
          composite.onCollection1ItemAdded(sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }

    });
  }

  /**
   * Mirror of createCollection1Handler for collection2, accepting only the three collection2 ids.
   */
  static <T , R extends T , S extends T>IEventHandler.Delegate<ItemEventArgs<S>> createCollection2Handler(final CompositeObservableCollection<T, R, S> composite, final MethodId methodId) {
    return new IEventHandler.Delegate<>(composite, methodId, new IEventHandler<ItemEventArgs<S>>(){
      public void onEvent(Object sender, ItemEventArgs<S> args) {
        if (methodId == collection2ItemChangedId) {
          composite.onCollection2ItemChanged(sender, args);
        }
        else if (methodId == collection2ItemRemovedId) {
          composite.onCollection2ItemRemoved(sender, args);
        }
        else if (methodId == collection2ItemAddedId) {
          composite.onCollection2ItemAdded(sender, args);
        }
        else {
          throw new IllegalArgumentException();
        }
      }

    });
  }

  /**
   * Creates a new instance.
   */
  public CompositeObservableCollection(Class<R> collection1Type, Class<S> collection2Type, IObservableCollection<R> collection1, IObservableCollection<S> collection2) {
    this.collection1Type = collection1Type;
    this.collection2Type = collection2Type;
    this.collection1 = collection1;
    this.collection2 = collection2;
    // Each inner collection gets one delegate per event kind, six in all, which dispose later
    // removes.
    this.collection1.addItemAddedListener(createCollection1Handler(this, collection1ItemAddedId));
    this.collection2.addItemAddedListener(createCollection2Handler(this, collection2ItemAddedId));
    this.collection1.addItemRemovedListener(createCollection1Handler(this, collection1ItemRemovedId));
    this.collection2.addItemRemovedListener(createCollection2Handler(this, collection2ItemRemovedId));
    this.collection1.addItemChangedListener(createCollection1Handler(this, collection1ItemChangedId));
    this.collection2.addItemChangedListener(createCollection2Handler(this, collection2ItemChangedId));
  }

  /**
   * The inner sender is dropped and a new ItemEventArgs carries the same item as T with this
   * composite as sender, so listeners cannot tell which inner collection raised it.
   */
  private void onCollection2ItemAdded(Object sender, ItemEventArgs<S> args) {
    if (itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  private void onCollection1ItemAdded(Object sender, ItemEventArgs<R> args) {
    if (itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  private void onCollection2ItemChanged(Object sender, ItemEventArgs<S> args) {
    if (itemChangedDelegate != null) {
      itemChangedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  private void onCollection1ItemChanged(Object sender, ItemEventArgs<R> args) {
    if (itemChangedDelegate != null) {
      itemChangedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  private void onCollection2ItemRemoved(Object sender, ItemEventArgs<S> args) {
    if (itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  private void onCollection1ItemRemoved(Object sender, ItemEventArgs<R> args) {
    if (itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<>(args.getItem()));
    }
  }

  /**
   * Adds a listener for the {@link IObservableCollection#addItemAddedListener} event.
   * @param listener
   */
  public final void addItemAddedListener(IEventHandler<ItemEventArgs<T>> listener) {
    // Wraps the listener in a new delegate and combines it into the chain; the matching remove
    // method builds another delegate from the same listener to take it out.
    itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate, IEventHandler.Delegate.create(listener));
  }

  /**
   * Removes a listener for the {@link IObservableCollection#addItemAddedListener} event.
   * @param listener
   */
  public final void removeItemAddedListener(IEventHandler<ItemEventArgs<T>> listener) {
    itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate, IEventHandler.Delegate.create(listener));
  }

  /**
   * Adds a listener for the {@link IObservableCollection#addItemRemovedListener} event.
   * @param listener
   */
  public final void addItemRemovedListener(IEventHandler<ItemEventArgs<T>> listener) {
    itemRemovedDelegate = AbstractDelegate.combine(itemRemovedDelegate, IEventHandler.Delegate.create(listener));
  }

  /**
   * Removes a listener for the {@link IObservableCollection#addItemRemovedListener} event.
   * @param listener
   */
  public final void removeItemRemovedListener(IEventHandler<ItemEventArgs<T>> listener) {
    itemRemovedDelegate = AbstractDelegate.remove(itemRemovedDelegate, IEventHandler.Delegate.create(listener));
  }

  /**
   * Adds a listener for the {@link IObservableCollection#addItemChangedListener} event.
   * @param listener
   */
  public final void addItemChangedListener(IEventHandler<ItemEventArgs<T>> listener) {
    itemChangedDelegate = AbstractDelegate.combine(itemChangedDelegate, IEventHandler.Delegate.create(listener));
  }

  /**
   * Removes a listener for the {@link IObservableCollection#addItemChangedListener} event.
   * @param listener
   */
  public final void removeItemChangedListener(IEventHandler<ItemEventArgs<T>> listener) {
    itemChangedDelegate = AbstractDelegate.remove(itemChangedDelegate, IEventHandler.Delegate.create(listener));
  }

  /**
   * Adds an item to the collection.
   * @param item The object to add.
   * @throws UnsupportedOperationException always
   */
  @Override
  public final boolean add(T item) {
    // Items must be added to collection1 or collection2 directly; their added events then reach
    // this composite's listeners.
    throw new UnsupportedOperationException();
  }

  /**
   * Clears both wrapped collections.
   */
  @Override
  public final void clear() {
    // Clears collection1 before collection2; any removal events they raise come back through the
    // forwarding handlers to this composite's listeners.
    collection1.clear();
    collection2.clear();
  }

  /**
   * Returns whether the given item is element of the collection.
   */
  @Override
  public final boolean contains(Object item) {
    // isInstance guards each typed contains call. An item of neither type, including null, yields
    // false without asking either collection, and an item matching both types is looked up in
    // collection1 first.
    if (collection1Type.isInstance(item)) {
      if (collection1.contains(item)) {
        return true;
      }
    }
    if (collection2Type.isInstance(item)) {
      if (collection2.contains(item)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Copies the items to the specified array starting at the
   * given index.
   * @throws IllegalArgumentException If there is not enough space
   * to copy the items.
   */
  public final void copyItemsTo(T[] items, int startIndex) {
    // Requires room for every item from startIndex on; for example, array length 5 with startIndex
    // 2 and size 4 fails because 5 < 6.
    if (items.length < startIndex + size()) {
      throw new IllegalArgumentException("Array too small!"  );
    }
    for (T item : this) {
      // startIndex serves as a local cursor, advanced one slot per item.
      items[startIndex++] = item;
    }
  }

  /**
   * Removes the specified object from the collection.
   * @param item The object to remove.
   * @throws UnsupportedOperationException always
   */
  @Override
  public final boolean remove(Object item) {
    throw new UnsupportedOperationException();
  }

  /**
   * Gets the number of elements contained in this collection.
   */
  @Override
  public final int size() {
    // Sum of both sizes; an object held in both collections counts twice.
    return collection1.size() + collection2.size();
  }

  /**
   * Returns an enumerator for this collection instance.
   */
  @Override
  public final IEnumerator<T> enumerator() {
    // Joins the two collections, with collection1 passed first.
    return IEnumerable.concat(collection1, collection2).enumerator();
  }

  /**
   * Removes the listeners registered on the two wrapped collections.
   */
  public final void dispose() {
    // New delegates carrying the same composite and id as those registered in the constructor are
    // passed to each remove method.
    collection1.removeItemAddedListener(createCollection1Handler(this, collection1ItemAddedId));
    collection2.removeItemAddedListener(createCollection2Handler(this, collection2ItemAddedId));
    collection1.removeItemRemovedListener(createCollection1Handler(this, collection1ItemRemovedId));
    collection2.removeItemRemovedListener(createCollection2Handler(this, collection2ItemRemovedId));
    collection1.removeItemChangedListener(createCollection1Handler(this, collection1ItemChangedId));
    collection2.removeItemChangedListener(createCollection2Handler(this, collection2ItemChangedId));
  }

  @Override
  public Stream<T> stream() {
    // Stream.concat yields all of collection1's elements before collection2's.
    return Stream.concat(collection1.stream(), collection2.stream());
  }

  @Override
  public Stream<T> parallelStream() {
    // The result is parallel if either inner parallel stream is parallel.
    return Stream.concat(collection1.parallelStream(), collection2.parallelStream());
  }
}
