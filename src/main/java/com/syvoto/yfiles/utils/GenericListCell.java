package com.syvoto.yfiles.utils;

/**
 * A cell of a {@link GenericYList}: it holds a value and knows its neighbours in the list.
 * @param <T> the type of the value
 */
public class GenericListCell<T> {
  private T value;
  GenericListCell<T> previous;
  GenericListCell<T> next;
  GenericYList<T> owner;

  /**
   * Creates a cell holding the given value, not yet in a list.
   * @param value the value
   */
  public GenericListCell(T value) {
    this.value = value;
  }

  /**
   * Gets the value of this cell.
   * @return the value
   */
  public T getValue() {
    return value;
  }

  /**
   * Sets the value of this cell.
   * @param value the value
   */
  public void setValue(T value) {
    this.value = value;
  }

  /**
   * Gets the cell before this one.
   * @return the previous cell, or <code>null</code> for the first cell
   */
  public GenericListCell<T> getPrevious() {
    return previous;
  }

  /**
   * Gets the cell after this one.
   * @return the next cell, or <code>null</code> for the last cell
   */
  public GenericListCell<T> getNext() {
    return next;
  }
}
