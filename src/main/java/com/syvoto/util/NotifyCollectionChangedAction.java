package com.syvoto.util;

/**
 * The kinds of changes of a collection.
 */
public enum NotifyCollectionChangedAction {
  /**
   * An item was added.
   */
  ADD,
  /**
   * An item was removed.
   */
  REMOVE,
  /**
   * An item was replaced by another.
   */
  REPLACE,
  /**
   * The content changed as a whole.
   */
  RESET
}
