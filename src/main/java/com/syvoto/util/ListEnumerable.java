package com.syvoto.util;

import java.util.Iterator;
import java.util.List;

/**
 * A read-only view of a list.
 * @param <T> the type of the elements.
 */
public class ListEnumerable<T> implements IListEnumerable<T>, Enumerable<T> {
  private final List<T> list;

  /**
   * Creates a view of the given list; later changes of the list are seen through it.
   */
  public ListEnumerable(List<T> list) {
    if (list == null) {
      throw new NullPointerException("list");
    }
    this.list = list;
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public T getItem(int index) {
    return list.get(index);
  }

  @Override
  public Enumerator<T> enumerator_2() {
    return CollectionExtensions.getEnumerator(list);
  }

  @Override
  public Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator_2());
  }
}
