/*
 * A grid of rows and columns that partitions the drawing area. The grid is published on the graph
 * under PARTITION_GRID_DPKEY, and each node names its cell through a PartitionCellId under
 * PARTITION_CELL_DPKEY. Rows and columns are kept in YLists in index order. The order
 * optimizations move the rows or columns whose index is not fixed so that they follow the mean
 * position of the nodes in them; fixed ones keep their place. While an OrientationLayouter works,
 * the grid remembers its orientation and mirroring, and when it finishes, the computed positions,
 * which the layout stage gives in top-to-bottom coordinates, are turned into graph coordinates.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.OrientationLayouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Partitions the drawing area into rows and columns.
 */
public class PartitionGrid {
  /**
   * Key under which the grid is registered on the graph.
   */
  public static final Object PARTITION_GRID_DPKEY = "y.layout.grid.PartitionGrid.PARTITION_GRID_DPKEY";

  /**
   * Key of the node provider that assigns each node its PartitionCellId.
   */
  public static final Object PARTITION_CELL_DPKEY = "y.layout.grid.PartitionGrid.PARTITION_CELL_DPKEY";

  private final YList rows;
  private final YList columns;
  private boolean rowOrderOptimizationEnabled = true;
  private boolean columnOrderOptimizationEnabled = true;
  private byte layoutOrientation = (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
  private boolean layoutMirrored;

  /**
   * Creates a grid with the given numbers of rows and columns, indexed from 0.
   */
  public PartitionGrid(int rowCount, int columnCount) {
    rows = new YList();
    columns = new YList();
    for (int i = 0; i < rowCount; i++) {
      rows.add(new RowDescriptor(i));
    }
    for (int i = 0; i < columnCount; i++) {
      columns.add(new ColumnDescriptor(i, this));
    }
  }

  /**
   * Returns the grid registered on the graph, or null.
   */
  public static PartitionGrid getPartitionGrid(Graph graph) {
    IDataProvider dp = graph.getDataProvider(PARTITION_GRID_DPKEY);
    return dp != null ? (PartitionGrid) dp.get(graph) : null;
  }

  /**
   * Returns the rows in index order.
   */
  public YList getRows() {
    return rows;
  }

  /**
   * Returns the columns in index order.
   */
  public YList getColumns() {
    return columns;
  }

  public RowDescriptor getRow(int index) {
    return (RowDescriptor) rows.get(index);
  }

  public ColumnDescriptor getColumn(int index) {
    return (ColumnDescriptor) columns.get(index);
  }

  /**
   * Returns the id of the cell in the given row and column.
   */
  public PartitionCellId createCellId(int rowIndex, int columnIndex) {
    return createCellId(getRow(rowIndex), getColumn(columnIndex));
  }

  public PartitionCellId createCellId(RowDescriptor row, ColumnDescriptor column) {
    return new PartitionCellId(row, column);
  }

  /**
   * Returns the id of the block of cells from the first row and column to the last row and column,
   * both included.
   */
  public PartitionCellId createCellSpanId(int fromRowIndex, int fromColumnIndex, int toRowIndex, int toColumnIndex) {
    List spannedRows = new ArrayList();
    for (int i = fromRowIndex; i <= toRowIndex; i++) {
      spannedRows.add(getRow(i));
    }
    List spannedColumns = new ArrayList();
    for (int i = fromColumnIndex; i <= toColumnIndex; i++) {
      spannedColumns.add(getColumn(i));
    }
    return createCellSpanId(spannedRows, spannedColumns);
  }

  /**
   * Returns the id of the cells in all combinations of the given rows and columns.
   */
  public PartitionCellId createCellSpanId(Collection spannedRows, Collection spannedColumns) {
    return new PartitionCellId(spannedRows, spannedColumns);
  }

  public boolean isRowOrderOptimizationEnabled() {
    return rowOrderOptimizationEnabled;
  }

  public void setRowOrderOptimizationEnabled(boolean rowOrderOptimizationEnabled) {
    this.rowOrderOptimizationEnabled = rowOrderOptimizationEnabled;
  }

  public boolean isColumnOrderOptimizationEnabled() {
    return columnOrderOptimizationEnabled;
  }

  public void setColumnOrderOptimizationEnabled(boolean columnOrderOptimizationEnabled) {
    this.columnOrderOptimizationEnabled = columnOrderOptimizationEnabled;
  }

  /**
   * Reorders the columns whose index is not fixed by the mean x-coordinate of the node centers in
   * them.
   */
  void optimizeColumnOrder(LayoutGraph graph) {
    double[] sum = new double[columns.size()];
    int[] count = new int[columns.size()];
    IDataProvider cells = graph.getDataProvider(PARTITION_CELL_DPKEY);
    if (cells == null) {
      return;
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      PartitionCellId cell = (PartitionCellId) cells.get(node);
      if (cell != null) {
        for (Iterator it = cell.getCells().iterator(); it.hasNext();) {
          ColumnDescriptor column = ((PartitionCellId.Pair) it.next()).getColumn();
          sum[column.getIndex()] += graph.getCenterX(node);
          count[column.getIndex()]++;
        }
      }
    }
    List movable = new ArrayList();
    List slots = new ArrayList();
    for (ICursor cc = columns.cursor(); cc.ok(); cc.next()) {
      ColumnDescriptor column = (ColumnDescriptor) cc.current();
      if (!column.isIndexFixed()) {
        movable.add(column);
        slots.add(Integer.valueOf(column.getIndex()));
      }
    }
    final double[] mean = meanOrIndex(sum, count);
    movable.sort((a, b) -> Double.compare(mean[((ColumnDescriptor) a).getIndex()], mean[((ColumnDescriptor) b).getIndex()]));
    for (int i = 0; i < movable.size(); i++) {
      ((ColumnDescriptor) movable.get(i)).setIndex(((Integer) slots.get(i)).intValue());
    }
    columns.sort();
  }

  /**
   * Reorders the rows whose index is not fixed by the mean y-coordinate of the node centers in
   * them.
   */
  void optimizeRowOrder(LayoutGraph graph) {
    double[] sum = new double[rows.size()];
    int[] count = new int[rows.size()];
    IDataProvider cells = graph.getDataProvider(PARTITION_CELL_DPKEY);
    if (cells == null) {
      return;
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      PartitionCellId cell = (PartitionCellId) cells.get(node);
      if (cell != null) {
        for (Iterator it = cell.getCells().iterator(); it.hasNext();) {
          RowDescriptor row = ((PartitionCellId.Pair) it.next()).getRow();
          sum[row.getIndex()] += graph.getCenterY(node);
          count[row.getIndex()]++;
        }
      }
    }
    List movable = new ArrayList();
    List slots = new ArrayList();
    for (ICursor rc = rows.cursor(); rc.ok(); rc.next()) {
      RowDescriptor row = (RowDescriptor) rc.current();
      if (!row.isIndexFixed()) {
        movable.add(row);
        slots.add(Integer.valueOf(row.getIndex()));
      }
    }
    final double[] mean = meanOrIndex(sum, count);
    movable.sort((a, b) -> Double.compare(mean[((RowDescriptor) a).getIndex()], mean[((RowDescriptor) b).getIndex()]));
    for (int i = 0; i < movable.size(); i++) {
      ((RowDescriptor) movable.get(i)).setIndex(((Integer) slots.get(i)).intValue());
    }
    rows.sort();
  }

  /**
   * Returns the mean for each index that has values, and the index itself for an empty one, so
   * that empty rows and columns keep their relative place.
   */
  private static double[] meanOrIndex(double[] sum, int[] count) {
    double[] mean = new double[sum.length];
    for (int i = 0; i < sum.length; i++) {
      mean[i] = count[i] > 0 ? sum[i] / count[i] : i;
    }
    return mean;
  }

  /**
   * Returns the orientation, as a LayoutOrientation value, of the layout that runs on the grid.
   */
  byte getLayoutOrientation() {
    return layoutOrientation;
  }

  /**
   * Returns whether the layout that runs on the grid is mirrored.
   */
  boolean isLayoutMirrored() {
    return layoutMirrored;
  }

  /**
   * Remembers the orientation and mirroring of the orientation layouter that is about to run the
   * layout.
   */
  public void prepareOrientationChange(OrientationLayouter layouter, OrientationLayouter.Transformer transformer) {
    LayoutOrientation orientation = layouter.getOrientation();
    layoutOrientation = (byte) orientation.value();
    layoutMirrored = layouter.isOrientationMirrored(orientation);
  }

  /**
   * Turns the computed positions of the rows and columns from top-to-bottom coordinates into graph
   * coordinates and forgets the orientation.
   */
  public void finalizeOrientationChange(OrientationLayouter layouter, OrientationLayouter.Transformer transformer) {
    boolean vertical = layoutOrientation == (byte) LayoutOrientation.TOP_TO_BOTTOM.value()
        || layoutOrientation == (byte) LayoutOrientation.BOTTOM_TO_TOP.value();
    for (ICursor cc = columns.cursor(); cc.ok(); cc.next()) {
      ColumnDescriptor column = (ColumnDescriptor) cc.current();
      double p = column.getComputedPosition();
      column.setComputedPosition(transformer.finalizeTransform(vertical ? new YPoint(p, 0) : new YPoint(0, p)).getX());
    }
    for (ICursor rc = rows.cursor(); rc.ok(); rc.next()) {
      RowDescriptor row = (RowDescriptor) rc.current();
      double p = row.getComputedPosition();
      row.setComputedPosition(transformer.finalizeTransform(vertical ? new YPoint(0, p) : new YPoint(p, 0)).getY());
    }
    layoutOrientation = (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
    layoutMirrored = false;
  }
}
