/*
 * Provides one shared empty list: its size is zero, every item access throws, and its iterator
 * yields nothing.
 */
package com.syvoto.yfiles.support;

import com.syvoto.util.IListEnumerable;

import java.util.Collections;
import java.util.Iterator;

/**
 * A list without items.
 */
public final class EmptyListEnumerable<T> implements IListEnumerable<T>
{
  private static final EmptyListEnumerable INSTANCE = new EmptyListEnumerable();

  private EmptyListEnumerable() {
  }

  @SuppressWarnings("unchecked")
  public static <T> IListEnumerable<T> getInstance() {
    // One raw instance serves every element type, because no element is ever returned whose type
    // could clash.
    return (IListEnumerable<T>) INSTANCE;
  }

  public int size() {
    return 0;
  }

  public T getItem(int index) {
    // Every index is out of range, zero included, since the size is zero.
    throw new IndexOutOfBoundsException("index");
  }

  public Iterator<T> iterator() {
    return Collections.<T>emptyIterator();
  }
}
