package com.syvoto.util;

/**
 * A read-only list; it is also the newer generation's read-only list.
 * @param <T> the type of the elements.
 */
public interface IListEnumerable<T> extends com.syvoto.yfiles.utils.IListEnumerable<T> {
  /**
   * Gets the number of elements.
   */
  int size();

  /**
   * Gets the element at the given index.
   */
  T getItem(int index);
}
