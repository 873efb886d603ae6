/*
 * Presents one fixed element as a read-only list enumerable: size is always 1, index 0 is the only
 * valid position, and both enumeration paths go through a one-element list built on each call.
 */
package com.syvoto.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * A read-only collection of exactly one element.
 * @param <T> the type of the element.
 */
public class SingleEnumerable<T> implements IListEnumerable<T>, Enumerable<T> {
  private final T item;

  public SingleEnumerable(T item) {
    this.item = item;
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public T getItem(int index) {
    // Any index but 0, negative ones included, fails.
    if (index != 0) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: 1");
    }
    return item;
  }

  @Override
  public Enumerator<T> enumerator_2() {
    return CollectionExtensions.getEnumerator(Collections.singletonList(item));
  }

  @Override
  public Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator_2());
  }
}
