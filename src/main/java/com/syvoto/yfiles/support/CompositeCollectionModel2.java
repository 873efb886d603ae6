/*
 * Joins two collection models with different element types R and S, both subtypes of T, into one
 * read-only view of T. The Class objects passed in let contains test an arbitrary object against
 * each model's element type before asking that model. Events from each model reach handlers
 * specific to that model. These rebuild the arguments as ItemEventArgs of T around the same item
 * and raise them through this composite's chains, with the composite as sender. Single-item add
 * and remove throw, clear empties both models, and dispose asks both models to drop the handlers.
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
public class CompositeCollectionModel2<T, R extends T, S extends T> implements Disposable, ICollectionModel<T>, Enumerable<T> {
	/**
	 * Runtime element types of the two models. contains checks an object against these before
	 * handing it to a typed model.
	 */
	private final Class<R> firstType;
	private final Class<S> secondType;
	private final ICollectionModel<R> first;
	private final ICollectionModel<S> second;

	/**
	 * Six distinct tokens, one per model and event kind. Each create method accepts only its own
	 * three and compares them by identity.
	 */
	static final MethodId firstItemAddedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel2#Collection1_ItemAdded(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)R"); //NOI18N
	static final MethodId secondItemAddedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel2#Collection2_ItemAdded(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)S"); //NOI18N
	static final MethodId firstItemRemovedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel2#Collection1_ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)R"); //NOI18N
	static final MethodId secondItemRemovedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel2#Collection2_ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)S"); //NOI18N
	static final MethodId firstItemChangedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel2#Collection1_ItemChanged(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)R"); //NOI18N
	static final MethodId secondItemChangedId = MethodId.create("com.syvoto.yfiles.support.CompositeCollectionModel2#Collection2_ItemChanged(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)S"); //NOI18N

	/**
	 * Listener chains typed with T, shared by events from both models; null until the first
	 * listener is added.
	 */
	private ItemEventHandler.Delegate<T> itemAddedDelegate;
	private ItemEventHandler.Delegate<T> itemRemovedDelegate;
	private ItemEventHandler.Delegate<T> itemChangedDelegate;

	/**
	 * Builds a delegate for the first model, keyed by the composite and methodId, that dispatches
	 * to the matching raiseFirst method. Passing a second-model id here makes every event throw
	 * IllegalArgumentException.
	 */
	static <T, R extends T, S extends T> ItemEventHandler.Delegate<R> createFirstItemHandler(
			final CompositeCollectionModel2<T, R, S> model,
			final MethodId methodId) {

		return new ItemEventHandler.Delegate<R>(model, methodId, new ItemEventHandler<R>() {
			public void handle(Object $sender, ItemEventArgs<R> itemEventArgs) {

				if (methodId == firstItemChangedId) {
					model.raiseFirstItemChanged($sender, itemEventArgs);
				} else if (methodId == firstItemRemovedId) {
					model.raiseFirstItemRemoved($sender, itemEventArgs);
				} else if (methodId == firstItemAddedId) {
					model.raiseFirstItemAdded($sender, itemEventArgs);
				} else {
					throw new IllegalArgumentException();
				}
			}
		});

	}

	/**
	 * Same as for the first model, but it accepts only the second-model ids and dispatches to the
	 * raiseSecond methods.
	 */
	static <T, R extends T, S extends T> ItemEventHandler.Delegate<S> createSecondItemHandler(
			final CompositeCollectionModel2<T, R, S> model,
			final MethodId methodId) {

		return new ItemEventHandler.Delegate<S>(model, methodId, new ItemEventHandler<S>() {
			public void handle(Object $sender, ItemEventArgs<S> itemEventArgs) {

				if (methodId == secondItemChangedId) {
					model.raiseSecondItemChanged($sender, itemEventArgs);
				} else if (methodId == secondItemRemovedId) {
					model.raiseSecondItemRemoved($sender, itemEventArgs);
				} else if (methodId == secondItemAddedId) {
					model.raiseSecondItemAdded($sender, itemEventArgs);
				} else {
					throw new IllegalArgumentException();
				}
			}
		});

	}

	/**
	 * The Class arguments must match the models' real element types, or contains misses items that
	 * are present. Handlers are registered at once, so both models reference this composite until
	 * dispose.
	 */
	public CompositeCollectionModel2( Class<R> firstType, Class<S> secondType, ICollectionModel<R> first, ICollectionModel<S> second ) {
		this.firstType = firstType;
		this.secondType = secondType;
		this.first = first;
		this.second = second;

		this.first.addItemAddedListener(createFirstItemHandler(this, firstItemAddedId));
		this.second.addItemAddedListener(createSecondItemHandler(this, secondItemAddedId));
		this.first.addItemRemovedListener(createFirstItemHandler(this, firstItemRemovedId));
		this.second.addItemRemovedListener(createSecondItemHandler(this, secondItemRemovedId));
		this.first.addItemChangedListener(createFirstItemHandler(this, firstItemChangedId));
		this.second.addItemChangedListener(createSecondItemHandler(this, secondItemChangedId));
	}

	private void raiseSecondItemAdded( Object sender, ItemEventArgs<S> args ) {
		if(itemAddedDelegate != null) {
			// A new ItemEventArgs of T wraps the same item, because an ItemEventArgs of S is not
			// an ItemEventArgs of T under Java generics. The original sender is replaced by this
			// composite.
			itemAddedDelegate.handle(this, new ItemEventArgs<T>(args.getItem()));
		}
	}

	private void raiseFirstItemAdded( Object sender, ItemEventArgs<R> args) {
		if(itemAddedDelegate != null) {
			itemAddedDelegate.handle(this, new ItemEventArgs<T>(args.getItem()));
		}
	}

	private void raiseSecondItemChanged( Object sender, ItemEventArgs<S> args ) {
		if(itemChangedDelegate != null) {
			itemChangedDelegate.handle(this, new ItemEventArgs<T>(args.getItem()));
		}
	}

	private void raiseFirstItemChanged( Object sender, ItemEventArgs<R> args ) {
		if(itemChangedDelegate != null) {
			itemChangedDelegate.handle(this, new ItemEventArgs<T>(args.getItem()));
		}
	}

	private void raiseSecondItemRemoved( Object sender, ItemEventArgs<S> args ) {
		if(itemRemovedDelegate != null) {
			itemRemovedDelegate.handle(this, new ItemEventArgs<T>(args.getItem()));
		}
	}

	private void raiseFirstItemRemoved( Object sender, ItemEventArgs<R> args ) {
		if(itemRemovedDelegate != null) {
			itemRemovedDelegate.handle(this, new ItemEventArgs<T>(args.getItem()));
		}
	}


	public final void addItemAddedListener (ItemEventHandler<T> handler) {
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
		throw new UnsupportedOperationException();
	}

	public final void clear() {
		first.clear();
		second.clear();
	}

	public final boolean contains(Object item) {
		// A first-type item that the first model lacks still falls through to the second test,
		// because one object can be an instance of both R and S. For example, when both are T,
		// both models get searched.
		if (firstType.isInstance(item) && first.contains(item)) {
			return true;
		}
		if (secondType.isInstance(item)) {
			return second.contains(item);
		}
		// Objects of neither type, null included, give false without either model being asked,
		// because isInstance(null) is false.
		return false;
	}

	public final void copyTo(T[] array, int arrayIndex) {
		int breakFlag = AbstractUndoUnit.breakFlag;

		// Checks room for all size() elements before copying. For example, length 4 with index 1
		// and size 3 fits exactly, while size 4 would throw.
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
		// Builds new delegates with the same model and ids instead of keeping the registered ones,
		// so removal works only if such delegates compare equal.
		first.removeItemAddedListener(createFirstItemHandler(this, firstItemAddedId));
		second.removeItemAddedListener(createSecondItemHandler(this, secondItemAddedId));
		first.removeItemRemovedListener(createFirstItemHandler(this, firstItemRemovedId));
		second.removeItemRemovedListener(createSecondItemHandler(this, secondItemRemovedId));
		first.removeItemChangedListener(createFirstItemHandler(this, firstItemChangedId));
		second.removeItemChangedListener(createSecondItemHandler(this, secondItemChangedId));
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
