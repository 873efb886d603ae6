package com.syvoto.yfiles.utils;

import java.util.NoSuchElementException;

/**
 * Helpers for {@link IListEnumerable}.
 */
@Deprecated
@Internal
public final class ListEnumerableExtensions {
  private ListEnumerableExtensions() {
  }

  /**
   * Gets the first element.
   * @param list the list
   * @return the first element
   * @throws NoSuchElementException if the list is empty
   */
  public static <T> T first(IListEnumerable<T> list) {
    if (list.size() == 0) {
      throw new NoSuchElementException("The list is empty.");
    }
    return list.getItem(0);
  }

  /**
   * Gets the last element.
   * @param list the list
   * @return the last element
   * @throws NoSuchElementException if the list is empty
   */
  public static <T> T last(IListEnumerable<T> list) {
    int size = list.size();
    if (size == 0) {
      throw new NoSuchElementException("The list is empty.");
    }
    return list.getItem(size - 1);
  }
}
