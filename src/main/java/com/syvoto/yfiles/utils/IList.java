/*
 * Declares a list type that inherits both ICollection and List, and most defaults here settle the
 * clash between the two by delegating to ICollection's version. List methods therefore use the
 * same enumerator-based helpers, and remove(Object) still throws UnsupportedOperationException.
 */
package com.syvoto.yfiles.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A sequential collection of elements.
 * @param <T> the generic element type.
 */
public interface IList<T> extends ICollection<T>, List<T> {
  /**
   * An empty list, which is immutable.
   *
   * @see List
   */
  public static final IList EMPTY = EmptyList.EMPTY;

  @Override
  default boolean containsAll(final Collection<?> c) {
    return ICollection.super.containsAll(c);
  }

  @Override
  default boolean removeAll(final Collection<?> c) {
    return ICollection.super.removeAll(c);
  }

  @Override
  default boolean retainAll(final Collection<?> c) {
    return ICollection.super.retainAll(c);
  }

  @Override
  default boolean addAll(final Collection<? extends T> c) {
    return ICollection.super.addAll(c);
  }

  @Override
  default boolean remove(Object object) {
    return ICollection.super.remove(object);
  }

  @Override
  default boolean isEmpty() {
    return ICollection.super.isEmpty();
  }

  @Override
  default Object[] toArray() {
    return ICollection.super.toArray();
  }

  @Override
  default <K> K[] toArray(K[] a) {
    return ICollection.super.toArray(a);
  }

  @Override
  default Iterator<T> iterator() {
    return ICollection.super.iterator();
  }

  /**
   * Index-based insertion has no ICollection counterpart, so this default throws for every call
   * unless an implementing class overrides it.
   */
  @Override
  default boolean addAll(int index, Collection<? extends T> c) {
    throw new UnsupportedOperationException();
  }
}
