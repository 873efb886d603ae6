/*
 * Wraps a backing collection, either supplied by the caller or a new ArrayList, and exposes it as
 * an ICollectionModel that raises added, removed and changed events. Every mutator first changes
 * the store and then calls the matching on* method. That method invokes the combined delegate for
 * the event when at least one listener is registered. Bulk operations are handed to
 * CollectionExtensions with this model as the target, while iteration and array conversion run
 * over an Enumerator obtained from the store. Changes made directly to the collection returned by
 * getItems raise no events.
 */
package com.syvoto.yfiles.model;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The default implementation of the {@link ICollectionModel <code>ICollectionModel</code>} interface.
 * 
 * @param <T> The type of the items in the model.
 */
public class DefaultCollectionModel<T> implements ICollectionModel<T>, Enumerable<T>
{
  /**
   * The store is updated before listeners are notified, so a handler already sees the item. The
   * added event is raised whatever the store's add returned, and that result is passed back
   * unchanged.
   */
  public final boolean add(T iTem) {
    boolean b = this.getItems().add(iTem);
    onItemAdded(iTem);
    return b;
  }
  
  /**
   * Fixed at construction and possibly shared with the caller through the second constructor.
   * Changes made to it from outside bypass all events.
   */
  private final Collection<T> items;
  
  /**
   * Items are removed one at a time so that each one fires its own removed event. Each listener
   * runs after its item is already gone from the store.
   */
  public void clear() {
    if (this.getItems() instanceof ArrayList) {
      ArrayList arrayList = ((ArrayList)this.getItems());
      // Walking backwards always removes the last element of the ArrayList, so nothing shifts. For
      // size 3 the indices removed are 2, 1, 0.
      for (int i = arrayList.size() - 1; i >= 0; i--) {
        Object iTem = arrayList.get(i);
        // Because i is an int, this selects remove(int index) rather than remove(Object), so even
        // equal duplicates are each removed exactly once.
        arrayList.remove(i);
        onItemRemoved((T)iTem);
      }
      return;
    }
    
    if (this.getItems() instanceof LinkedList) {
      LinkedList linkedList = ((LinkedList)this.getItems());
      // Each pass takes the head. remove(Object) deletes the first equal element, which is that
      // head, so the loop ends once the list is empty.
      while (linkedList.size() > 0) {
        Object iTem = linkedList.getFirst();
        linkedList.remove(iTem);
        onItemRemoved((T)iTem);
      }
      return;
    }
    
    // other collection types: remove the items of a snapshot one by one
    Object[] items = new Object[this.getItems().size()];
    // The snapshot lets the loop remove from the store without iterating it at the same time; this
    // local array shadows the items field.
    CollectionExtensions.copyTo(this.getItems(), items, 0);
    for (Object iTem: items) {
      // remove(Object) deletes one equal element per snapshot entry, so an item held twice is
      // removed twice and reported twice.
      this.getItems().remove(iTem);
      onItemRemoved((T)iTem);
    }
  }
  
  /**
   * Determines whether the specified item is contained in the collection (uses <code>equals()</code> to compare items).
   * @param item The item to check for.
   * @return <code>true</code> if <code>item</code> was found in the collection, <code>false</code> otherwise.
   */
  public final boolean contains(Object item) {return this.getItems().contains(item);}
  
  /**
   * Copies all the items of this collection into a given array of the exact type of this collection starting at a
   * particular index.
   * @param array The array to copy the items of this collection to.
   * @param arrayIndex The zero-based index in the array at which the copy operation begins.
   */
  public final void copyTo(T[] array, int arrayIndex) {
    // Items are written in the store's iteration order, starting at arrayIndex.
    CollectionExtensions.copyTo(this.getItems(), array, arrayIndex);
  }
  
  /**
   * Removes the specified item from the collection (uses <code>equals()</code> to compare items). If <code>item</code>
   * is not found in the collection, this method has no effect.
   * @param item The item to remove.
   * @return <code>true</code> if <code>item</code> was successfully found and removed, otherwise <code>false</code>.
   */
  public boolean remove(Object item) {
    // Only a successful removal fires the event. The cast to T is unchecked and erased, so it
    // cannot throw here.
    if (this.getItems().remove(item)) {
      onItemRemoved((T)item);
      return true;
    }
    return false;
  }
  
  /**
   * Gets the number of items contained in the collection.
   * @return The number of items contained in the collection.
   */
  public final int size() {return this.getItems().size();}
  
  /**
   * Creates a new instance of a DefaultCollectionModel and sets its {@link #getItems() item store} to a new 
   * <code>ArrayList</code>.
   */
  public DefaultCollectionModel() {this(new ArrayList<T>());}
  
  /**
   * Creates a new instance of a DefaultCollectionModel and sets its {@link #getItems() item store} to the given 
   * collection.
   * @param items The collection to use as item store.
   */
  public DefaultCollectionModel(Collection<T> items) {this.items = items;}
  
