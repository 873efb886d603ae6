package com.syvoto.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for collections and sequences.
 */
public final class CollectionExtensions {
  private CollectionExtensions() {
  }

  /**
   * Returns an enumerator over the given sequence. {@link Enumerator#reset() Resetting} it starts a new
   * iteration of the sequence.
   */
  public static <T> Enumerator<T> getEnumerator(final Iterable<T> iterable) {
    if (iterable instanceof Enumerable) {
      return ((Enumerable<T>) iterable).enumerator_2();
    }
    return new IterableEnumerator<T>(iterable);
  }

  /**
   * Adds all elements of the sequence to the collection.
   * @return whether the collection changed.
   */
  public static <T> boolean addAll(final Collection<T> collection, final Iterable<? extends T> items) {
    boolean changed = false;
    for (T item : items) {
      changed |= collection.add(item);
    }
    return changed;
  }

  /**
   * Returns whether the collection contains all of the items.
   */
  public static boolean containsAll(final Collection<?> collection, final Collection<?> items) {
    for (Object item : items) {
      if (!collection.contains(item)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes all of the items from the collection.
   * @return whether the collection changed.
   */
  public static boolean removeAll(final Collection<?> collection, final Collection<?> items) {
    boolean changed = false;
    for (Object item : new ArrayList<Object>(items)) {
      while (collection.remove(item)) {
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Removes all elements from the collection that the items do not contain.
   * @return whether the collection changed.
   */
  public static boolean retainAll(final Collection<?> collection, final Collection<?> items) {
    List<Object> removed = new ArrayList<Object>();
    for (Object element : collection) {
      if (!items.contains(element)) {
        removed.add(element);
      }
    }
    for (Object element : removed) {
      collection.remove(element);
    }
    return !removed.isEmpty();
  }

  /**
   * Copies the elements of the sequence into the array, starting at the given index.
   */
  public static <T> void copyTo(final Iterable<? extends T> items, final T[] array, final int index) {
    int i = index;
    for (T item : items) {
      array[i++] = item;
    }
  }

  /**
   * Returns the <code>size</code> elements of the enumerator in a new array.
   */
  public static Object[] toArray(final Enumerator<?> enumerator, final int size) {
    Object[] result = new Object[size];
    int i = 0;
    while (i < size && enumerator.moveNext()) {
      result[i++] = enumerator.current();
    }
    return result;
  }

  /**
   * Returns the <code>size</code> elements of the enumerator in the given array if it is large enough,
   * else in a new array of the same component type. A larger array gets <code>null</code> after the last
   * element.
   */
  @SuppressWarnings("unchecked")
  public static <E> E[] toArray(final Enumerator<?> enumerator, final int size, final E[] array) {
    E[] result = array.length >= size ? array : (E[]) Array.newInstance(array.getClass().getComponentType(), size);
    int i = 0;
    while (i < size && enumerator.moveNext()) {
      result[i++] = (E) enumerator.current();
    }
    if (result.length > i) {
      result[i] = null;
    }
    return result;
  }

  private static final class IterableEnumerator<T> implements Enumerator<T> {
    private final Iterable<T> iterable;
    private Iterator<T> iterator;
    private T current;

    IterableEnumerator(Iterable<T> iterable) {
      this.iterable = iterable;
    }

    @Override
    public boolean moveNext() {
      if (iterator == null) {
        iterator = iterable.iterator();
      }
      if (iterator.hasNext()) {
        current = iterator.next();
        return true;
      }
      current = null;
      return false;
    }

    @Override
    public void reset() {
      iterator = null;
      current = null;
    }

    @Override
    public T current() {
      return current;
    }

    @Override
    public void dispose() {
      iterator = null;
      current = null;
    }
  }
}
