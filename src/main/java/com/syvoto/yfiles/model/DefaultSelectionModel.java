/*
 * Keeps the selected items in an internal DefaultCollectionModel and raises selected and
 * deselected events only when an item's state actually changes. An optional domain collection
 * model bounds the selection. When a domain is set, items already selected but absent from it are
 * deselected at once. A handler on the domain's removed event then deselects each item that leaves
 * the domain. That handler is a delegate tagged with this owner and a method id, and its callback
 * dispatches on the id. Counting, iteration and enumeration all run over the selection collection.
 */
package com.syvoto.yfiles.model;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.MethodId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultSelectionModel<T> implements ISelectionModel<T>, Enumerable<T>
{
  /**
   * Final and never replaced, so code holding the model returned by getSelection always sees the
   * current selection.
   */
  private final ICollectionModel<T> selection = new DefaultCollectionModel<T>();
  
  private ICollectionModel<T> domain;
  
  /**
   * createDomainHandler compares ids by reference to decide which method a fired delegate runs.
   */
  static final MethodId domainItemRemovedId = MethodId.create("com.syvoto.yfiles.model.DefaultSelectionModel#domain_ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T");
  
  /**
   * Each call returns a new delegate carrying the owner and the id. When it fires with any id
   * other than domainItemRemovedId, it throws IllegalArgumentException.
   */
  static <T> ItemEventHandler.Delegate<T> createDomainHandler(final DefaultSelectionModel<T> owner, final MethodId id) {
    return new ItemEventHandler.Delegate<T>(owner, id, new ItemEventHandler<T>() {
      public final void handle(Object sender, ItemEventArgs<T> e) {
        if (id == domainItemRemovedId) { 
          owner.deselectRemovedItem(sender, e);
          return;
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
    
  }
  
  /**
   * The collection model that this DefaultSelectionModel maintains a selection for.
   * <br /><br />
   * Removing items from the <code>ICollectionModel</code> specified to this property will
   * automatically update the selection to hold no more than the items specified by
   * this <code>ICollectionModel</code>. 
   */
  public final ICollectionModel<T> getDomain() {return this.domain;}
  
  /**
   * The old domain's listener is detached before the field is replaced, so removals from that
   * domain are not meant to reach this selection any more.
   */
  public final void setDomain(ICollectionModel<T> value) {
    if (this.domain != null) {
      this.domain.removeItemRemovedListener(DefaultSelectionModel.<T>createDomainHandler(DefaultSelectionModel.this, DefaultSelectionModel.domainItemRemovedId));
    }
    this.domain = value;
    if (this.domain != null) {
      this.domain.addItemRemovedListener(DefaultSelectionModel.<T>createDomainHandler(DefaultSelectionModel.this, DefaultSelectionModel.domainItemRemovedId));
      // Items are collected first and deselected afterwards, because setSelected removes from the
      // very selection being iterated.
      List<T> toRemove = new ArrayList<T>();
      for (T item: this.getSelection()) {
        // For example, with selection {a, b} and a new domain {a}, only b is deselected, and one
        // deselected event fires for it.
        if (!this.domain.contains(item)) {
          toRemove.add(item);
        }
      }
      for (T item: toRemove) {
        setSelected(item, false);
      }
    }
  }
  
  /**
   * The sender is ignored. Items that were not selected are left alone, so no deselected event
   * fires for them.
   */
  private void deselectRemovedItem(Object sender, ItemEventArgs<T> eventArgs) {
    if (this.isSelected(eventArgs.getItem())) {
      this.setSelected(eventArgs.getItem(), false);
    }
  }
  
  public final ICollectionModel<T> getSelection() {return this.selection;}
  
  /**
   * Membership is tested with equals through the selection model.
   */
  public boolean isSelected(T item) {return this.getSelection().contains(item);}
  
  /**
   * Selecting an item that is already selected returns early with no event. On deselection, the
   * event fires only when the removal actually succeeded. In both cases the selection model's own
   * added or removed event fires before the selected or deselected event.
   */
  public void setSelected(T item, boolean selected) {
    if (selected) {
      if (this.getSelection().contains(item)) {
        return;
      }
      this.getSelection().add(item);
      onItemSelected(item);
    } else {
      if (this.getSelection().remove(item)) {
        onItemDeselected(item);
      }
    }
  }
  
  
  /**
   * Called from {@link #setSelected(Object, boolean) SetSelected} when an item changes
   * from selected to non-selected state.
   */
  protected void onItemDeselected(T item) {if ((this.itemDeselectedDelegate != null)) this.itemDeselectedDelegate.handle(this, new ItemEventArgs<T>(item));}
  
  /**
   * Called from {@link #setSelected(Object, boolean) SetSelected} when an item changes
   * from non-selected to selected state.
   */
  protected void onItemSelected(T item) {if ((this.itemSelectedDelegate != null)) this.itemSelectedDelegate.handle(this, new ItemEventArgs<T>(item));}
  
  /**
   * Returns the number of items in the selection.
   */
  public int getCount() {return this.selection.size();}
  
  /**
   * Clears the selection.
   */
  public void clear() {
    // Iterating a snapshot avoids walking the selection while it shrinks, and each item still goes
    // through setSelected, so one deselected event fires per item.
    Object[] objects = new Object[this.getSelection().size()];
    CollectionExtensions.copyTo(this.getSelection(), objects, 0);
    for (Object item: objects) {
      this.setSelected((T)item, false);
    }
  }
  
  /**
   * Creates an instance of DefaultSelectionModel.
   */
  public DefaultSelectionModel() {
  }
  
  /**
   * This event will fire when an item becomes selected.
   * See {@link #setSelected(Object, boolean) SetSelected}.
   */
  private ItemEventHandler.Delegate<T> itemSelectedDelegate;
  /**
   * Each registration wraps the handler in a new delegate and combines it into the chain used by
   * onItemSelected.
   */
  public final void addItemSelectedListener(ItemEventHandler<T> value) {this.itemSelectedDelegate = AbstractDelegate.combine(this.itemSelectedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  /**
   * This event will fire when an item becomes selected.
   * See {@link #setSelected(Object, boolean) SetSelected}.
   */
  public final void removeItemSelectedListener(ItemEventHandler<T> value) {this.itemSelectedDelegate = AbstractDelegate.remove(this.itemSelectedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  /**
   * This event will fire when an item becomes deselected.
   * See {@link #setSelected(Object, boolean) SetSelected}.
   */
  private ItemEventHandler.Delegate<T> itemDeselectedDelegate;
  /**
   * Same combine pattern, building the chain invoked by onItemDeselected.
   */
  public final void addItemDeselectedListener(ItemEventHandler<T> value) {this.itemDeselectedDelegate = AbstractDelegate.combine(this.itemDeselectedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  /**
   * This event will fire when an item becomes deselected.
   * See {@link #setSelected(Object, boolean) SetSelected}.
   */
  public final void removeItemDeselectedListener(ItemEventHandler<T> value) {this.itemDeselectedDelegate = AbstractDelegate.remove(this.itemDeselectedDelegate, ItemEventHandler.Delegate.<T>create(value));}
  
  /**
   * Untyped enumerator over the selection collection, not over the domain.
   */
  public final Enumerator objectEnumerator() {return CollectionExtensions.getEnumerator(this.getSelection());}
  
  /**
   * Adapts the typed enumerator to java.util.Iterator for for-each loops.
   */
  public Iterator<T> iterator() {return Bridge.wrapEnumerator(this.enumerator_2());}
  
  @Override
  public final Enumerator<T> enumerator_2() {return CollectionExtensions.getEnumerator(this.getSelection());}
}
