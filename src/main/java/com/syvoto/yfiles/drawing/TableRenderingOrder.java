package com.syvoto.yfiles.drawing;

/**
 * The order in which the stripes of a table are painted and hit-tested.
 */
public enum TableRenderingOrder {
  /**
   * The columns come first, the rows after them.
   */
  COLUMNS_FIRST,
  /**
   * The rows come first, the columns after them.
   */
  ROWS_FIRST
}
