package com.syvoto.yfiles.utils;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * An immutable list of exactly one element.
 * @param <T> the type of the element.
 */
public class SingletonCollection<T> extends AbstractList<T> implements IListEnumerable<T>, IEnumerable<T> {
  private final T item;

  /**
   * Creates a list holding the given element.
   * @param item the element
   */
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
  public IEnumerator<T> enumerator() {
    return new SingleEnumerable<T>(item).enumerator();
  }

  @Override
  public Iterator<T> iterator() {
    return super.iterator();
  }

  @Override
  public Stream<T> stream() {
    return super.stream();
  }

  @Override
  public Stream<T> parallelStream() {
    return super.parallelStream();
  }
}
