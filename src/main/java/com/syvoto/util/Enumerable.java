package com.syvoto.util;

/**
 * A collection that can be stepped through with an {@link Enumerator}.
 * @param <T> the type of the elements.
 */
public interface Enumerable<T> extends Iterable<T> {
  /**
   * Returns a new enumerator over the elements.
   */
  Enumerator<T> enumerator_2();
}
