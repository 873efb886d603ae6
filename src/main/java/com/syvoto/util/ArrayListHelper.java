package com.syvoto.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Creates array lists.
 */
public final class ArrayListHelper {
  private ArrayListHelper() {
  }

  /**
   * Returns a new list of the elements of the sequence, so that the sequence can change while the list is
   * iterated.
   */
  public static <T> ArrayList<T> createArrayList(Iterable<? extends T> items) {
    if (items instanceof Collection) {
      return new ArrayList<T>((Collection<? extends T>) items);
    }
    ArrayList<T> list = new ArrayList<T>();
    for (T item : items) {
      list.add(item);
    }
    return list;
  }
}