  /**
   * The collection that stores the items of this model.
   * {@link #addItemAddedListener(com.syvoto.yfiles.model.ItemEventHandler) Added} and 
   * {@link #addItemRemovedListener(com.syvoto.yfiles.model.ItemEventHandler) removed} events are only fired for 
   * events that modify the item store through implementations of the methods of the {@link ICollectionModel 
   * <code>ICollectionModel</code>} interface.
   */
  public final Collection<T> getItems() {return this.items;}
  
  /**
   * Fires the item changed event for the given item if it is contained in this model.
   * @param item The item that changed.
   */
  public final void publishItemChanged(T item) {
    // Membership is tested with equals, and an item not in the store is silently ignored.
    if(getItems().contains(item))
    {
      onItemChanged(item);
    }
  }
  
  /**
   * Fires the {@link #addItemChangedListener(com.syvoto.yfiles.model.ItemEventHandler) ItemChanged} event 
   * with the given <code>item</code> as event parameter.
   * @param item The item that changed.
   */
  protected void onItemChanged(T item) {if ((this.itemChangedDelegate != null)) this.itemChangedDelegate.handle(this, new ItemEventArgs<T>(item));}
  
  /**
   * Fires the {@link #addItemRemovedListener(com.syvoto.yfiles.model.ItemEventHandler) ItemRemoved} event 
   * with the given <code>item</code> as event parameter.
   * @param item The item that has been removed.
   */
  protected void onItemRemoved(T item) {if ((this.itemRemovedDelegate != null)) this.itemRemovedDelegate.handle(this, new ItemEventArgs<T>(item));}
  
  /**
   * Fires the {@link #addItemAddedListener(com.syvoto.yfiles.model.ItemEventHandler) ItemAdded} event 
   * with the given <code>item</code> as event parameter.
   * @param item The item that has been added.
   */
  protected void onItemAdded(T item) {if ((this.itemAddedDelegate != null)) this.itemAddedDelegate.handle(this, new ItemEventArgs<T>(item));}
  
  /**
   * Combined handler chain for the added event, null while no listener is registered; onItemAdded
   * checks for that before invoking.
   */
  private ItemEventHandler.Delegate<T> itemAddedDelegate;
  /**
   * Each registration wraps the handler in a new delegate and combines it with the existing chain.
   */
  public final void addItemAddedListener(ItemEventHandler<T> value) {this.itemAddedDelegate = AbstractDelegate.combine(this.itemAddedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  public final void removeItemAddedListener(ItemEventHandler<T> value) {this.itemAddedDelegate = AbstractDelegate.remove(this.itemAddedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  private ItemEventHandler.Delegate<T> itemRemovedDelegate;
  /**
   * Same combine pattern as the added event, feeding onItemRemoved.
   */
  public final void addItemRemovedListener(ItemEventHandler<T> value) {this.itemRemovedDelegate = AbstractDelegate.combine(this.itemRemovedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  public final void removeItemRemovedListener(ItemEventHandler<T> value) {this.itemRemovedDelegate = AbstractDelegate.remove(this.itemRemovedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  private ItemEventHandler.Delegate<T> itemChangedDelegate;
  /**
   * Same combine pattern, feeding onItemChanged, which is fired only through publishItemChanged.
   */
  public final void addItemChangedListener(ItemEventHandler<T> value) {this.itemChangedDelegate = AbstractDelegate.combine(this.itemChangedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  public final void removeItemChangedListener(ItemEventHandler<T> value) {this.itemChangedDelegate = AbstractDelegate.remove(this.itemChangedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  /**
   * Creates a string representation of this instance.
   * @return A string representation of this instance.
   */
  public String toString() {
    // The store's own toString supplies the item list.
    return "DefaultCollectionModel[" + this.getItems() + "]";
  }
  
  /**
   * The bulk operations pass this model itself, not the store, to CollectionExtensions.
   */
  public final boolean containsAll(Collection<?> items) {return CollectionExtensions.containsAll(this, items);}
  
  public final boolean removeAll(Collection<?> items) {return CollectionExtensions.removeAll(this, items);}
  
  public final boolean retainAll(Collection<?> items) {return CollectionExtensions.retainAll(this, items);}
  
  /**
   * A store reporting size 0 makes the model empty.
   */
  public final boolean isEmpty() {return (this.size() <= 0);}
  
  /**
   * The array is sized from size() and filled from a fresh enumerator over the store.
   */
  public final Object[] toArray() {return CollectionExtensions.toArray(this.enumerator_2(), this.size());}
  
  public final <E> E[] toArray(E[] a) {return CollectionExtensions.toArray(this.enumerator_2(), this.size(), a);}
  
  public final boolean addAll(Collection<? extends T> c) {return CollectionExtensions.addAll(this, c);}
  
  /**
   * Adapts the store's Enumerator to java.util.Iterator so that for-each loops can walk the model.
   */
  public Iterator<T> iterator() {return Bridge.wrapEnumerator(this.enumerator_2());}
  
  @Override
  public final Enumerator<T> enumerator_2() {return CollectionExtensions.getEnumerator(this.getItems());}
  
  /**
   * Returns an untyped enumerator that can iterate through the collection.
   * @return An enumerator that can iterate through the collection.
   */
  public final Enumerator objectEnumerator() {return CollectionExtensions.getEnumerator(this.getItems());}
}
