package com.syvoto.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Converts between the {@link Iterator}/{@link Iterable} and the {@link Enumerator}/{@link Enumerable}
 * views of a sequence.
 */
public final class Bridge {
  private Bridge() {
  }

  /**
   * Returns an iterator that steps through the given enumerator; an enumerator that already is an
   * iterator is returned as it is.
   */
  @SuppressWarnings("unchecked")
  public static <T> Iterator<T> wrapEnumerator(final Enumerator<T> enumerator) {
    if (enumerator instanceof Iterator) {
      return (Iterator<T>) enumerator;
    }
    return new EnumeratorIterator<T>(enumerator);
  }

  /**
   * Returns an enumerator over the elements of the given enumerator that can also be used as an
   * {@link Iterator}; an enumerator that already is an iterator is returned as it is.
   */
  public static <T> Enumerator<T> wrapIterator(final Enumerator<T> enumerator) {
    if (enumerator instanceof Iterator) {
      return enumerator;
    }
    return new EnumeratorIterator<T>(enumerator);
  }

  /**
   * Returns an enumerable view of the given iterable.
   */
  public static <T> Enumerable<T> wrapIterable(final Iterable<T> iterable) {
    if (iterable instanceof Enumerable) {
      return (Enumerable<T>) iterable;
    }
    return new IterableEnumerable<T>(iterable);
  }

  /**
   * Returns an enumerable view of the given array.
   */
  public static <T> Enumerable<T> wrapIterable(final T[] array) {
    return new IterableEnumerable<T>(Arrays.asList(array));
  }

  /**
   * Returns an enumerable view of the entries of the given map.
   */
  public static <K, V> Enumerable<Map.Entry<K, V>> wrapIterable(final Map<K, V> map) {
    return new IterableEnumerable<Map.Entry<K, V>>(map.entrySet());
  }

  /**
   * Returns the given sequence as an untyped enumerable; its elements are cast where they are used.
   */
  public static Enumerable castEnumerable(final Iterable iterable) {
    return wrapIterable(iterable);
  }

  /**
   * Returns the given enumerator with the element type the caller expects.
   */
  @SuppressWarnings("unchecked")
  public static <T> Enumerator<T> castEnumerator2(final Enumerator enumerator) {
    return (Enumerator<T>) enumerator;
  }

  /**
   * Steps through an enumerator both ways; {@link #hasNext()} looks ahead with
   * {@link Enumerator#moveNext()}, and {@link #next()} then takes the element it found.
   */
  private static final class EnumeratorIterator<T> implements Enumerator<T>, Iterator<T> {
    private final Enumerator<T> enumerator;
    private boolean peeked;
    private boolean hasNext;

    EnumeratorIterator(Enumerator<T> enumerator) {
      this.enumerator = enumerator;
    }

    @Override
    public boolean hasNext() {
      if (!peeked) {
        peeked = true;
        hasNext = enumerator.moveNext();
      }
      return hasNext;
    }

    @Override
    public T next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      peeked = false;
      return enumerator.current();
    }

    @Override
    public boolean moveNext() {
      if (peeked) {
        peeked = false;
        return hasNext;
      }
      return enumerator.moveNext();
    }

    @Override
    public T current() {
      return enumerator.current();
    }

    @Override
    public void reset() {
      peeked = false;
      enumerator.reset();
    }

    @Override
    public void dispose() {
      peeked = false;
      enumerator.dispose();
    }
  }

  private static final class IterableEnumerable<T> implements Enumerable<T> {
    private final Iterable<T> iterable;

    IterableEnumerable(Iterable<T> iterable) {
      this.iterable = iterable;
    }

    @Override
    public Enumerator<T> enumerator_2() {
      return CollectionExtensions.getEnumerator(iterable);
    }

    @Override
    public Iterator<T> iterator() {
      return iterable.iterator();
    }
  }
}
