package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;

import java.util.function.Function;

/**
 * Layout data holder that encapsulates information on the grid structure (rows and columns) of a graph.
 */
public class PartitionGridData extends LayoutData
{
  private PartitionGrid grid;
  private ContextItemMapping<INode, PartitionCellId, PartitionGrid> cellIds;
  private ItemMapping<INode, Integer> rowIndices;
  private ItemMapping<INode, Integer> columnIndices;

  /**
   * Returns the grid stored in this instance.
   * @return a not-<code>null</code> value
   */
  public final PartitionGrid getGrid() {
    return grid != null ? grid : (grid = new PartitionGrid());
  }

  /**
   * Sets the grid. 
   * @param grid May be <code>null</code>. In which case, a grid is computed by this instance as the result
   * of the row/columnIndex mappings.
   */
  public final void setGrid(PartitionGrid grid) {
    this.grid = grid;
  }

  /**
   * Returns the cell id provider. 
   * A cell id provider provides yfiles algorithms the opposite information of the row or column index mappings.
   *
   * @return a not-<code>null</code> ContextItemMapping value.
   */
  public final ContextItemMapping<INode, PartitionCellId, PartitionGrid> getCellIds() {
    return cellIds != null ? cellIds : (cellIds = new ContextItemMapping<>());
  }

  /**
   * Sets the cell-ids provider.
   */
  public final void setCellIds(ContextItemMapping<INode, PartitionCellId, PartitionGrid> cellIds) {
    this.cellIds = cellIds;
  }

  /**
   * Returns the row index provider.
   *
   * @return a not-<code>null</code> ItemMapping value.
   */
  public final ItemMapping<INode, Integer> getRowIndices() {
    return rowIndices != null ? rowIndices : (rowIndices = new ItemMapping<>());
  }

  /**
   * Sets the row index provider.
   */
  public final void setRowIndices(ItemMapping<INode, Integer> rowIndices) {
    this.rowIndices = rowIndices;
  }

  /**
   * Returns the column index provider.
   *
   * @return a not-<code>null</code> ItemMapping value.
   */
  public final ItemMapping<INode, Integer> getColumnIndices() {
    return columnIndices != null ? columnIndices : (columnIndices = new ItemMapping<>());
  }

  /**
   * Sets the column index provider.
   */
  public final void setColumnIndices(ItemMapping<INode, Integer> columnIndices) {
    this.columnIndices = columnIndices;
  }

  @Override
  public void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm, CopiedLayoutGraph clg) {
    // An explicit grid together with a cell id mapping takes precedence over the row and column
    // index mappings.
    if (grid != null && cellIds != null) {
      IMapper mapped = cellIds.provideMapper(adapter, algorithm, grid);
      // A null mapper falls through to the index-based path instead of registering nothing.
      if (mapped != null) {
        addMapping(adapter, PartitionGrid.PARTITION_GRID_DPKEY, IMapper.fromConstant(grid));
        addMapping(adapter, PartitionGrid.PARTITION_CELL_ID_DPKEY, mapped);
        return;
      }
    }
    if (rowIndices != null || columnIndices != null) {
      final IMapper rowIndexP = rowIndices != null
          ? rowIndices.provideMapper(adapter, algorithm)
          : IMapper.fromConstant(Integer.valueOf(0));
      final IMapper colIndexP = columnIndices != null
          ? columnIndices.provideMapper(adapter, algorithm)
          : IMapper.fromConstant(Integer.valueOf(0));
      if (rowIndexP != null && colIndexP != null) {
        final PartitionGrid usedGrid;
        if (grid == null) {
          // derive the grid size from the largest row and column index in use
          int maxRow = -1;
          int maxCol = -1;
          for (Object nodeObj : adapter.getAdaptedGraph().getNodes()) {
            INode node = (INode) nodeObj;
            // Every node must map to an Integer; a null value here throws during unboxing.
            maxRow = Math.max(maxRow, ((Integer) rowIndexP.getValue(node)).intValue());
            maxCol = Math.max(maxCol, ((Integer) colIndexP.getValue(node)).intValue());
          }
          // The created grid serves this call only, so later calls size a new one
          // for their indices; a negative index lowers neither size.
          usedGrid = new PartitionGrid(maxRow + 1, maxCol + 1);
        } else {
          usedGrid = grid;
        }
        addMapping(adapter, PartitionGrid.PARTITION_GRID_DPKEY, IMapper.fromConstant(usedGrid));
        // Cell ids are created lazily per node lookup from the same grid, so nodes with equal
        // indices get equal ids.
        addMapping(adapter, PartitionGrid.PARTITION_CELL_ID_DPKEY, IMapper.fromFunction(new Function<INode, PartitionCellId>() {
          @Override
          public PartitionCellId apply(INode key) {
            return usedGrid.createCellId(((Integer)rowIndexP.getValue(key)).intValue(), ((Integer)colIndexP.getValue(key)).intValue());
          }
        }));
      }
    }
  }

}
