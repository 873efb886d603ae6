package com.syvoto.yfiles.utils;

import java.util.Iterator;

final class EmptyListEnumerable<T> implements IListEnumerable<T>, IEnumerable<T> {

  /**
   * The only instance, since the constructor is private.
   */
  public static final IListEnumerable EMPTY = new EmptyListEnumerable();

  private EmptyListEnumerable() {
    /* Make the constructor private */
  }

  /**
   * A type safe variant of EMPTY.
   */
  static final <T> IListEnumerable<T> getEmpty() {
    // The unchecked cast cannot fail at use, because no element is ever returned.
    return (IListEnumerable<T>)EMPTY;
  }

  /**
   * Gets the size of the list.
   */
  public final int size() {
    return 0;
  }

  /**
   * Gets the list's element with the specified index.
   */
  public final T getItem(int i) {
    // Every index throws, 0 included.
    throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("i", i, "This IListEnumerable is empty."  );
  }

  /**
   * Returns an enumerator for this collection instance.
   */
  public final IEnumerator<T> enumerator() {
    return EmptyEnumerator.EMPTY;
  }

  public Iterator<T> iterator() {
    return Bridge.wrapEnumerator(enumerator());
  }
}
