package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of edges.
 */
public interface IEdgeCursor extends ICursor {
  /**
   * The edge the cursor points to.
   */
  Edge edge();

  /**
   * Moves forward; past the last edge the cursor wraps to the first.
   */
  void cyclicNext();

  /**
   * Moves backward; before the first edge the cursor wraps to the last.
   */
  void cyclicPrev();
}
