package com.syvoto.util;

import java.util.AbstractList;

/**
 * An immutable list of exactly one element.
 * @param <T> the type of the element.
 */
public class SingletonCollection<T> extends AbstractList<T> implements IListEnumerable<T>, Enumerable<T> {
  private final T item;

  public SingletonCollection(T item) {
    this.item = item;
  }

  @Override
  public T get(int index) {
    if (index != 0) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: 1");
    }
    return item;
  }

  @Override
  public T getItem(int index) {
    return get(index);
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public Enumerator<T> enumerator_2() {
    return CollectionExtensions.getEnumerator(this);
  }

  /**
   * The stream of the collection (the list is an enumerable as well, whose stream is the same).
   */
  @Override
  public java.util.stream.Stream<T> stream() {
    return super.stream();
  }

  @Override
  public java.util.stream.Stream<T> parallelStream() {
    return super.parallelStream();
  }
}
