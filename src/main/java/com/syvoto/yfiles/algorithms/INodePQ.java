package com.syvoto.yfiles.algorithms;

/**
 * A min-priority queue of nodes with Object priorities.
 */
public interface INodePQ {
  /**
   * Adds the node, which must not be in the queue, with the given priority.
   */
  void add(Node node, Object priority);

  /**
   * Lowers the priority of a node in the queue.
   */
  void decreasePriority(Node node, Object priority);

  /**
   * Removes and returns a node of minimum priority.
   */
  Node removeMin();

  /**
   * Returns a node of minimum priority.
   */
  Node getMin();

  boolean contains(Node node);

  boolean isEmpty();

  /**
   * Returns the priority of a node in the queue.
   */
  Object getPriority(Node node);

  /**
   * Removes all nodes from the queue.
   */
  void clear();

  int size();
}
