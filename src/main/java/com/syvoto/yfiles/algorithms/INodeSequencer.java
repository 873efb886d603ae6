package com.syvoto.yfiles.algorithms;

/**
 * Puts the nodes of a graph into a sequence.
 */
public interface INodeSequencer {
  /**
   * Returns a cursor over the nodes of the graph in the sequence of this sequencer.
   */
  INodeCursor nodes(Graph graph);
}
