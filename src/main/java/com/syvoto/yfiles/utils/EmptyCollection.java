package com.syvoto.yfiles.utils;

import java.util.stream.Stream;

final class EmptyCollection<T> implements ICollection<T> {

  /**
   * A shared stateless instance. It is a raw type, so callers cast it to the element type they
   * need.
   */
  public static final ICollection EMPTY = new EmptyCollection();

  /**
   * Gets a value indicating whether this collection is read-only.
   */
  public final boolean isReadOnly() {
    return true;
  }

  /**
   * Adding is not supported by this collection.
   * @param item The object to add.
   * @throws UnsupportedOperationException always
   */
  @Override
  public final boolean add(T item) {
    // Adding throws, while remove and clear quietly do nothing, because there is never anything to
    // remove.
    throw new UnsupportedOperationException("This is an empty collection.");
  }

  /**
   * Clears the collection.
   */
  @Override
  public final void clear() {
  }

  /**
   * Removes the specified object from the collection.
   * @param item The object to remove.
   * @return always false.
   */
  @Override
  public final boolean remove(Object item) {
    return false;
  }

  /**
   * Returns whether the given item is element of the collection.
   * @return always false.
   */
  @Override
  public final boolean contains(Object item) {
    return false;
  }

  /**
   * Gets the number of elements contained in this collection.
   */
  @Override
  public final int size() {
    return 0;
  }

  /**
   * Copies the items to the specified array starting at the
   * given index. There are no items to copy.
   */
  public final void copyItemsTo(T[] items, int startIndex) {
    // NOP
  }

  /**
   * Returns an enumerator for this collection instance.
   */
  @Override
  public final IEnumerator<T> enumerator() {
    return IEnumerator.EMPTY;
  }

  @Override
  public Stream<T> stream() {
    return Stream.empty();
  }

  @Override
  public Stream<T> parallelStream() {
    return Stream.empty();
  }
}
