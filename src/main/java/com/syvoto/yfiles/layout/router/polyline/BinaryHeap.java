package com.syvoto.yfiles.layout.router.polyline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A binary min-heap of key/value cells ordered by a comparator on the keys. Each cell knows its
 * place in the heap, so it can be removed or given a new key without a search.
 */
class BinaryHeap {
  private Cell[] cells;
  private int size;
  private final Comparator<Object> comparator;

  BinaryHeap(int initialCapacity, Comparator<Object> comparator) {
    this.cells = new Cell[Math.max(1, initialCapacity)];
    this.comparator = comparator;
  }

  /**
   * Adds the value under the given key and returns its cell.
   */
  Cell insert(Object key, Object value) {
    if (size == cells.length) {
      Cell[] larger = new Cell[2 * cells.length];
      System.arraycopy(cells, 0, larger, 0, size);
      cells = larger;
    }
    Cell cell = new Cell(key, value, size);
    cells[size++] = cell;
    siftUp(cell.index);
    return cell;
  }

  /**
   * Returns the cell with the smallest key without removing it, or null if the heap is empty.
   */
  Cell peek() {
    return size > 0 ? cells[0] : null;
  }

  /**
   * Removes the given cell, which must be in the heap.
   */
  void remove(Cell cell) {
    int index = cell.index;
    Cell last = cells[--size];
    cells[size] = null;
    if (index < size) {
      place(last, index);
      siftDown(index);
      siftUp(last.index);
    }
    cell.index = -1;
  }

  /**
   * Gives the cell a new key and restores the heap order.
   */
  void changeKey(Cell cell, Object key) {
    cell.key = key;
    siftUp(cell.index);
    siftDown(cell.index);
  }

  void clear() {
    for (int i = 0; i < size; i++) {
      cells[i].index = -1;
      cells[i] = null;
    }
    size = 0;
  }

  boolean isEmpty() {
    return size == 0;
  }

  /**
   * Returns the values of all cells in the heap, in no particular order.
   */
  List<Object> getValues() {
    List<Object> values = new ArrayList<Object>(size);
    for (int i = 0; i < size; i++) {
      values.add(cells[i].value);
    }
    return values;
  }

  private void siftUp(int index) {
    Cell cell = cells[index];
    while (index > 0) {
      int parent = (index - 1) / 2;
      if (comparator.compare(cell.key, cells[parent].key) >= 0) {
        break;
      }
      place(cells[parent], index);
      index = parent;
    }
    place(cell, index);
  }

  private void siftDown(int index) {
    Cell cell = cells[index];
    while (true) {
      int child = 2 * index + 1;
      if (child >= size) {
        break;
      }
      if (child + 1 < size && comparator.compare(cells[child + 1].key, cells[child].key) < 0) {
        child++;
      }
      if (comparator.compare(cells[child].key, cell.key) >= 0) {
        break;
      }
      place(cells[child], index);
      index = child;
    }
    place(cell, index);
  }

  private void place(Cell cell, int index) {
    cells[index] = cell;
    cell.index = index;
  }

  /**
   * An entry of the heap.
   */
  static class Cell {
    Object key;
    Object value;
    int index;

    Cell(Object key, Object value, int index) {
      this.key = key;
      this.value = value;
      this.index = index;
    }

    Object getKey() {
      return key;
    }

    Object getValue() {
      return value;
    }
  }
}
