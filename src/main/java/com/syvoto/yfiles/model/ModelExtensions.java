package com.syvoto.yfiles.model;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helpers for collections of model items.
 */
public final class ModelExtensions
{
  private ModelExtensions() {
  }

  /**
   * Gets the first item.
   * @throws NoSuchElementException if there is none.
   */
  public static <T> T first(Iterable<T> items) {
    Iterator<T> iterator = items.iterator();
    if (!iterator.hasNext()) {
      throw new NoSuchElementException();
    }
    return iterator.next();
  }

  /**
   * Gets the first item, or <code>null</code> if there is none.
   */
  public static <T> T firstOrDefault(Iterable<T> items) {
    Iterator<T> iterator = items.iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }
}
