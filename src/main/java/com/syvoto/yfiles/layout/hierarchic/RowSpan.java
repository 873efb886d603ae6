package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;

import java.util.Collection;

/**
 * This is a helper class which is used to compute the row span of a node, i.e. the minimum and maximum
 * row index of a partition grid.
 */
class RowSpan {

  /**
   * Returns the minimum row index that is spanned by the node.
   */
  public int getMinRow() {
    return minRow;
  }

  /**
   * Returns the maximum row index that is spanned by the node.
   */
  public int getMaxRow() {
    return maxRow;
  }

  private final int minRow;
  private final int maxRow;

  RowSpan(final int minRow, final int maxRow) {
    this.minRow = minRow;
    this.maxRow = maxRow;
  }

  /**
   * Computes the minimum and maximum row index of a node. This depends on whether cell ids are present for
   * the specified node.
   *
   * If no PartitionGrid instance was found, the method returns the row span (0, 0). If no cells are
   * assigned to the node, the row span includes all rows of the grid. Otherwise, the row span is computed
   * depending on the cell ids that are assigned to the node.
   *
   * @param node the node to compute the row span for.
   * @param graph the graph the node belongs to.
   * @return the row span of the given node.
   */
  public static final RowSpan rowSpanOf(Node node, LayoutGraph graph) {
    final PartitionGrid grid = PartitionGrid.getPartitionGrid(graph);
    if (grid == null) {
      // missing grid => ignore partition grid
      return new RowSpan(0, 0);
    } else {
      final IDataProvider map = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
      final PartitionCellId pcid = (PartitionCellId) map.get(node);
      if (pcid == null || ((Collection) pcid.getCells()).isEmpty()) {
        // no cell assigned => span over all rows
        return new RowSpan(0, grid.getRows().size() - 1);
      } else {
        // These start values are always replaced, because the cell set here is known to be
        // non-empty.
        int minRow = Integer.MAX_VALUE;
        int maxRow = Integer.MIN_VALUE;
        for (PartitionCellId.Cell cell : pcid.getCells()) {
          int row = cell.getRow().getIndex();
          minRow = Math.min(minRow, row);
          maxRow = Math.max(maxRow, row);
          if (HierarchicLayoutCore.stopFlag) {
            break;
          }
        }
        return new RowSpan(minRow, maxRow);
      }
    }
  }

}
