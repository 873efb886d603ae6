package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Stream;

final class EmptyList<T> implements IList<T> {

  /**
   * Shared singleton. The constructor is private, so EMPTY is the only instance.
   */
  public static final IList EMPTY = new EmptyList();

  private EmptyList() {
  }

  /**
   * Gets a value indicating whether this collection is read-only.
   */
  public final boolean isReadOnly() {
    return true;
  }

  /**
   * Adding is not supported by this list.
   * @param item The object to add.
   * @throws UnsupportedOperationException always
   */
  @Override
  public final boolean add(T item) {
    // Adding throws, but remove(Object) returns false and clear does nothing, since the list never
    // holds an item.
    throw new UnsupportedOperationException("This is an empty collection.");
  }

  /**
   * Inserts an item into the list at the specified index.
   * @param idx The zero-based index at which the <code>item</code> should be inserted.
   * @param item The object to insert into the list.
   * @throws UnsupportedOperationException always
   */
  @Override
  public final void add(int idx, T item) {
    throw new UnsupportedOperationException();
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

  /**
   * Always returns -1.
   */
  @Override
  public final int indexOf(Object obj) {
    // No element can match, null included.
    return -1;
  }

  /**
   * Removes the element at the specified index.
   * @param index The zero-based index of the item to remove.
   * @throws UnsupportedOperationException Always.
   */
  @Override
  public final T remove(int index) {
    // Unlike remove(Object), removal by index throws, because no index is ever valid.
    throw new UnsupportedOperationException();
  }

  /**
   * Gets the element at the specified index.
   * @throws IllegalArgumentException Always.
   */
  @Override
  public final T get(int index) {
    // Any index fails, 0 included, and the exception is IllegalArgumentException rather than
    // IndexOutOfBoundsException.
    throw ExceptionHelper.createIllegalArgumentException("index", index, "This list is always empty."  );
  }

  /**
   * Sets the element at the specified index.
   * @throws UnsupportedOperationException Always.
   */
  @Override
  public final T set(int index, T value) {
    throw new UnsupportedOperationException();
  }

  /**
   * Determines whether this collection contains all the items in the
   * specified collection.
   * @param c The collection containing the items.
   * @return true if all elements in c are found in this collection.
   */
  @Override
  public final boolean containsAll(Collection<?> c) {
    return CollectionExtensions.containsAll(this, c);
  }

  /**
   * Removes all the elements in the specified collection from this collection.
   * @param c The collection containing the items.
   * @return <tt>true</tt> if this collection changed as a result of the call.
   */
  @Override
  public final boolean removeAll(Collection<?> c) {
    return CollectionExtensions.removeAll(this, c);
  }

  /**
   * Keeps only the elements contained in this collection that are contained
   * in the specified collection.
   * @param c The collection containing the elements to be retained in this collection.
   * @return <tt>true</tt> if this collection changed as a result of the call.
   */
  @Override
  public final boolean retainAll(Collection<?> c) {
    return CollectionExtensions.retainAll(this, c);
  }

  public final boolean addAll(Collection<? extends T> collection) {
    return CollectionExtensions.addAll(this, collection);
  }

  public boolean addAll(int index, Collection<? extends T> c) {
    throw new UnsupportedOperationException();
  }

  public final boolean isEmpty() {
    // size() is always 0, so this is always true.
    return size() <= 0;
  }

  public final Object[] toArray() {
    // With a size of 0 the result has no elements.
    return CollectionExtensions.toArray(enumerator(), size());
  }

  public final <E> E[] toArray(E[] array) {
    return CollectionExtensions.toArray(enumerator(), size(), array);
  }

  @Override
  public int lastIndexOf(Object o) {
    return -1;
  }

  /**
   * Unlike iterator(), list iterators are not supported and throw, so callers must traverse with
   * iterator().
   */
  @Override
  public ListIterator<T> listIterator() {
    throw new UnsupportedOperationException();
  }

  @Override
  public ListIterator<T> listIterator(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    // subList throws even for the range 0 to 0.
    throw new UnsupportedOperationException();
  }

  public Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator());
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
