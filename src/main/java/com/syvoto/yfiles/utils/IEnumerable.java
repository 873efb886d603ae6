package com.syvoto.yfiles.utils;

import java.util.Iterator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Exposes the enumerator, which supports a simple iteration over a collection of a specified type.
 * For mutable containers use {@link ICollection}.
 * @param <T> The type of objects to enumerate.
 */
public interface IEnumerable<T> extends Iterable<T> {
  /**
   * An empty enumerable that is immutable.
   */
  public static final IEnumerable EMPTY = EmptyEnumerable.EMPTY;

  /**
   * Helper method to create a single value enumerator.
   * @param element the element
   * @param <T> the type of the collection
   * @return an iterable containing a single value
   */
  public static <T> IEnumerable<T> create(T element) {
    // The single element may be null.
    return new SingleEnumerable<T>(element);
  }

  /**
   * Returns an enumerator that iterates through a collection.
   * @return An enumerator that can be used to iterate through the collection.
   */
  IEnumerator<T> enumerator();

  /**
   * Returns a sequential stream over the elements.
   * @return the stream
   */
  default Stream<T> stream() {
    // Uses the spliterator from Iterable, built on iterator() and thus on enumerator().
    return StreamSupport.stream(spliterator(), false);
  }

  /**
   * Returns a parallel stream over the elements.
   * @return the stream
   */
  default Stream<T> parallelStream() {
    return StreamSupport.stream(spliterator(), true);
  }

  /**
   * Returns an enumerable concatenating the provided enumerables iteration.
   * @param first An enumerable that is the first part of the returned enumerable.
   * @param second An enumerable that is the second part of the returned enumerable.
   * @return An enumerable that contains the concatenated elements of the two input enumerables.
   */
  static <T> IEnumerable<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    return new ConcatEnumerable<T>(first, second);
  }

  /**
   * Returns an enumerable concatenating the provided enumerables iteration.
   * @param ienum An {@link IEnumerable} that is concatenated sequentially to <code>this</code>.
   * @return An enumerable that contains the concatenated elements of the two input enumerables.
   */
  default IEnumerable<T> concat(Iterable<? extends T> ienum) {
    // The result reads this enumerable first, then ienum, lazily when enumerated.
    return new ConcatEnumerable<T>(this, ienum);
  }

  /**
   * Converts an {@link Iterable} into an {@link IEnumerable}.
   * @param iterable the given {@link Iterable}
   * @return the wrapped {@link IEnumerable}
   */
  public static <T> IEnumerable<T> create(Iterable<T> iterable) {
    // Wraps rather than copies, so later changes to the iterable are seen.
    return Bridge.wrapIterable(iterable);
  }

  /**
   * Returns an iterator that wraps the {@link #enumerator()} of this enumerable.
   * @return an iterator over the elements
   */
  @Override
  default Iterator<T> iterator() {
    return Bridge.wrapEnumerator(this.enumerator());
  }

}
