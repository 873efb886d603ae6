/*
 * Checks that the list-based priority queue returns the lowest priority first, leaves a node in
 * place on getMin, and forgets its nodes on clear.
 */
package com.syvoto.yfiles.layout.circular;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

import org.junit.jupiter.api.Test;

class ListNodePriorityQueueTest {
  @Test
  void getMinLeavesTheNodeInTheQueue() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    ListNodePriorityQueue queue = new ListNodePriorityQueue(graph);
    queue.add(a, 1);
    queue.add(b, 2);
    // a has priority 1, below b's 2, so a is the minimum; getMin must not remove it, because
    // removeMin returns it again afterwards.
    assertSame(a, queue.getMin());
    assertSame(a, queue.removeMin());
  }

  @Test
  void clearedQueueNoLongerContainsItsNodes() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    ListNodePriorityQueue queue = new ListNodePriorityQueue(graph);
    queue.add(a, 1);
    queue.clear();
    // After clear, a node that was added before must no longer count as contained.
    assertFalse(queue.contains(a));
  }
}
