package com.syvoto.yfiles.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Query helpers for iterables. The methods returning an {@link IEnumerable} are lazy: they read
 * their source each time the result is enumerated.
 */
@Deprecated
@Internal
public final class IterableExtensions {
  private IterableExtensions() {
  }

  /**
   * Gets the first element.
   * @param items the elements
   * @return the first element
   * @throws NoSuchElementException if there is none
   */
  public static <T> T first(Iterable<T> items) {
    Iterator<T> it = items.iterator();
    if (!it.hasNext()) {
      throw new NoSuchElementException("The sequence is empty.");
    }
    return it.next();
  }

  /**
   * Gets the last element.
   * @param items the elements
   * @return the last element
   * @throws NoSuchElementException if there is none
   */
  public static <T> T last(Iterable<T> items) {
    if (items instanceof List) {
      List<T> list = (List<T>) items;
      if (list.isEmpty()) {
        throw new NoSuchElementException("The sequence is empty.");
      }
      return list.get(list.size() - 1);
    }
    Iterator<T> it = items.iterator();
    if (!it.hasNext()) {
      throw new NoSuchElementException("The sequence is empty.");
    }
    T last = it.next();
    while (it.hasNext()) {
      last = it.next();
    }
    return last;
  }

  /**
   * Gets the last element, or <code>null</code> if there is none.
   * @param items the elements
   * @return the last element or <code>null</code>
   */
  public static <T> T lastOrDefault(Iterable<T> items) {
    T last = null;
    for (T item : items) {
      last = item;
    }
    return last;
  }

  /**
   * Gets the first element, or <code>null</code> if there is none.
   * @param items the elements
   * @return the first element or <code>null</code>
   */
  public static <T> T firstOrDefault(Iterable<T> items) {
    Iterator<T> it = items.iterator();
    return it.hasNext() ? it.next() : null;
  }

  /**
   * Gets the first element that matches the predicate, or <code>null</code> if none does.
   * @param items the elements
   * @param predicate the predicate
   * @return the first matching element or <code>null</code>
   */
  public static <T> T firstOrDefault(Iterable<T> items, Function<? super T, Boolean> predicate) {
    for (T item : items) {
      if (predicate.apply(item)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Gets the element at the given position.
   * @param items the elements
   * @param index the position, starting at <code>0</code>
   * @return the element
   * @throws IndexOutOfBoundsException if there are not enough elements
   */
  public static <T> T elementAt(Iterable<T> items, int index) {
    if (index < 0) {
      throw new IndexOutOfBoundsException("Index: " + index);
    }
    if (items instanceof List) {
      return ((List<T>) items).get(index);
    }
    int i = 0;
    for (T item : items) {
      if (i++ == index) {
        return item;
      }
    }
    throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + i);
  }

  /**
   * Counts the elements.
   * @param items the elements
   * @return the number of elements
   */
  public static int count(Iterable<?> items) {
    if (items instanceof Collection) {
      return ((Collection<?>) items).size();
    }
    int count = 0;
    for (Iterator<?> it = items.iterator(); it.hasNext(); it.next()) {
      count++;
    }
    return count;
  }

  /**
   * Combines the elements, starting with the seed, in their order.
   * @param items the elements
   * @param seed the start value
   * @param function combines the value so far with the next element
   * @return the final value
   */
  public static <T, A> A aggregate(Iterable<T> items, A seed, BiFunction<A, ? super T, A> function) {
    A result = seed;
    for (T item : items) {
      result = function.apply(result, item);
    }
    return result;
  }

  /**
   * Gets the elements that match the predicate.
   * @param items the elements
   * @param predicate the predicate
   * @return the matching elements, in their order
   */
  public static <T> IEnumerable<T> where(final Iterable<T> items, final Function<? super T, Boolean> predicate) {
    return Bridge.wrapIterable(new Iterable<T>() {
      @Override
      public Iterator<T> iterator() {
        return new Iterator<T>() {
          private final Iterator<T> source = items.iterator();
          private T next;
          private boolean hasNext;

          @Override
          public boolean hasNext() {
            while (!hasNext && source.hasNext()) {
              T item = source.next();
              if (predicate.apply(item)) {
                next = item;
                hasNext = true;
              }
            }
            return hasNext;
          }

          @Override
          public T next() {
            if (!hasNext()) {
              throw new NoSuchElementException();
            }
            hasNext = false;
            T result = next;
            next = null;
            return result;
          }
        };
      }
    });
  }

  /**
   * Gets the elements of all iterables that the selector returns for the elements. The result is
   * a view: it reads the source each time it is enumerated or indexed.
   * @param items the elements
   * @param selector gives the iterable of an element
   * @return the concatenated elements
   */
  public static <T, R> IListEnumerable<R> selectMany(final Iterable<T> items,
      final Function<? super T, ? extends Iterable<R>> selector) {
    return new IterableListView<R>(new Iterable<R>() {
      @Override
      public Iterator<R> iterator() {
        return new Iterator<R>() {
          private final Iterator<T> source = items.iterator();
          private Iterator<R> current = Collections.emptyIterator();

          @Override
          public boolean hasNext() {
            while (!current.hasNext() && source.hasNext()) {
              current = selector.apply(source.next()).iterator();
            }
            return current.hasNext();
          }

          @Override
          public R next() {
            if (!hasNext()) {
              throw new NoSuchElementException();
            }
            return current.next();
          }
        };
      }
    });
  }

  /**
   * Gets the elements in reverse order. The elements are collected when the result is
   * enumerated.
   * @param items the elements
   * @return the elements from the last to the first
   */
  public static <T> IEnumerable<T> reverse(final Iterable<T> items) {
    return Bridge.wrapIterable(new Iterable<T>() {
      @Override
      public Iterator<T> iterator() {
        List<T> list = toList(items);
        Collections.reverse(list);
        return list.iterator();
      }
    });
  }

  /**
   * Gets the elements as elements of another type. The elements are cast when they are read.
   * @param items the elements
   * @return the same elements
   */
  @SuppressWarnings("unchecked")
  public static <T> IEnumerable<T> cast(final Iterable<?> items) {
    return Bridge.wrapIterable((Iterable<T>) items);
  }

  /**
   * Copies the elements into a new list.
   * @param items the elements
   * @return a new list holding the elements
   */
  public static <T> List<T> toList(Iterable<T> items) {
    List<T> list = new ArrayList<T>();
    for (T item : items) {
      list.add(item);
    }
    return list;
  }

  /**
   * Copies the elements into a new array.
   * @param type the component type of the array
   * @param items the elements
   * @return a new array holding the elements
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(Class<T> type, Iterable<? extends T> items) {
    List<T> list = new ArrayList<T>();
    for (T item : items) {
      list.add(item);
    }
    return list.toArray((T[]) Array.newInstance(type, list.size()));
  }

  /**
   * A read-only list view of an iterable. Size and index access enumerate the iterable.
   */
  private static final class IterableListView<T> implements IListEnumerable<T>, IEnumerable<T> {
    private final Iterable<T> source;

    IterableListView(Iterable<T> source) {
      this.source = source;
    }

    @Override
    public int size() {
      return count(source);
    }

    @Override
    public T getItem(int index) {
      return elementAt(source, index);
    }

    @Override
    public IEnumerator<T> enumerator() {
      return CollectionExtensions.getEnumerator(source);
    }
  }
}
