package com.syvoto.yfiles.utils;

import java.util.List;

/**
 * A read-only list whose elements can be read by index.
 * @param <T> the type of the elements.
 */
public interface IListEnumerable<T> extends Iterable<T>, IEnumerable<T> {
  /**
   * An empty list enumerable.
   */
  public static final IListEnumerable EMPTY = EmptyListEnumerable.EMPTY;

  /**
   * Creates a read-only view of the given list; later changes of the list are seen through it.
   * @param list the list
   * @return the view
   */
  public static <T> IListEnumerable<T> create(List<T> list) {
    return new ListEnumerable<T>(list);
  }

  /**
   * Returns an enumerator over the elements, in the order of {@link #iterator()}.
   */
  @Override
  default IEnumerator<T> enumerator() {
    return new Bridge.IteratorEnumerator<T>(this);
  }

  /**
   * Gets the number of elements.
   * @return the number of elements
   */
  int size();

  /**
   * Gets the element at the given index.
   * @param index the index, from <code>0</code> to <code>size() - 1</code>
   * @return the element
   */
  T getItem(int index);
}
