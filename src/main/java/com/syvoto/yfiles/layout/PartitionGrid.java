package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Partitions the drawing area into rows and columns. The grid is registered on the graph under
 * {@link #PARTITION_GRID_DPKEY}, and each node names its cell through a {@link PartitionCellId}
 * under {@link #PARTITION_CELL_ID_DPKEY}. Rows and columns are kept in index order.
 */
public class PartitionGrid {
  /**
   * Key under which the grid is registered on the graph.
   */
  public static final GraphDpKey<PartitionGrid> PARTITION_GRID_DPKEY =
      new GraphDpKey<PartitionGrid>(PartitionGrid.class, "PartitionGridDpKey");

  /**
   * Key of the node provider that assigns each node its {@link PartitionCellId}.
   */
  public static final NodeDpKey<PartitionCellId> PARTITION_CELL_ID_DPKEY =
      new NodeDpKey<PartitionCellId>(PartitionGrid.class, "PartitionCellIdDpKey");

  private final YList rows = new YList();
  private final YList columns = new YList();

  /**
   * Creates a grid without rows and columns.
   */
  public PartitionGrid() {
  }

  /**
   * Creates a grid with the given numbers of rows and columns, indexed from 0.
   */
  public PartitionGrid(int rowCount, int columnCount) {
    for (int i = 0; i < rowCount; i++) {
      rows.add(new RowDescriptor(i));
    }
    for (int i = 0; i < columnCount; i++) {
      columns.add(new ColumnDescriptor(i));
    }
  }

  /**
   * Returns the grid registered on the graph, or <code>null</code>.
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

  /**
   * Returns the id of the cell in the row and column with the given indices.
   */
  public PartitionCellId createCellId(int rowIndex, int columnIndex) {
    return createCellId((RowDescriptor) rows.get(rowIndex), (ColumnDescriptor) columns.get(columnIndex));
  }

  /**
   * Returns the id of the cell in the given row and column.
   */
  public PartitionCellId createCellId(RowDescriptor row, ColumnDescriptor column) {
    return new PartitionCellId(row, column);
  }
}
