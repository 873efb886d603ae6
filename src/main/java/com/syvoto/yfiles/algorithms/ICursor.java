package com.syvoto.yfiles.algorithms;

/**
 * A read-only, bidirectional view on a sequence of objects.
 */
public interface ICursor {
  /**
   * Whether the cursor points to a valid object.
   */
  boolean ok();

  /**
   * Moves the cursor one step forward.
   */
  void next();

  /**
   * Moves the cursor one step backward.
   */
  void prev();

  /**
   * Moves the cursor to the first object of the sequence.
   */
  void toFirst();

  /**
   * Moves the cursor to the last object of the sequence.
   */
  void toLast();

  /**
   * The object the cursor points to.
   */
  Object current();

  /**
   * The number of objects in the whole sequence.
   */
  int size();
}
