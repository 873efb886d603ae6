package com.syvoto.yfiles.utils;

/**
 * The kinds of change that {@link CollectionChangeArgs} describe.
 */
public enum CollectionChangeAction {
  /**
   * Items were added.
   */
  ADD,
  /**
   * Items were removed.
   */
  REMOVE,
  /**
   * Items were replaced.
   */
  REPLACE,
  /**
   * Items were moved within the collection.
   */
  MOVE,
  /**
   * The content of the collection changed completely.
   */
  RESET
}
