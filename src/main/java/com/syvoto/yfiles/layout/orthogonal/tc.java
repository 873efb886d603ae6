package com.syvoto.yfiles.layout.orthogonal;

/**
 * A binary min-heap of {@link vb} entries by integer key, with decreasing of keys and removal.
 */
class tc {
  private vb[] heap;
  private int size;

  tc(int capacity) {
    heap = new vb[Math.max(1, capacity)];
  }

  /**
   * Removes all entries.
   */
  public void b() {
    for (int i = 0; i < size; i++) {
      heap[i].position = -1;
      heap[i] = null;
    }
    size = 0;
  }

  /**
   * Inserts the entry with the given key.
   */
  public void d(int key, vb entry) {
    if (size == heap.length) {
      vb[] larger = new vb[2 * heap.length];
      System.arraycopy(heap, 0, larger, 0, size);
      heap = larger;
    }
    entry.key = key;
    entry.position = size;
    heap[size++] = entry;
    rise(entry.position);
  }

  /**
   * Whether the queue holds no entry.
   */
  public boolean e() {
    return size == 0;
  }

  /**
   * Returns the entry of least key without removing it.
   */
  public vb c() {
    return heap[0];
  }

  /**
   * Removes the entry.
   */
  public void b(vb entry) {
    int i = entry.position;
    if (i < 0) {
      return;
    }
    vb last = heap[--size];
    heap[size] = null;
    entry.position = -1;
    if (last != entry) {
      heap[i] = last;
      last.position = i;
      rise(i);
      sink(last.position);
    }
  }

  /**
   * Lowers the key of the entry to <code>key</code>.
   */
  public void b(vb entry, int key) {
    entry.key = key;
    rise(entry.position);
  }

  private void rise(int i) {
    vb entry = heap[i];
    while (i > 0) {
      int parent = (i - 1) / 2;
      if (heap[parent].key <= entry.key) {
        break;
      }
      heap[i] = heap[parent];
      heap[i].position = i;
      i = parent;
    }
    heap[i] = entry;
    entry.position = i;
  }

  private void sink(int i) {
    vb entry = heap[i];
    while (true) {
      int child = 2 * i + 1;
      if (child >= size) {
        break;
      }
      if (child + 1 < size && heap[child + 1].key < heap[child].key) {
        child++;
      }
      if (heap[child].key >= entry.key) {
        break;
      }
      heap[i] = heap[child];
      heap[i].position = i;
      i = child;
    }
    heap[i] = entry;
    entry.position = i;
  }
}
