package com.syvoto.yfiles.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Converts between the {@link IEnumerable}/{@link IEnumerator} types of this library and the
 * {@link Iterable}/{@link Iterator} types of Java. All wrappers are live views on their source.
 */
@Deprecated
@Internal
public final class Bridge {
  private Bridge() {
  }

  /**
   * Wraps an enumerator as an iterator.
   * @param enumerator the enumerator to wrap
   * @return an iterator returning the elements of the enumerator
   */
  public static <T> Iterator<T> wrapEnumerator(final IEnumerator<T> enumerator) {
    if (enumerator instanceof Iterator) {
      return (Iterator<T>) enumerator;
    }
    return new EnumeratorIterator<T>(enumerator);
  }

  /**
   * Wraps an enumerator so that it can be used as an {@link IEnumerator} and as an {@link Iterator}.
   * @param enumerator the enumerator to wrap
   * @return an enumerator that is also an iterator
   */
  public static <T> IEnumerator<T> wrapIterator(final IEnumerator<T> enumerator) {
    if (enumerator instanceof Iterator) {
      return enumerator;
    }
    return new EnumeratorIterator<T>(enumerator);
  }

  /**
   * Wraps an iterable as an enumerable. An iterable that already is an enumerable is returned as it
   * is.
   * @param iterable the iterable to wrap
   * @return an enumerable returning the elements of the iterable
   */
  public static <T> IEnumerable<T> wrapIterable(final Iterable<T> iterable) {
    if (iterable instanceof IEnumerable) {
      return (IEnumerable<T>) iterable;
    }
    return new IEnumerable<T>() {
      @Override
      public IEnumerator<T> enumerator() {
        return new IteratorEnumerator<T>(iterable);
      }

      @Override
      public Iterator<T> iterator() {
        return iterable.iterator();
      }
    };
  }

  /**
   * Wraps the entries of a map as an enumerable.
   * @param map the map
   * @return an enumerable returning the entries of the map
   */
  public static <K, V> IEnumerable<Map.Entry<K, V>> wrapIterable(final Map<K, V> map) {
    return wrapIterable(map.entrySet());
  }

  /**
   * Wraps an array as an enumerable. Later changes of the array elements are seen.
   * @param array the array to wrap
   * @return an enumerable returning the elements of the array
   */
  public static <T> IEnumerable<T> wrapIterable(final T[] array) {
    return wrapIterable(Arrays.asList(array));
  }

  /**
   * Returns the given enumerable as an untyped iterable.
   * @param enumerable the enumerable
   * @return the same elements, without their element type
   */
  public static Iterable castEnumerable(final IEnumerable<?> enumerable) {
    return (Iterable) enumerable;
  }

  /**
   * An enumerator that reads its elements from an iterator. {@link #reset()} starts a new iterator
   * from the source iterable.
   */
  static final class IteratorEnumerator<T> implements IEnumerator<T> {
    private final Iterable<? extends T> source;
    private Iterator<? extends T> iterator;
    private T current;
    private boolean hasCurrent;

    IteratorEnumerator(Iterable<? extends T> source) {
      this.source = source;
      this.iterator = source.iterator();
    }

    @Override
    public T current() {
      if (!hasCurrent) {
        throw new NoSuchElementException();
      }
      return current;
    }

    @Override
    public boolean moveNext() {
      if (iterator.hasNext()) {
        current = iterator.next();
        hasCurrent = true;
      } else {
        current = null;
        hasCurrent = false;
      }
      return hasCurrent;
    }

    @Override
    public void reset() {
      iterator = source.iterator();
      current = null;
      hasCurrent = false;
    }

    @Override
    public void dispose() {
    }
  }

  /**
   * An iterator that reads its elements from an enumerator; it is also usable as the enumerator
   * itself.
   */
  private static final class EnumeratorIterator<T> implements IEnumerator<T>, Iterator<T> {
    private final IEnumerator<T> enumerator;
    private boolean fetched;
    private boolean hasItem;

    EnumeratorIterator(IEnumerator<T> enumerator) {
      this.enumerator = enumerator;
    }

    @Override
    public boolean hasNext() {
      if (!fetched) {
        hasItem = enumerator.moveNext();
        fetched = true;
      }
      return hasItem;
    }

    @Override
    public T next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      fetched = false;
      return enumerator.current();
    }

    @Override
    public T current() {
      return enumerator.current();
    }

    @Override
    public boolean moveNext() {
      if (fetched) {
        fetched = false;
        return hasItem;
      }
      return enumerator.moveNext();
    }

    @Override
    public void reset() {
      fetched = false;
      enumerator.reset();
    }

    @Override
    public void dispose() {
      enumerator.dispose();
    }
  }
}
