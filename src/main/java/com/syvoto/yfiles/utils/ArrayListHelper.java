package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Creates array lists.
 */
@Deprecated
@Internal
public final class ArrayListHelper {
  private ArrayListHelper() {
  }

  /**
   * Creates a new list holding the elements of the iterable, in their order. Later changes of the
   * iterable do not reach the list.
   * @param items the elements
   * @return the new list
   */
  public static <T> ArrayList<T> createArrayList(Iterable<T> items) {
    if (items instanceof Collection) {
      return new ArrayList<T>((Collection<T>) items);
    }
    ArrayList<T> list = new ArrayList<T>();
    for (T item : items) {
      list.add(item);
    }
    return list;
  }

  /**
   * Creates a new list holding the elements of the array, in their order.
   * @param items the elements
   * @return the new list
   */
  public static <T> ArrayList<T> createArrayList(T[] items) {
    return new ArrayList<T>(java.util.Arrays.asList(items));
  }
}
