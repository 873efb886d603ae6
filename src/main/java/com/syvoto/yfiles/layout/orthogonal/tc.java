package com.syvoto.yfiles.layout.orthogonal;

/**
 * A binary min-heap of {@link HeapNode} entries by integer key, with decreasing of keys and removal.
 */
class tc extends MinCostFlow.IntBinaryHeap {

  tc(int capacity) {
    super(capacity);
  }

  /**
   * Removes all entries.
   */
  public void b() {
    clear();
  }

  /**
   * Inserts the entry with the given key.
   */
  public void d(int key, HeapNode entry) {
    insert(key, entry);
  }

  /**
   * Whether the queue holds no entry.
   */
  public boolean e() {
    return isEmpty();
  }

  /**
   * Returns the entry of least key without removing it.
   */
  public HeapNode c() {
    return (HeapNode) findMin();
  }

  /**
   * Removes the entry.
   */
  public void b(HeapNode entry) {
    delete(entry);
  }

  /**
   * Lowers the key of the entry to <code>key</code>.
   */
  public void b(HeapNode entry, int key) {
    decreaseKey(entry, key);
  }
}
