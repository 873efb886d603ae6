package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Comparators;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Serves as an identifier for a cell in a {@link PartitionGrid} .
 * <p>
 * Objects of this type are used to associate {@link com.syvoto.yfiles.graph.INode}  instances inside a grid.
 * </p>
 * <p>
 * Typically, instances of this class will not be created directly, but can be obtained from a {@link PartitionGrid}  object,
 * e.g. using {@link PartitionGrid#createCellId(int, int)} .
 * </p>
 */
public class PartitionCellId
{
  private ArrayList cells;
  private boolean spanning;

  /**
   * Basic constructor.
   */
  PartitionCellId(RowDescriptor row, ColumnDescriptor col)
  {
    cells = new ArrayList();
    cells.add(new Cell(row, col));
    spanning = false;
  }

  PartitionCellId(Collection<Object> rows, Collection<Object> columns)
  {
    cells = new ArrayList();
    // Every row is paired with every column, so 2 rows and 3 columns give 6 cells; empty rows or
    // columns leave the list empty.
    for (Object columnObj : columns) {
      ColumnDescriptor col = (ColumnDescriptor)columnObj;
      for (Object rowObj : rows) {
        RowDescriptor row = (RowDescriptor)rowObj;
        cells.add(new Cell(row, col));
      }
    }
    // Cells are sorted by row index, then column index, so two ids built from the same rows and
    // columns in a different order hold equal lists and compare equal.
    Comparators.sort(cells);
    // Marked spanning even if only one row and one column were given, so such an id does not equal
    // the single-cell id for that cell.
    spanning = true;
  }

  /**
   * Returns all cells this id is associated with.
   */
  public Iterable<Cell> getCells() {
    return cells;
  }

  /**
   * Returns whether this id spans more than one cell in a {@link PartitionGrid} 
   */
  public boolean isSpanning() {
    return spanning;
  }

  /**
   * For non-spanning ids, returns the row.
   */
  public RowDescriptor getRow() {
    // Reads the first cell only; for a spanning id this is the smallest row and column index, and
    // for an empty spanning id it throws.
    return ((Cell)cells.get(0)).row;
  }

  /**
   * For non-spanning ids, returns the column.
   */
  public ColumnDescriptor getColumn() {
    return ((Cell)cells.get(0)).column;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PartitionCellId that = (PartitionCellId) o;

    if (spanning != that.spanning) return false;
    // Cell order matters here, which is why the spanning constructor sorts before storing.
    if (cells != null ? !cells.equals(that.cells) : that.cells != null) return false;

    return true;
  }

  public int hashCode() {
    int result = (cells != null ? cells.hashCode() : 0);
    result = 31 * result + (spanning ? 1 : 0);
    return result;
  }

  /**
   * Helper class containing row and column info.
   */
  public static final class Cell implements Comparable
  {
    final RowDescriptor row;
    final ColumnDescriptor column;

    Cell(RowDescriptor row, ColumnDescriptor column) {
      this.row = row;
      this.column = column;
    }

    public final RowDescriptor getRow() {
      return row;
    }

    public final ColumnDescriptor getColumn() {
      return column;
    }

    public final int compareTo(Object o) {
      Cell other = (Cell) o;
      // Order uses the descriptor indices, while equals and hashCode use the descriptors
      // themselves.
      int rc = Comparators.compare(row.getIndex(), other.row.getIndex());
      if (rc != 0) return rc;
      return Comparators.compare(column.getIndex(), other.column.getIndex());
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Cell cell = (Cell) o;

      if (column != null ? !column.equals(cell.column) : cell.column != null) return false;
      if (row != null ? !row.equals(cell.row) : cell.row != null) return false;

      return true;
    }

    public int hashCode() {
      int result = (row != null ? row.hashCode() : 0);
      result = 31 * result + (column != null ? column.hashCode() : 0);
      return result;
    }
  }

}
