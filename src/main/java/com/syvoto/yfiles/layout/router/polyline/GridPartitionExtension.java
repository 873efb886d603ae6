/*
 * Adds the cells of the graph's partition grid to the routing partition as obstacles, and later
 * copies each grid cell's id, row index and column index onto the partition cells they cover.
 * preparePartition sorts columns and rows by original position and lays the cells out side by
 * side. It writes the computed positions and sizes back into the row and column descriptors.
 * onCellFinalized then reads the GridCellData attached to those obstacles. When the graph has no
 * partition grid, only the base preparation runs.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;

import java.util.Comparator;
import java.util.Iterator;

class GridPartitionExtension extends GraphPartitionExtensionAdapter {

  /**
   * Orders rows by increasing original position, so the row index ir in preparePartition grows
   * with y.
   */
  private static final class RowPositionComparator implements Comparator {

    public final int compare(Object o1, Object o2) {
      double d1 = ((RowDescriptor) o1).getOriginalPosition();
      double d2 = ((RowDescriptor) o2).getOriginalPosition();
      if (d1 < d2) {
        return -1;
      } else if (d1 > d2) {
        return 1;
      } else {
        return 0;
      }
    }

  }

  /**
   * Orders columns the same way, so the column index ix grows with the original x position.
   */
  private static final class ColumnPositionComparator implements Comparator {

    public final int compare(Object o1, Object o2) {
      double d1 = ((ColumnDescriptor) o1).getOriginalPosition();
      double d2 = ((ColumnDescriptor) o2).getOriginalPosition();
      if (d1 < d2) {
        return -1;
      } else if (d1 > d2) {
        return 1;
      } else {
        return 0;
      }
    }

  }

  public void preparePartition(PathSearchConfiguration config, GraphPartition pGP) {
    super.preparePartition(config, pGP);
    LayoutGraph graph = config.getGraph();
    // add partition routing information
    PartitionGrid partitionGrid = PartitionGrid.getPartitionGrid(graph);
    if (partitionGrid != null) {
      YList columns = partitionGrid.getColumns();
      YList rows = partitionGrid.getRows();
      columns.sort(new ColumnPositionComparator());
      rows.sort(new RowPositionComparator());
      // ix and ir hold the column and row of the current cell, and ir goes back to 0 after each
      // column.
      ColumnDescriptor previousColumn = null;
      int ix = 0;
      int ir = 0;

      for (Object o1 : columns) {
        ColumnDescriptor column = (ColumnDescriptor) o1;
        double x;
        // Each column after the first starts where the previous one ends, so gaps between original
        // positions are closed. For example, a first column at 0 with width 40 puts the next
        // column at x = 40, even if its original position is 100.
        if (previousColumn != null) {
          x = previousColumn.getComputedPosition() + previousColumn.getComputedWidth();
        } else {
          x = column.getOriginalPosition();
        }
        double columnWidth = column.getOriginalWidth();
        RowDescriptor previousRow = null;
        // Rows are placed again inside every column. Each pass starts from the same first-row
        // position and uses the same original heights, so every column writes the same computed
        // row positions.
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
          RowDescriptor row = (RowDescriptor) iter.next();
          double y;
          if (previousRow != null) {
            y = previousRow.getComputedPosition() + previousRow.getComputedHeight();
          } else {
            y = row.getOriginalPosition();
          }
          double rowHeight = row.getOriginalHeight();

          // add an obstacle carrying the cell id
          PartitionCellId cellId = partitionGrid.createCellId(row, column);
          // One obstacle is created per grid cell, and its GridCellData is what onCellFinalized
          // later looks for.
          getGraphPartition().createObstacle(new YRectangle(x, y, columnWidth, rowHeight),
              new GridCellData(cellId, ix, ir));
          row.setComputedPosition(y);
          row.setComputedHeight(rowHeight);
          previousRow = row;
          ir++;
        }

        column.setComputedPosition(x);
        column.setComputedWidth(columnWidth);
        previousColumn = column;
        ix++;
        ir = 0;
      }
    }

  }

  public void onCellFinalized(PartitionCell cell) {
    // Only obstacles that carry GridCellData contribute. If a partition cell overlaps several grid
    // cells, each of them writes the same three keys in turn.
    for (Iterator iter = getGraphPartition().getObstacles(cell).iterator(); iter.hasNext();) {
      Obstacle obstacle = (Obstacle) iter.next();
      if (obstacle.getData() instanceof GridCellData) {
        GridCellData data = (GridCellData) obstacle.getData();
        cell.putData(PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY, data.cellId);
        cell.putData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY, data.rowIndex);
        cell.putData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY, data.columnIndex);
      }
    }
  }

  private static class GridCellData {
    final int rowIndex;
    final int columnIndex;
    final PartitionCellId cellId;

    GridCellData(PartitionCellId cellId, int columnIndex, int rowIndex) {
      this.cellId = cellId;
      this.columnIndex = columnIndex;
      this.rowIndex = rowIndex;
    }
  }
}
