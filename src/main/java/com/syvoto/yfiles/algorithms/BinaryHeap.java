/*
 * Min-priority queue of Cells ordered by a Comparator on their keys, kept in a 1-based array. Each
 * Cell records its own array position, so remove, decreaseKey, increaseKey and changeKey can act
 * on an arbitrary cell in logarithmic time without searching for it.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

class BinaryHeap {
  private Cell[] cells;
  private int size;
  private int capacity;
  private Comparator comparator;

  public BinaryHeap(final int initialCapacity, Comparator c) {
    // The two extra slots are index 0, which siftUp uses as a sentinel, and index size+1, which
    // siftDown writes to.
    cells = new Cell[initialCapacity + 2]; // add pseudo nodes
    size = 0;
    capacity = initialCapacity;
    comparator = c;
  }

  public Cell add(Object key, Object value) {
    // When full, the array grows by a fixed 1024 slots rather than doubling.
    if (size == capacity) {
      capacity += 1024;
      final Cell[] newCells = new Cell[capacity + 2]; // add pseudo nodes
      System.arraycopy(cells, 0, newCells, 0, cells.length);
      cells = newCells;
    }
    ++size;
    final Cell newCell = new Cell(key, value, size);
    siftUp(size, newCell);
    return newCell;
  }

  public void clear() {
    for (int i = cells.length-1; i >= 0; --i) {
      cells[i] = null;
    }
    size = 0;
  }

  public void siftUp(int newIndex, Cell cell) {
    // Comparing the cell with itself at index 0 gives 0, which ends the loop at the root without
    // an explicit bounds check. Example: with 5 at the root, adding 3 moves 5 to index 2, reaches
    // the sentinel, and places 3 at index 1.
    cells[0] = cell; // pseudo node, stops the loop at the root
    int parentIndex = newIndex / 2;
    Cell parentCell = cells[parentIndex];
    while (comparator.compare(parentCell.key, cell.key) > 0) {
      cells[newIndex] = parentCell;
      parentCell.index = newIndex;
      newIndex = parentIndex;
      parentCell = cells[(parentIndex >>= 1)];
    }
    cells[newIndex] = cell;
    cell.index = newIndex;
  }

  public void siftDown(int index, Cell cell) {
    int childIndex = index << 1;
    cells[size + 1] = cells[size]; // add end point for comparison
    while (childIndex <= size) {
      Cell child = cells[childIndex];
      // Picks the smaller of the two children so that the cell moved up keeps the heap order over
      // its sibling.
      if (childIndex < size) {
        if (comparator.compare(cells[childIndex + 1].key, child.key) < 0) {
          child = cells[++childIndex];
        }
      }
      if (comparator.compare(cell.key, child.key) > 0) {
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

  public void remove(Cell cell) {
    // The last cell fills the hole; it moves down if its key is larger than the removed key,
    // otherwise up.
    final Cell lastCell = cells[size];
    cells[size] = null;
    --size;
    if (cell != lastCell) {
      if (comparator.compare(lastCell.key, cell.key) > 0) {
        siftDown(cell.index, lastCell);
      }
      else {
        siftUp(cell.index, lastCell);
      }
    }
  }

  public void decreaseKey(Cell cell, Object key) {
    cell.key = key;
    siftUp(cell.index, cell);
  }

  public void changeKey(Cell cell, Object key) {
    if (comparator.compare(key, cell.key) < 0) {
      decreaseKey(cell, key);
    }
    else {
      increaseKey(cell, key);
    }
  }


  public void increaseKey(Cell cell, Object key) {
    cell.key = key;
    siftDown(cell.index, cell);
  }

  /**
   * Returns null on an empty heap, because remove nulls the vacated slot.
   */
  public Cell min() {
    return cells[1];
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int size() {
    return size;
  }

  public static class Cell {
    public Object key;
    public Object value;
    public int index; // index into the cell array

    public Cell(Object key, Object value, int index) {
      this.key = key;
      this.value = value;
      this.index = index;
    }
  }
}
