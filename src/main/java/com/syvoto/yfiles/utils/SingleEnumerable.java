package com.syvoto.yfiles.utils;

import java.util.NoSuchElementException;

/**
 * An enumerable that holds exactly one element, which may be <code>null</code>.
 * @param <T> The type of the element.
 */
public final class SingleEnumerable<T> implements IEnumerable<T> {
  private final T element;

  /**
   * Creates an enumerable holding the given element.
   * @param element the element
   */
  public SingleEnumerable(T element) {
    this.element = element;
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return new IEnumerator<T>() {
      private int position = -1;

      @Override
      public T current() {
        if (position != 0) {
          throw new NoSuchElementException();
        }
        return element;
      }

      @Override
      public boolean moveNext() {
        if (position < 1) {
          position++;
        }
        return position == 0;
      }

      @Override
      public void reset() {
        position = -1;
      }

      @Override
      public void dispose() {
      }
    };
  }
}
