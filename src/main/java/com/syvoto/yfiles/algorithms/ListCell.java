package com.syvoto.yfiles.algorithms;

/**
 * A cell of a doubly linked {@link YList}: it holds one element and links to its neighbours.
 */
public class ListCell {
  ListCell prev;
  ListCell next;
  Object info;

  ListCell(final Object info) {
    this.info = info;
  }

  /**
   * Returns the element held by this cell.
   */
  public final Object getInfo() {
    return info;
  }

  /**
   * Replaces the element held by this cell.
   */
  public final void setInfo(final Object value) {
    this.info = value;
  }

  /**
   * Returns the following cell, or <code>null</code> if this is the last cell.
   */
  public final ListCell succ() {
    return next;
  }

  /**
   * Returns the preceding cell, or <code>null</code> if this is the first cell.
   */
  public final ListCell pred() {
    return prev;
  }
}
