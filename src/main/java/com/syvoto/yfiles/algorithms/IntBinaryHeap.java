/*
 * Min-priority queue of cells ordered by their int keys, kept in a 1-based array. Each cell records
 * its own array position, so remove, decreaseKey, increaseKey and changeKey act on an arbitrary
 * cell in logarithmic time without searching for it.
 */
package com.syvoto.yfiles.algorithms;

class IntBinaryHeap {
  private Cell[] cells;
  private int size;
  private int capacity;

  public IntBinaryHeap(final int initialCapacity) {
    // The two extra slots are index 0, which siftUp uses as a sentinel, and index size+1, which
    // siftDown writes to.
    cells = new Cell[initialCapacity + 2];
    size = 0;
    capacity = initialCapacity;
  }

  public Cell add(final int key, final Object inf) {
    if (size == capacity) {
      capacity = Math.max(2 * capacity, capacity + 16);
      final Cell[] newCells = new Cell[capacity + 2];
      System.arraycopy(cells, 0, newCells, 0, cells.length);
      cells = newCells;
    }
    ++size;
    final Cell newCell = new Cell(key, inf, size);
    siftUp(size, newCell);
    return newCell;
  }

  public void clear() {
    for (int i = cells.length - 1; i >= 0; --i) {
      cells[i] = null;
    }
    size = 0;
  }

  private void siftUp(int index, final Cell cell) {
    cells[0] = cell; // pseudo node, stops the loop at the root
    int parentIndex = index >> 1;
    Cell parentCell = cells[parentIndex];
    while (parentCell.key > cell.key) {
      cells[index] = parentCell;
      parentCell.index = index;
      index = parentIndex;
      parentCell = cells[(parentIndex >>= 1)];
    }
    cells[index] = cell;
    cell.index = index;
  }

  private void siftDown(int index, final Cell cell) {
    int childIndex = index << 1;
    cells[size + 1] = cells[size]; // end point for comparison
    while (childIndex <= size) {
      Cell child = cells[childIndex];
      if (childIndex < size && cells[childIndex + 1].key < child.key) {
        child = cells[++childIndex];
      }
      if (cell.key > child.key) {
        cells[index] = child;
        child.index = index;
        index = childIndex;
        childIndex <<= 1;
      } else {
        break;
      }
    }
    cells[index] = cell;
    cell.index = index;
  }

  public void remove(final Cell cell) {
    // The last cell fills the hole; it moves down if its key is larger than the removed key,
    // otherwise up.
    final Cell lastCell = cells[size];
    cells[size] = null;
    --size;
    if (cell != lastCell) {
      if (lastCell.key > cell.key) {
        siftDown(cell.index, lastCell);
      } else {
        siftUp(cell.index, lastCell);
      }
    }
  }

  public void decreaseKey(final Cell cell, final int key) {
    cell.key = key;
    siftUp(cell.index, cell);
  }

  public void increaseKey(final Cell cell, final int key) {
    cell.key = key;
    siftDown(cell.index, cell);
  }

  public void changeKey(final Cell cell, final int key) {
    if (key < cell.key) {
      decreaseKey(cell, key);
    } else {
      increaseKey(cell, key);
    }
  }

  /**
   * Returns the cell with the smallest key, or null on an empty heap.
   */
  public Cell min() {
    return size > 0 ? cells[1] : null;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int size() {
    return size;
  }

  /** Same as {@link #add(int, Object)}. */
  public Cell insert(final int key, final Object inf) {
    return add(key, inf);
  }

  /** Same as {@link #min()}. */
  public Cell findMin() {
    return min();
  }

  /** Same as {@link #remove(Cell)}. */
  public void delete(final Cell cell) {
    remove(cell);
  }

  public static class Cell {
    public int key;
    public Object inf;
    public int index; // index into the cell array

    Cell(final int key, final Object inf, final int index) {
      this.key = key;
      this.inf = inf;
      this.index = index;
    }
  }
}
