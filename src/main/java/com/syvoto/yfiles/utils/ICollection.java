package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * A generic collection that is enumerable and only embeds a to generics adapted sub-set of the methods of
 * {@link Collection}.
 * @param <T> the generic element type.
 */
public interface ICollection<T> extends IEnumerable<T>, Collection<T> {
  /**
   * An empty collection, which is immutable.
   * @see Collection
   */
  public static final ICollection EMPTY = EmptyCollection.EMPTY;

  /**
   * Returns an iterator that wraps the {@link #enumerator()} of this collection.
   * @return an iterator over the elements of this collection
   */
  @Override
  default Iterator<T> iterator() {
    // Iteration goes through enumerator(), so implementers supply only enumerator and size.
    return Bridge.wrapEnumerator(enumerator());
  }

  /**
   * Checks whether this collection contains the complete given collection.
   * @param c Test collection
   * @return true if this collection contains the given collection
   */
  @Override
  default boolean containsAll(final Collection<?> c) {
    return CollectionExtensions.containsAll(this, c);
  }

  /**
   * Removes all elements of the given collection from this collection.
   * @param c The collection of elements to subtract from this collection
   * @return true if this collection has been changed
   */
  @Override
  default boolean removeAll(final Collection<?> c) {
    return CollectionExtensions.removeAll(this, c);
  }

  /**
   * Keeps only all elements of the given collection in this collection.
   * @param c The collection of elements to keep in this collection
   * @return true if this collection has been changed
   */
  @Override
  default boolean retainAll(final Collection<?> c) {
    return CollectionExtensions.retainAll(this, c);
  }

  /**
   * Adds all elements of the given collection to this collection.
   * @param c The collection of elements to add to this collection
   * @return the result of the addition
   */
  @Override
  default boolean addAll(final Collection<? extends T> c) {
    return CollectionExtensions.addAll(this, c);
  }

  /**
   * This method is not supported by default. Throws
   * <code>UnsupportedOperationException</code> unconditionally.
   * @param object the element to remove
   * @return <code>true</code> if and only if the object was removed
   * @throws UnsupportedOperationException unconditionally
   */
  @Override
  default boolean remove(Object object) {
    // Collections supporting removal must override this.
    throw new UnsupportedOperationException();
  }

  @Override
  default boolean isEmpty() {
    try {
      // Relies on size(); an unsupported size propagates unchanged.
      return this.size() <= 0;
    } catch (UnsupportedOperationException e) {
      throw e;
    }
  }

  @Override
  default Object[] toArray() {
    // The size is passed so the array can be allocated before enumerating; it must match the
    // enumerated count.
    return CollectionExtensions.toArray(this.enumerator(), this.size());
  }

  @Override
  default <K> K[] toArray(K[] a) {
    return CollectionExtensions.toArray(this.enumerator(), this.size(), a);
  }

  @Override
  default Stream<T> stream() {
    // Both ICollection parents declare stream, so an explicit choice is needed to resolve the
    // conflict.
    return IEnumerable.super.stream();
  }

  @Override
  default Stream<T> parallelStream() {
    return IEnumerable.super.parallelStream();
  }
}
