package com.syvoto.yfiles.utils;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A doubly linked list whose cells are visible, so that cells can be kept and removed in constant
 * time.
 * @param <T> the type of the elements
 */
public class GenericYList<T> implements ICollection<T> {
  private GenericListCell<T> first;
  private GenericListCell<T> last;
  private int size;

  /**
   * Creates an empty list.
   */
  public GenericYList() {
  }

  /**
   * Appends the element at the end.
   * @param item the element
   * @return <code>true</code>
   */
  @Override
  public boolean add(T item) {
    addLast(item);
    return true;
  }

  /**
   * Appends the element at the end.
   * @param item the element
   * @return the new cell
   */
  public GenericListCell<T> addLast(T item) {
    GenericListCell<T> cell = new GenericListCell<T>(item);
    addLastCell(cell);
    return cell;
  }

  /**
   * Appends the cell at the end.
   * @param cell a cell that is in no list
   * @throws IllegalArgumentException if the cell is in a list
   */
  public void addLastCell(GenericListCell<T> cell) {
    if (cell.owner != null) {
      throw new IllegalArgumentException("The cell is already in a list.");
    }
    cell.owner = this;
    cell.previous = last;
    cell.next = null;
    if (last != null) {
      last.next = cell;
    } else {
      first = cell;
    }
    last = cell;
    size++;
  }

  /**
   * Removes the cell from this list.
   * @param cell a cell of this list
   * @throws IllegalArgumentException if the cell is not in this list
   */
  public void removeCell(GenericListCell<T> cell) {
    if (cell.owner != this) {
      throw new IllegalArgumentException("The cell is not in this list.");
    }
    if (cell.previous != null) {
      cell.previous.next = cell.next;
    } else {
      first = cell.next;
    }
    if (cell.next != null) {
      cell.next.previous = cell.previous;
    } else {
      last = cell.previous;
    }
    cell.previous = null;
    cell.next = null;
    cell.owner = null;
    size--;
  }

  /**
   * Removes the first cell holding an element equal to the given one.
   * @param item the element
   * @return <code>true</code> if an element was removed
   */
  @Override
  public boolean remove(Object item) {
    for (GenericListCell<T> cell = first; cell != null; cell = cell.next) {
      if (Objects.equals(cell.getValue(), item)) {
        removeCell(cell);
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean contains(Object item) {
    for (GenericListCell<T> cell = first; cell != null; cell = cell.next) {
      if (Objects.equals(cell.getValue(), item)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void clear() {
    GenericListCell<T> cell = first;
    while (cell != null) {
      GenericListCell<T> next = cell.next;
      cell.previous = null;
      cell.next = null;
      cell.owner = null;
      cell = next;
    }
    first = null;
    last = null;
    size = 0;
  }

  @Override
  public int size() {
    return size;
  }

  /**
   * Gets the first cell.
   * @return the first cell, or <code>null</code> if the list is empty
   */
  public GenericListCell<T> getFirstCell() {
    return first;
  }

  /**
   * Gets the last cell.
   * @return the last cell, or <code>null</code> if the list is empty
   */
  public GenericListCell<T> getLastCell() {
    return last;
  }

  /**
   * Gets the last element.
   * @return the last element
   * @throws NoSuchElementException if the list is empty
   */
  public T getLast() {
    if (last == null) {
      throw new NoSuchElementException("The list is empty.");
    }
    return last.getValue();
  }

  @Override
  public IEnumerator<T> enumerator() {
    return new IEnumerator<T>() {
      private GenericListCell<T> current;
      private boolean started;

      @Override
      public T current() {
        if (current == null) {
          throw new NoSuchElementException();
        }
        return current.getValue();
      }

      @Override
      public boolean moveNext() {
        if (!started) {
          started = true;
          current = first;
        } else if (current != null) {
          current = current.next;
        }
        return current != null;
      }

      @Override
      public void reset() {
        started = false;
        current = null;
      }

      @Override
      public void dispose() {
      }
    };
  }
}
