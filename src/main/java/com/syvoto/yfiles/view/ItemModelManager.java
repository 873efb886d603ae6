/*
 * Keeps a map from model items to the canvas objects that draw them. Each object is created in the
 * group from getCanvasObjectGroup(item) with the descriptor from getDescriptor(item). Model events
 * arrive through the three handler methods, which forward to addItem, removeItem and update; all
 * of them work on the shared canvasObjects map. An existing entry is replaced by removing the old
 * canvas object before a new one is installed. When a comparator is set, each new object is moved
 * within its group so that items stay sorted, and getItem maps a canvas object back to its item.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Helper class for the task of associating {@link ICanvasObject}s to items.
 * <p>
 * By default items will be sorted ascending according to the specified {@link #getComparator}comparator.
 * </p>
 *
 * @param <T> the type of items.
 */
public class ItemModelManager<T> {
  /**
   * itemType lets the run-time isInstance checks test user objects before they are cast to T,
   * because the generic type itself is erased.
   */
  public ItemModelManager(Class<T> itemType) {
    this.itemType = itemType;
  }

  public ICanvasObject getCanvasObject(T item) {
    ObjectReference<ICanvasObject> canvasObject = new ObjectReference<ICanvasObject>();
    // Gives null both for items without an entry and for entries recorded with a null object by
    // update.
    if (MapExtensions.tryGetValue(canvasObjects, item, canvasObject)) {
      return canvasObject.value;
    }
    return null;
  }

  /**
   * This method is called when an item has been added to the model. The default behavior is that a
   * canvas object is installed for the new item.
   * 
   * @param sender the model owning the item collection.
   * @param args the arguments for this change.
   */
  public void itemAddedHandler(Object sender, ItemEventArgs<T> args) {
    addItem(args.getItem());
  }

  public void addItem(T item) {
    ObjectReference<ICanvasObject> co = new ObjectReference<ICanvasObject>();
    // An item that is already mapped gets a fresh canvas object through reinstall.
    if (MapExtensions.tryGetValue(canvasObjects, item, co)) {
      reinstall(item, co.value);
    } else {
      co.value = install(item);
      // A new item is recorded only if install produced an object, so an item without a descriptor
      // or group leaves no entry and is tried again on the next add.
      if (co.value != null) {
        canvasObjects.put(item, co.value);
      }
    }
  }

  /**
   * Calls {@link #addItem(Object)} for each item in the collection.
   * 
   * @param items the items that have been added to the manager.
   */
  public void addItems(Iterable<T> items) {
    for (T item : items) {
      addItem(item);
    }
  }

  /**
   * This method is called when an item has been removed from the model. The default behavior is that
   * the corresponding canvas object is removed. If no corresponding canvas object could be found, this
   * method does nothing.
   * 
   * @param sender the model owning the item collection.
   * @param args the arguments for this change.
   */
  public void itemRemovedHandler(Object sender, ItemEventArgs<T> args) {
    removeItem(args.getItem());
  }

  public void removeItem(T item) {
    ObjectReference<ICanvasObject> co = new ObjectReference<ICanvasObject>();
    if (MapExtensions.tryGetValue(canvasObjects, item, co)) {
      // An entry may hold null, since update stores install results unchecked; such an entry is
      // only dropped from the map.
      if (co.value != null) {
        co.value.remove();
      }
      canvasObjects.remove(item);
    }
  }

  /**
   * Calls {@link #removeItem(Object)} for each item in the collection.
   * 
   * @param items the items that have been removed from the manager.
   */
  public void removeItems(Iterable<T> items) {
    for (T item : items) {
      removeItem(item);
    }
  }

  /**
   * This method is called when a new copy of an item has been set to the model. The default
   * behavior is that the corresponding canvas object is updated.
   * 
   * @param sender the model owning the item collection.
   * @param args the arguments for this change.
   */
  public void itemChangedHandler(Object sender, ItemEventArgs<T> args) {
    update(args.getItem());
  }

  public void update(T item) {
    ObjectReference<ICanvasObject> canvasObject = new ObjectReference<ICanvasObject>();
    if (MapExtensions.tryGetValue(canvasObjects, item, canvasObject)) {
      // After a failed reinstall the old object is already gone, so the item must not keep an
      // entry.
      if (!reinstall(item, canvasObject.value)) {
        // could not be reinstalled => remove it
        canvasObjects.remove(item);
      }
    } else {
      // install a new canvas object for the item
      canvasObject.value = install(item);
      // Unlike addItem, this stores the install result even when it is null, so the item keeps an
      // entry without a visible object.
      canvasObjects.put(item, canvasObject.value);
    }
  }

  @SuppressWarnings("unchecked")
  public T getItem(ICanvasObject canvasObject) {
    // The lookup succeeds only when the user object is a T, the canvas object is one of the map
    // values (a linear scan), and that item's entry is this exact object; an object from an
    // earlier install of the same item yields null.
    if (itemType.isInstance(canvasObject.getUserObject())) {
      T item = (T) canvasObject.getUserObject();
      ObjectReference<ICanvasObject> co = new ObjectReference<ICanvasObject>();
      if (canvasObjects.containsValue(canvasObject)) {
        if (MapExtensions.tryGetValue(canvasObjects, item, co)) {
          if (canvasObject == co.value) {
            return item;
          }
        }
      }
    }
    return null;
  }

