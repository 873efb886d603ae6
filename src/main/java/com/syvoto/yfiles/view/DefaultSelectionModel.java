/*
 * Keeps an ordered set of selected items and raises an item-selection-changed event each time a
 * single item enters or leaves that set. The observable selection collection wraps a private
 * store. That store pairs a linked list, which keeps the selection order, with a hash map from
 * each item to its list cell, so membership tests and removals never scan the list. Every change
 * goes through setSelected, which fires the event only when the set really changes. Clearing, the
 * domain setter and the domain-removal handler all route through setSelected, so listeners get one
 * event per affected item.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.GenericListCell;
import com.syvoto.yfiles.utils.GenericYList;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.ObservableCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 * The default selection model.
 *
 * @param <T> the type of items to be selected
 * @see com.syvoto.yfiles.view.ISelectionModel
 */
public class DefaultSelectionModel<T> implements ISelectionModel<T>, IEnumerable<T>
{
  private final IObservableCollection<T> selection = new ObservableCollection<>(new SelectionItems<>());
  /**
   * The initial predicate answers false for every item. It is consulted only when setIsInDomain
   * runs and never by setSelected, so it does not limit what can be selected.
   */
  private Predicate<T> domainFilter = new Predicate<T>() {
    @Override
    public boolean test(T o) {
      return false;
    }
  };
  /**
   * Combined delegate of all registered listeners; it is null while no listener is registered.
   */
  private IEventHandler.Delegate<ItemSelectionChangedEventArgs<T>> selectionChanged;

  /**
   * Gets the predicate that tests if an item is in the domain of the model.
   */
  public final Predicate<T> getIsInDomain() {
    return this.domainFilter;
  }

  /**
   * Sets the predicate that tests if an item is in the domain of the model.
   * If the predicate is not <code>null</code>, all selected items that are not
   * in the new domain are deselected.
   */
  public final void setIsInDomain(Predicate<T> domainFilter) {
    this.domainFilter = domainFilter;
    // A null predicate is stored but leaves the selection untouched.
    if (this.domainFilter != null) {
      // Out-of-domain items are collected first and deselected in a second pass, because
      // deselecting removes them from the collection being iterated. For example, with A, B and C
      // selected and a predicate that accepts only B, the list holds A and C, and two deselect
      // events follow.
      ArrayList<T> list = new ArrayList<>();
      boolean inDomain = false;
      Iterator<T> iterator = this.getSelection().iterator();
      while (iterator.hasNext()) {
        T o = iterator.next();
        inDomain = this.domainFilter.test(o);
        if (!inDomain) {
          list.add(o);
        }
      }
      iterator = list.iterator();
      while (iterator.hasNext()) {
        this.setSelected(iterator.next(), false);
      }
    }
  }

  /**
   * Has the shape of an event handler so it can be wired to an item-removed event of the domain;
   * it only forwards the removed item.
   */
  public final void itemRemovedFromDomainHandler(Object sender, ItemEventArgs<T> args) {
    this.removeDomainItem(args.getItem());
  }

  public void removeDomainItem(T item) {
    // Items that are not selected are skipped, so no event is raised for them.
    if (this.isSelected(item)) {
      this.setSelected(item, false);
    }
  }

  /**
   * Gets the current selection. Only the set of <em>selected</em> items
   * is contained in this collection.
   */
  public final IObservableCollection<T> getSelection() {
    return this.selection;
  }

  /**
   * Determines whether the specified item is selected.
   * @param item The item to check
   * @return Returns whether the specified item is selected
   */
  @Override
  public boolean isSelected(T item) {
    return this.selection.contains(item);
  }

  /**
   * Selects or deselects an item.
   */
  @Override
  public void setSelected(T item, boolean selected) {
    if (selected) {
      // Selecting an item that is already selected does nothing and raises no event.
      if (this.selection.contains(item)) {
        // already selected
        return;
      }
      this.selection.add(item);
      // The event follows the collection change, so listeners already see the new state.
      this.onItemSelectionChanged(item, true);
    } else {
      // deselect
      if (this.selection.remove(item)) {
        this.onItemSelectionChanged(item, false);
      }
    }
  }

