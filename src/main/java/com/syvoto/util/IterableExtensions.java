package com.syvoto.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Queries over sequences.
 */
public final class IterableExtensions {
  private IterableExtensions() {
  }

  /**
   * Returns whether the sequence has any element.
   */
  public static boolean any(final Iterable<?> source) {
    return source.iterator().hasNext();
  }

  /**
   * Returns whether the sequence contains the value, compared with <code>equals</code>.
   */
  public static boolean contains(final Iterable<?> source, final Object value) {
    if (source instanceof Collection) {
      return ((Collection<?>) source).contains(value);
    }
    for (Object item : source) {
      if (value == null ? item == null : value.equals(item)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the number of elements of the sequence.
   */
  public static int count(final Iterable<?> source) {
    if (source instanceof Collection) {
      return ((Collection<?>) source).size();
    }
    if (source instanceof IListEnumerable) {
      return ((IListEnumerable<?>) source).size();
    }
    int count = 0;
    for (Iterator<?> it = source.iterator(); it.hasNext(); it.next()) {
      count++;
    }
    return count;
  }

  /**
   * Returns the element at the given index of the sequence.
   * @throws IndexOutOfBoundsException if the sequence is shorter.
   */
  public static <T> T elementAt(final Iterable<T> source, final int index) {
    if (source instanceof List) {
      return ((List<T>) source).get(index);
    }
    if (index >= 0) {
      int i = 0;
      for (T item : source) {
        if (i++ == index) {
          return item;
        }
      }
    }
    throw new IndexOutOfBoundsException("Index: " + index);
  }

  /**
   * Returns the first element of the sequence.
   * @throws NoSuchElementException if the sequence is empty.
   */
  public static <T> T first(final Iterable<T> source) {
    return source.iterator().next();
  }

  /**
   * Returns the first element of the sequence, or <code>null</code> if it is empty.
   */
  public static <T> T firstOrDefault(final Iterable<T> source) {
    Iterator<T> it = source.iterator();
    return it.hasNext() ? it.next() : null;
  }

  /**
   * Returns the first element of the sequence that meets the predicate, or <code>null</code> if none does.
   */
  public static <T> T firstOrDefault(final Iterable<T> source, final Func2<? super T, Boolean> predicate) {
    for (T item : source) {
      if (predicate.func(item)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Returns the last element of the sequence.
   * @throws NoSuchElementException if the sequence is empty.
   */
  public static <T> T last(final Iterable<T> source) {
    Iterator<T> it = source.iterator();
    if (!it.hasNext()) {
      throw new NoSuchElementException();
    }
    T last = it.next();
    while (it.hasNext()) {
      last = it.next();
    }
    return last;
  }

  /**
   * Returns the last element of the sequence, or <code>null</code> if it is empty.
   */
  public static <T> T lastOrDefault(final Iterable<T> source) {
    T last = null;
    for (T item : source) {
      last = item;
    }
    return last;
  }

  /**
   * Returns the elements of the sequence that are instances of the given type.
   */
  public static <T> Iterable<T> ofType(final Class<T> type, final Iterable<?> source) {
    List<T> result = new ArrayList<T>();
    for (Object item : source) {
      if (type.isInstance(item)) {
        result.add(type.cast(item));
      }
    }
    return result;
  }

  /**
   * Returns the results of the selector for the elements of the sequence.
   */
  public static <T, R> Iterable<R> select(final Iterable<T> source, final Func2<? super T, R> selector) {
    List<R> result = new ArrayList<R>();
    for (T item : source) {
      result.add(selector.func(item));
    }
    return result;
  }

  /**
   * Returns the numbers of the sequence in an array.
   */
  public static double[] toArray(final Iterable<Double> source) {
    double[] result = new double[count(source)];
    int i = 0;
    for (Double value : source) {
      result[i++] = value;
    }
    return result;
  }

  /**
   * Returns the elements of the sequence in a new list.
   */
  public static <T> List<T> toList(final Iterable<T> source) {
    List<T> result = new ArrayList<T>();
    for (T item : source) {
      result.add(item);
    }
    return result;
  }

  /**
   * Combines the elements of the sequence, starting with the seed: each step passes the result so far and
   * the next element to the function.
   */
  public static <T, A> A aggregate(final Iterable<T> source, final A seed, final Func3<A, ? super T, A> function) {
    A result = seed;
    for (T item : source) {
      result = function.func(result, item);
    }
    return result;
  }
}
