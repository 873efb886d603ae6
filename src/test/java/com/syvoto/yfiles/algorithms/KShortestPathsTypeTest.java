/*
 * Checks that KShortestPathsType.BinaryHeap, filled through add with an Integer comparator, keeps
 * every entry at or above its parent, with the parent of index c found at (c - 1) / 2.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KShortestPathsTypeTest {
  @Test
  void addKeepsZeroBasedHeapOrder() {
    // the path search reads the child of i at 2i+1
    KShortestPathsType.BinaryHeap heap =
        new KShortestPathsType.BinaryHeap(8, (x, y) -> Integer.compare((Integer) x, (Integer) y));
    for (int v : new int[]{3, 9, 12, 10, 16, 18, 2}) {
      heap.add(v);
    }
    // The loop starts at 1 because the root at index 0 has no parent; for example, c = 5 and c = 6
    // both compare against index 2.
    for (int c = 1; c < heap.size; c++) {
      assertTrue((Integer) heap.heap[(c - 1) / 2] <= (Integer) heap.heap[c]);
    }
  }
}
