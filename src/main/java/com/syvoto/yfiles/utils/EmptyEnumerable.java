package com.syvoto.yfiles.utils;

/**
 * An enumerable without elements.
 * @param <T> The type of objects to enumerate.
 */
final class EmptyEnumerable<T> implements IEnumerable<T> {
  public static final IEnumerable EMPTY = new EmptyEnumerable();

  private EmptyEnumerable() {
  }

  @Override
  public final IEnumerator<T> enumerator() {
    return EmptyEnumerator.EMPTY;
  }
}
