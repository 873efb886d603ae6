package com.syvoto.util;

import java.util.Iterator;

/**
 * A collection without elements. It is immutable, so one instance serves for all element types.
 * @param <T> the type of the elements.
 */
public final class EmptyEnumerable<T> implements Enumerable<T>, IListEnumerable<T> {
  private static final EmptyEnumerable INSTANCE = new EmptyEnumerable();

  private EmptyEnumerable() {
  }

  /**
   * Returns the empty collection.
   */
  @SuppressWarnings("unchecked")
  public static <T> EmptyEnumerable<T> getInstance() {
    return INSTANCE;
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public T getItem(int index) {
    throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
  }

  @Override
  public Enumerator<T> enumerator_2() {
    return EmptyEnumerator.getInstance();
  }

  @Override
  public Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator_2());
  }

  /**
   * An enumerator without elements.
   */
  public static final class EmptyEnumerator<T> implements Enumerator<T> {
    private static final EmptyEnumerator INSTANCE = new EmptyEnumerator();

    private EmptyEnumerator() {
    }

    /**
     * Returns the empty enumerator.
     */
    @SuppressWarnings("unchecked")
    public static <T> EmptyEnumerator<T> getInstance() {
      return INSTANCE;
    }

    @Override
    public boolean moveNext() {
      return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public T current() {
      throw new IllegalStateException("The enumerator is empty.");
    }

    @Override
    public void dispose() {
    }
  }
}
