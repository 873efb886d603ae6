package com.syvoto.yfiles.algorithms;

/**
 * A cursor over a sequence of nodes.
 */
public interface INodeCursor extends ICursor {
  /**
   * The node the cursor points to.
   */
  Node node();

  /**
   * Moves forward; past the last node the cursor wraps to the first.
   */
  void cyclicNext();

  /**
   * Moves backward; before the first node the cursor wraps to the last.
   */
  void cyclicPrev();
}
