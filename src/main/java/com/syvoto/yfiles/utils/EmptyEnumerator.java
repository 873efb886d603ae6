package com.syvoto.yfiles.utils;

import java.util.NoSuchElementException;

/**
 * An enumerator without elements.
 * @param <T> The type of objects to enumerate.
 */
final class EmptyEnumerator<T> implements IEnumerator<T> {
  public static final IEnumerator EMPTY = new EmptyEnumerator();

  private EmptyEnumerator() {
  }

  @Override
  public final T current() {
    throw new NoSuchElementException();
  }

  @Override
  public final boolean moveNext() {
    return false;
  }

  @Override
  public final void reset() {
  }

  @Override
  public final void dispose() {
  }
}
