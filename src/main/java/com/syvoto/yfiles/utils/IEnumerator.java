package com.syvoto.yfiles.utils;

/**
 * Supports a simple iteration over a collection. The enumerator starts before the first element;
 * {@link #moveNext()} advances it and {@link #current()} returns the element it stands on.
 * @param <T> The type of objects to enumerate.
 */
public interface IEnumerator<T> extends IDisposable {
  /**
   * An enumerator without elements.
   */
  public static final IEnumerator EMPTY = EmptyEnumerator.EMPTY;

  /**
   * Gets the element at the current position.
   * @return the current element
   */
  T current();

  /**
   * Advances to the next element.
   * @return <code>false</code> if the enumerator has passed the last element
   */
  boolean moveNext();

  /**
   * Sets the enumerator back to its initial position, before the first element.
   */
  void reset();
}
