/*
 * Checks that BHeapNodePQ, ordering integer priorities by the given comparator, removes nodes by
 * lowest priority: b with 2 before a with 5.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Comparator;

import org.junit.jupiter.api.Test;

class BHeapNodePQTest {
  @Test
  void removeMinReturnsNodeWithLowestPriority() {
    Graph g = new Graph();
    Node a = g.createNode();
    Node b = g.createNode();
    BHeapNodePQ pq = new BHeapNodePQ(g, Comparator.comparing(o -> (Integer) o));
    pq.add(a, 5);
    pq.add(b, 2);
    assertSame(b, pq.removeMin());
    assertSame(a, pq.removeMin());
  }
}
