package com.syvoto.yfiles.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helpers for collections and enumerables. The bulk operations only use the element operations of
 * their target, so the default methods of {@link ICollection} can rely on them.
 */
@Deprecated
@Internal
public final class CollectionExtensions {
  private CollectionExtensions() {
  }

  /**
   * Gets an enumerator over the given iterable. An {@link IEnumerable} yields its own enumerator.
   * @param iterable the iterable
   * @return an enumerator over the elements of the iterable
   */
  public static <T> IEnumerator<T> getEnumerator(final Iterable<T> iterable) {
    if (iterable instanceof IEnumerable) {
      return ((IEnumerable<T>) iterable).enumerator();
    }
    return new Bridge.IteratorEnumerator<T>(iterable);
  }

  /**
   * Checks whether the collection contains every element of the other collection.
   * @param collection the collection to search in
   * @param c the elements to search for
   * @return <code>true</code> if all elements are contained
   */
  public static boolean containsAll(final Collection<?> collection, final Collection<?> c) {
    for (Object o : c) {
      if (!collection.contains(o)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes every element of the other collection from the collection.
   * @param collection the collection to change
   * @param c the elements to remove
   * @return <code>true</code> if the collection changed
   */
  public static boolean removeAll(final Collection<?> collection, final Collection<?> c) {
    boolean changed = false;
    for (Object o : c) {
      while (collection.contains(o)) {
        if (!collection.remove(o)) {
          break;
        }
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Removes every element from the collection that the other collection does not contain.
   * @param collection the collection to change
   * @param c the elements to keep
   * @return <code>true</code> if the collection changed
   */
  public static boolean retainAll(final Collection<?> collection, final Collection<?> c) {
    Object[] items = collection.toArray();
    boolean changed = false;
    for (Object o : items) {
      if (!c.contains(o)) {
        changed |= collection.remove(o);
      }
    }
    return changed;
  }

  /**
   * Adds all elements of the iterable to the collection.
   * @param collection the collection to add to
   * @param items the elements to add
   * @return <code>true</code> if the collection changed
   */
  public static <T> boolean addAll(final Collection<T> collection, final Iterable<? extends T> items) {
    boolean changed = false;
    for (T item : items) {
      changed |= collection.add(item);
    }
    return changed;
  }

  /**
   * Copies the elements of the iterable into the array, starting at the given index.
   * @param items the elements to copy
   * @param array the target array
   * @param startIndex the index of the first element in the array
   */
  public static <T> void copyTo(final Iterable<? extends T> items, final T[] array, int startIndex) {
    for (T item : items) {
      array[startIndex++] = item;
    }
  }

  /**
   * Creates an array holding the elements of the enumerator.
   * @param enumerator the elements
   * @param size the number of elements
   * @return the new array
   */
  public static Object[] toArray(final IEnumerator<?> enumerator, final int size) {
    Object[] result = new Object[size];
    int i = 0;
    while (i < size && enumerator.moveNext()) {
      result[i++] = enumerator.current();
    }
    return result;
  }

  /**
   * Fills an array with the elements of the enumerator, following the contract of
   * {@link Collection#toArray(Object[])}: the given array is used if it is large enough, else a new
   * array of its component type is created.
   * @param enumerator the elements
   * @param size the number of elements
   * @param a the array to fill
   * @return the filled array
   */
  public static <K> K[] toArray(final IEnumerator<?> enumerator, final int size, K[] a) {
    K[] result = a.length >= size ? a : (K[]) Array.newInstance(a.getClass().getComponentType(), size);
    int i = 0;
    while (i < size && enumerator.moveNext()) {
      result[i++] = (K) enumerator.current();
    }
    if (result.length > size) {
      result[size] = null;
    }
    return result;
  }
}
