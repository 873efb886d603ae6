package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-only view of a list.
 * @param <T> the type of the elements.
 */
public class ListEnumerable<T> implements IListEnumerable<T>, IEnumerable<T> {
  private final List<T> list;

  /**
   * Creates a view of a new, empty {@link ArrayList}.
   */
  public ListEnumerable() {
    this(new ArrayList<T>());
  }

  /**
   * Creates a view of the given list; later changes of the list are seen through it.
   * @param list the list
   */
  public ListEnumerable(List<T> list) {
    if (list == null) {
      throw ExceptionHelper.createArgumentNullException("list");
    }
    this.list = list;
  }

  /**
   * Gets the list this view reads.
   * @return the list
   */
  public List<T> getBackingEnumerable() {
    return list;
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
  public IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(list);
  }
}
