package com.syvoto.util;

/**
 * Steps through the elements of a collection.
 * <p>
 * The enumerator starts before the first element; {@link #moveNext()} advances it and
 * {@link #current()} yields the element it stands on.
 * </p>
 * @param <T> the type of the elements.
 */
public interface Enumerator<T> extends Disposable {
  /**
   * Advances to the next element.
   * @return <code>false</code> if there is no next element.
   */
  boolean moveNext();

  /**
   * Goes back to the position before the first element.
   */
  void reset();

  /**
   * Gets the element the enumerator stands on.
   */
  T current();
}
