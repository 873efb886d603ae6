/*
 * Shows two collection models of the same element type as one read-only collection. size adds
 * their sizes, contains asks both, and iteration combines enumerators from both. The constructor
 * subscribes handlers to the added, removed and changed events of both models. Each handler
 * re-raises its event through this composite's own listener chains, with the composite as sender.
 * Adding or removing single items throws, but clear empties both models. dispose asks both models
 * to drop the handlers again.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Disposable;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

import java.util.Collection;
import java.util.Iterator;

/**
 * A composite collection model that presents two collection models as a single collection model.
 */
public class CompositeCollectionModel<T> implements Disposable, ICollectionModel<T>, Enumerable<T> {
	private final ICollectionModel<T> first;
	private final ICollectionModel<T> second;

	/**
	 * Identity tokens that tell a handler which event it serves. createItemHandler compares them
	 * with ==, so these exact instances must be passed. The same three tokens serve both models,
	 * because their events are treated alike.
	 */
	static final MethodId itemAddedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel#Collection1_ItemAdded(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T"); //NOI18N
	static final MethodId itemRemovedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel#Collection1_ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T"); //NOI18N
	static final MethodId itemChangedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel#Collection1_ItemChanged(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)T"); //NOI18N

	/**
	 * Listener chains of this composite, null until a listener is added. combine and remove return
	 * a new chain, so each field is reassigned on every change.
	 */
	private ItemEventHandler.Delegate<T> itemAddedDelegate;
	private ItemEventHandler.Delegate<T> itemRemovedDelegate;
	private ItemEventHandler.Delegate<T> itemChangedDelegate;

	/**
	 * Builds a delegate keyed by the model and methodId, whose body picks the raise method by
	 * comparing methodId. An id other than the three constants does not fail at creation; it makes
	 * every event throw IllegalArgumentException.
	 */
	static <T> ItemEventHandler.Delegate<T> createItemHandler(
			final CompositeCollectionModel<T> model,
			final MethodId methodId) {

		return new ItemEventHandler.Delegate<T>(model, methodId, new ItemEventHandler<T>() {
			public void handle(Object $sender, ItemEventArgs<T> itemEventArgs) {

				if (methodId == itemChangedId) {
					model.raiseItemChanged($sender, itemEventArgs);
				} else if (methodId == itemRemovedId) {
					model.raiseItemRemoved($sender, itemEventArgs);
				} else if (methodId == itemAddedId) {
					model.raiseItemAdded($sender, itemEventArgs);
				} else {
					throw new IllegalArgumentException();
				}
			}
		});

	}

	/**
	 * Registers six handlers at once, one per model and event kind. From then on both models hold
	 * a reference to this composite until dispose, and a null model fails here with an exception.
	 */
	public CompositeCollectionModel( ICollectionModel<T> first, ICollectionModel<T> second ) {
		this.first = first;
		this.second = second;

		this.first.addItemAddedListener(createItemHandler(this, itemAddedId));
		this.second.addItemAddedListener(createItemHandler(this, itemAddedId));
		this.first.addItemRemovedListener(createItemHandler(this, itemRemovedId));
		this.second.addItemRemovedListener(createItemHandler(this, itemRemovedId));
		this.first.addItemChangedListener(createItemHandler(this, itemChangedId));
		this.second.addItemChangedListener(createItemHandler(this, itemChangedId));
	}
	
	/**
	 * Drops the original sender and passes this composite instead, with args unchanged, so
	 * listeners cannot tell which model fired.
	 */
	private void raiseItemAdded ( Object sender, ItemEventArgs<T> args ) {
		if(itemAddedDelegate != null) {
			itemAddedDelegate.handle(this, args);
		}
	}
	
	private void raiseItemChanged ( Object sender, ItemEventArgs<T> args ) {
		if(itemChangedDelegate != null) {
			itemChangedDelegate.handle(this, args);
		}
	}
	
	private void raiseItemRemoved ( Object sender, ItemEventArgs<T> args ) {
		if(itemRemovedDelegate != null) {
			itemRemovedDelegate.handle(this, args);
		}
	}

