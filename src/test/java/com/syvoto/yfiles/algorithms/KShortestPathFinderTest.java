/*
 * Checks that after seven inserts, every parent in BinaryHeap is at most each of its children,
 * with the root at index 0.
 */
package com.syvoto.yfiles.algorithms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KShortestPathFinderTest {
  @Test
  void insertKeepsZeroBasedHeapOrder() {
    // the path search reads children of i at 2i+1 and 2i+2
    KShortestPathFinder.BinaryHeap heap =
        new KShortestPathFinder.BinaryHeap(8, (x, y) -> Integer.compare((Integer) x, (Integer) y));
    for (int v : new int[]{3, 9, 12, 10, 16, 18, 2}) {
      heap.insert(v);
    }
    // 2 is inserted last and must rise to the root. The loop stops at the last parent, and the
    // right-child check is skipped when that index is past size.
    for (int i = 0; 2 * i + 1 < heap.size(); i++) {
      assertTrue((Integer) heap.get(i) <= (Integer) heap.get(2 * i + 1));
      assertTrue(2 * i + 2 >= heap.size() || (Integer) heap.get(i) <= (Integer) heap.get(2 * i + 2));
    }
  }
}
