package com.syvoto.yfiles.layout.orthogonal;

/**
 * A binary min-heap of {@link HeapNode} entries by integer key, with decreasing of keys and removal.
 */
class HeapNodeQueue extends MinCostFlow.IntBinaryHeap {

  HeapNodeQueue(int capacity) {
    super(capacity);
  }

  /**
   * Removes all entries.
   */
  public void reset() {
    clear();
  }

  /**
   * Inserts the entry with the given key.
   */
  public void add(int key, HeapNode entry) {
    insert(key, entry);
  }

  /**
   * Whether the queue holds no entry.
   */
  public boolean isQueueEmpty() {
    return isEmpty();
  }

  /**
   * Returns the entry of least key without removing it.
   */
  public HeapNode peekMin() {
    return (HeapNode) findMin();
  }

  /**
   * Removes the entry.
   */
  public void remove(HeapNode entry) {
    delete(entry);
  }

  /**
   * Lowers the key of the entry to <code>key</code>.
   */
  public void lowerKey(HeapNode entry, int key) {
    decreaseKey(entry, key);
  }
}