  /**
   * A notification that the selection state of an item has changed.
   * Fires the ItemSelectionChanged event.
   */
  protected void onItemSelectionChanged(T item, boolean b) {
    if (this.selectionChanged != null) {
      this.selectionChanged.onEvent(this, new ItemSelectionChangedEventArgs<>(item, b));
    }
  }

  /**
   * Gets the number of selected items.
   */
  @Override
  public int size() {
    return this.selection.size();
  }

  /**
   * Returns an enumerator that iterates through the selected items.
   */
  @Override
  public final IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(this.selection);
  }

  /**
   * Clears the current selection.
   * Fires the {@link #addItemSelectionChangedListener(IEventHandler) ItemSelectionChanged} event
   * for every item that is removed from selection.
   */
  @Override
  public void clear() {
    // The selection is copied first because each setSelected call removes from it, and it must not
    // change during an active iteration. An empty selection gives a zero-length array and no
    // events.
    Object[] array = new Object[this.selection.size()];
    CollectionExtensions.copyTo(this.selection, array, 0);
    for (Object o : array) {
      this.setSelected((T)o, false);
    }
  }

  /**
   * Adds a listener that is notified whenever the set of selected items changes.
   * @param handler The listener.
   */
  @Override
  public final void addItemSelectionChangedListener(IEventHandler<ItemSelectionChangedEventArgs<T>> handler) {
    this.selectionChanged = AbstractDelegate.combine(this.selectionChanged, IEventHandler.Delegate.create(handler));
  }

  /**
   * Removes a listener that is notified whenever the set of selected items changes.
   * @param handler The listener.
   */
  @Override
  public final void removeItemSelectionChangedListener(IEventHandler<ItemSelectionChangedEventArgs<T>> handler) {
    this.selectionChanged = AbstractDelegate.remove(this.selectionChanged, IEventHandler.Delegate.create(handler));
  }

  /**
   * Invariant: every key in cellsByItem has exactly one cell in items, and every cell has a key;
   * add and remove always update both structures together. Lookups rely on the items' equals and
   * hashCode.
   */
  private static class SelectionItems<T> implements ICollection<T>
  {
    private final GenericYList<T> items;
    private final HashMap<T, GenericListCell<T>> cellsByItem;

    public SelectionItems() {
      this.items = new GenericYList<>();
      this.cellsByItem = new HashMap<>();
    }

    @Override
    public final IEnumerator<T> enumerator() {
      return CollectionExtensions.getEnumerator(this.items);
    }

    @Override
    public final boolean add(T item) {
      // Duplicates are refused with false, so the list never holds an item twice.
      if (!this.cellsByItem.containsKey(item)) {
        GenericListCell<T> cell = new GenericListCell<>(item);
        this.items.addLastCell(cell);
        this.cellsByItem.put(item, cell);
        return true;
      }
      return false;
    }

    @Override
    public final void clear() {
      this.cellsByItem.clear();
      this.items.clear();
    }

    @Override
    public final boolean contains(Object item) {
      return this.cellsByItem.containsKey(item);
    }

    public final void copyTo(T[] array, int arrayIndex) {
      CollectionExtensions.copyTo(this.items, array, arrayIndex);
    }

    @Override
    public boolean remove(Object item) {
      if (this.cellsByItem.containsKey(item)) {
        // The stored cell lets the list unlink the entry directly instead of searching for it. The
        // mapping is dropped right after, so the two structures stay in step.
        GenericListCell<T> cell = this.cellsByItem.get(item);
        this.items.removeCell(cell);
        this.cellsByItem.remove(item);
        return true;
      }
      return false;
    }

    @Override
    public final int size() {
      return this.items.size();
    }
  }
}