	public final void addItemAddedListener (ItemEventHandler<T> handler) {
		// Each add wraps the handler in a new delegate. Removal wraps it again, so it finds the
		// earlier entry only if create yields equal delegates for the same handler.
		itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate, ItemEventHandler.Delegate.create(handler));
	}

	public final void removeItemAddedListener(ItemEventHandler<T> handler) {
		itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate, ItemEventHandler.Delegate.create(handler));
	}

	public final void addItemRemovedListener(ItemEventHandler<T> handler) {
		itemRemovedDelegate = AbstractDelegate.combine(itemRemovedDelegate, ItemEventHandler.Delegate.create(handler));
	}

	public final void removeItemRemovedListener(ItemEventHandler<T> handler) {
		itemRemovedDelegate = AbstractDelegate.remove(itemRemovedDelegate, ItemEventHandler.Delegate.create(handler));
	}

	public final void addItemChangedListener(ItemEventHandler<T> handler) {
		itemChangedDelegate = AbstractDelegate.combine(itemChangedDelegate, ItemEventHandler.Delegate.create(handler));
	}

	public final void removeItemChangedListener(ItemEventHandler<T> handler) {
		itemChangedDelegate = AbstractDelegate.remove(itemChangedDelegate, ItemEventHandler.Delegate.create(handler));
	}

	public final boolean add(T item) {
		// Always throws; together with remove, this keeps single-item changes out, matching
		// isReadOnly.
		throw new UnsupportedOperationException();
	}

	public final void clear() {
		// Unlike add and remove, clear passes through and empties both underlying models.
		first.clear();
		second.clear();
	}

	public final boolean contains(Object item) {
		// Asks the larger model first, and the smaller one only on a miss. With sizes 3 and 10 the
		// second model is searched first; with equal sizes the first is.
		if (first.size() < second.size()) {
			return second.contains(item) || first.contains(item);
		}
		return first.contains(item) || second.contains(item);
	}

	public final void copyTo(T[] array, int arrayIndex) {
		int breakFlag = AbstractUndoUnit.breakFlag;

		// Checks room for all size() elements from arrayIndex before writing anything. For
		// example, length 5 with index 2 and size 4 needs 6 slots and throws with the array
		// untouched.
		if(array.length < arrayIndex + size()) {
			throw new IllegalArgumentException("Array too small!");
		}
		for(T item : this) {
			array[arrayIndex++] = item;
			if(breakFlag != 0) {
				break;
			}
		}
	}

	public final boolean remove(Object item) {
		throw new UnsupportedOperationException();
	}

	public final int size() {
		// An item held by both models is counted once in each.
		return first.size() + second.size();
	}

	public final boolean isReadOnly() {
		return true;
	}

	public final Enumerator<T> enumerator_2() {
		// Each call takes fresh enumerators from both models, so separate iterations never share a
		// position.
		return new CompositeEnumerator<>(CollectionExtensions.getEnumerator(this.first), CollectionExtensions.getEnumerator(this.second));
	}

	public final Enumerator objectEnumerator() {
		return new CompositeEnumerator<>(CollectionExtensions.getEnumerator(this.first), CollectionExtensions.getEnumerator(this.second));
	}

	public final void dispose() {
		// Builds new delegates from the same model and method id instead of keeping the registered
		// ones, so removal works only if ItemEventHandler.Delegate instances with equal target and
		// id compare equal.
		first.removeItemAddedListener(createItemHandler(this, itemAddedId));
		second.removeItemAddedListener(createItemHandler(this, itemAddedId));
		first.removeItemRemovedListener(createItemHandler(this, itemRemovedId));
		second.removeItemRemovedListener(createItemHandler(this, itemRemovedId));
		first.removeItemChangedListener(createItemHandler(this, itemChangedId));
		second.removeItemChangedListener(createItemHandler(this, itemChangedId));
	}

	//extended utilities
	public final boolean containsAll(Collection<?> collection) {
		return CollectionExtensions.containsAll(this, collection);
	}

	public final boolean removeAll(Collection<?> collection) {
		return CollectionExtensions.removeAll(this, collection);
	}

	public final boolean retainAll(Collection<?> collection) {
		return CollectionExtensions.retainAll(this, collection);
	}

	public final boolean addAll(Collection<? extends T> collection) {
		return CollectionExtensions.addAll(this, collection);
	}

	public final boolean isEmpty() {
		// The composite is empty only when both models report size zero.
		return this.size() <= 0;
	}

	public final Object[] toArray() {
		// The result array is sized from size(), read after the enumerator is created.
		return CollectionExtensions.toArray(this.enumerator_2(), this.size());
	}

	public final <E> E[] toArray(E[] a) {
		return CollectionExtensions.toArray(this.enumerator_2(), this.size(), a);
	}

	public Iterator<T> iterator() {
		// Adapts the combined enumerator to java.util.Iterator, so for-each loops such as the one
		// in copyTo walk both models.
		return Bridge.wrapEnumerator(enumerator_2());
	}
}
