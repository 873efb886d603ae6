/*
 * Identifies a cell, or a block of cells, in a partition grid through row and column descriptor
 * pairs. The single-cell constructor stores one pair. The spanning constructor stores every row
 * and column combination, sorted by row index and then column index, so getRow and getColumn
 * return the top-left cell. Equality and the hash code depend on the pair list and the spanning
 * flag.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * The identifier for a partition cell as a unique combination of one ColumnDescriptor and one RowDescriptor. For nodes
 * that span several rows and/or columns
 * this identifier is a pair of a spanning RowDescriptor and a spanning ColumnDescriptor.
 */
public class PartitionCellId {
  /**
   * Constructs a partition cell id for a single row and column
   */
  public PartitionCellId(final RowDescriptor row, final ColumnDescriptor column) {
    this.cells = new ArrayList();
    this.cells.add(new Pair(row, column));
    this.spanning = false;
  }

  /**
   * Constructs a spanning partition cell id
   */
  public PartitionCellId(final Collection rows, final Collection columns) {
    this.cells = new ArrayList();
    // Builds every combination of the given columns and rows. For example, rows with indices 0 and
    // 1 and columns with indices 2 and 3 give four pairs, which after sorting read (0,2), (0,3),
    // (1,2), (1,3).
    for (Iterator it2 = columns.iterator(); it2.hasNext();) {
      ColumnDescriptor column = (ColumnDescriptor) it2.next();
      for (Iterator it = rows.iterator(); it.hasNext();) {
        RowDescriptor row = (RowDescriptor) it.next();
        this.cells.add(new Pair(row, column));
      }
    }
    // Sorting reads the descriptors' indices at this moment, so the order is fixed at
    // construction.
    Collections.sort(this.cells);
    this.spanning = true;
  }

  /**
   * Returns a sorted collection of Pairs denoting the single cells in the partition grid which
   * this cell id is spanning.
   */
  public Collection getCells() {
    return Collections.unmodifiableCollection(cells);
  }

  /**
   * Returns whether the id denotes a spanning id
   */
  public boolean isSpanning() {
    return spanning;
  }

  public RowDescriptor getRow() {
    // For a spanning id built from empty rows or columns the list is empty, and this throws
    // IndexOutOfBoundsException.
    return ((Pair) cells.get(0)).row;
  }

  public ColumnDescriptor getColumn() {
    return ((Pair) cells.get(0)).column;
  }

  /**
   * Combination of row and column
   */
  public static final class Pair implements Comparable {
    public Pair(final RowDescriptor row, final ColumnDescriptor column) {
      this.row = row;
      this.column = column;
    }

    final RowDescriptor row;

    final ColumnDescriptor column;

    public final RowDescriptor getRow() {
      return row;
    }

    public final ColumnDescriptor getColumn() {
      return column;
    }

    /**
     * Implements {@link java.lang.Comparable#compareTo(Object)}. Pairs are ordered
     * by row index first and by column index second.
     */
    public final int compareTo(Object o) {
      Pair castedPair = (Pair) o;
      int rowComp = Comparators.compare(row.getIndex(), castedPair.row.getIndex());
      if (rowComp != 0) {
        return rowComp;
      }
      return Comparators.compare(column.getIndex(), castedPair.column.getIndex());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      Pair that = (Pair) o;
      return (row != null ? row.equals(that.row) : that.row == null)
          && (column != null ? column.equals(that.column) : that.column == null);
    }

    @Override
    public int hashCode() {
      int result = (row != null ? row.hashCode() : 0);
      return 31 * result + (column != null ? column.hashCode() : 0);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PartitionCellId that = (PartitionCellId) o;

    // A spanning id built from one row and one column holds a single pair like a plain id, but
    // this flag still keeps the two unequal.
    if (spanning != that.spanning)
      return false;
    if (cells != null ? !cells.equals(that.cells) : that.cells != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    result = (cells != null ? cells.hashCode() : 0);
    result = 31 * result + (spanning ? 1 : 0);
    return result;
  }

  // Collection of Pairs, one for each cell spanned by this identifier
  private ArrayList cells;

  // Determines whether the id was created as a spanning id
  private boolean spanning;
}