  private boolean reinstall(T item, ICanvasObject oldCanvasObject) {
    // The entry and the old object are removed before install runs, so on false the item has
    // neither an entry nor a visible object.
    canvasObjects.remove(item);
    if (oldCanvasObject != null) {
      oldCanvasObject.remove();
    }

    ICanvasObject newCanvasObject = install(item);
    if (newCanvasObject != null) {
      canvasObjects.put(item, newCanvasObject);
      return true;
    }
    return false;
  }


  private final Class<T> itemType;
  private Comparator<T> comparator;
  private ICanvasObjectDescriptor descriptor;
  private ICanvasObjectGroup group;

  /**
   * Keys rely on the items' equals and hashCode, and each key holds at most one canvas object.
   */
  private final HashMap<T, ICanvasObject> canvasObjects = new HashMap<T, ICanvasObject>();


  /**
   * Get the comparator used to compare two items within this model or <code>null</code> if no items
   * should be sorted according to this comparator.
   * 
   */
  public final Comparator<T> getComparator() {
    return comparator;
  }

  /**
   * Set the comparator used to compare two items within this model or <code>null</code> if no items
   * should be sorted according to this comparator.
   * 
   */
  public final void setComparator(Comparator<T> comparator) {
    this.comparator = comparator;
  }

  public final ICanvasObjectDescriptor getDescriptor() {
    return descriptor;
  }

  public final void setDescriptor(ICanvasObjectDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public final ICanvasObjectGroup getCanvasObjectGroup() {
    return group;
  }

  public final void setCanvasObjectGroup(ICanvasObjectGroup group) {
    this.group = group;
  }

  /**
   * Per-item hook that by default returns the shared descriptor; returning null keeps the item
   * from being installed.
   */
  protected ICanvasObjectDescriptor getDescriptor(T item) {
    return getDescriptor();
  }

  /**
   * Gets the group which contains the canvas objects for <code>item</code>.
   *
   * @param item The item to get the group for.
   */
  protected ICanvasObjectGroup getCanvasObjectGroup(T item) {
    // Per-item hook that by default returns the shared group; returning null keeps the item from
    // being installed.
    return getCanvasObjectGroup();
  }

  protected ICanvasObject install(T item) {
    ICanvasObjectDescriptor descriptor = getDescriptor(item);
    // A missing descriptor or group returns null before the canvas is touched.
    if (descriptor == null) {
      return null;
    }

    ICanvasObjectGroup group = getCanvasObjectGroup(item);
    if (group == null) {
      return null;
    }
    ICanvasObject co = group.addChild(item, descriptor);
    // Ordering runs only for newly installed objects and only when a comparator is set.
    if (getComparator() != null) {
      placeInOrder(group, item, co);
    }
    return co;
  }

  private void placeInOrder(ICanvasObjectGroup group, T item, ICanvasObject co) {
    // The object is moved only if a direct neighbour is out of order, meaning its predecessor
    // sorts after it or its successor sorts before it; user objects that are not T are skipped by
    // the isInstance checks.
    if (getComparator() != null && co.getGroup() == group && co.getUserObject() == item) {
      // the item sorts before its predecessor: move it towards the back
      if (co.getPrevious() != null && itemType.isInstance(co.getPrevious().getUserObject()) &&
          getComparator().compare((T) co.getPrevious().getUserObject(), item) > 0 && itemType.isInstance(group.getFirst().getUserObject())) {
        // If even the first child sorts after the item, the item belongs at the very back.
        if (getComparator().compare((T) group.getFirst().getUserObject(), item) > 0) {
          co.toBack();
          return;
        }
        // place it below the first item that sorts after it
        ICanvasObject next = group.getFirst().getNext();
        while (next != null) {
          if (itemType.isInstance(next.getUserObject()) && next.getUserObject() != item &&
              getComparator().compare((T) next.getUserObject(), item) > 0) {
            co.below(next);
            return;
          }
          next = next.getNext();
        }
        // This branch returns even when no child sorts after the item, so the successor check
        // below is then skipped.
        return;
      }

      // the item sorts after its successor: move it towards the front
      if (co.getNext() != null && itemType.isInstance(co.getNext().getUserObject()) &&
          getComparator().compare((T) co.getNext().getUserObject(), item) < 0 && itemType.isInstance(group.getLast().getUserObject())) {
        // Mirror of the case above: if even the last child sorts before the item, it goes to the
        // very front.
        if (getComparator().compare((T) group.getLast().getUserObject(), item) < 0) {
          co.toFront();
          return;
        }
        // place it above the last item that sorts before it
        ICanvasObject previous = group.getLast().getPrevious();
        while (previous != null) {
          if (itemType.isInstance(previous.getUserObject()) && previous.getUserObject() != item &&
              getComparator().compare((T) previous.getUserObject(), item) < 0) {
            co.above(previous);
            return;
          }
          previous = previous.getPrevious();
        }
      }
    }
  }
}
