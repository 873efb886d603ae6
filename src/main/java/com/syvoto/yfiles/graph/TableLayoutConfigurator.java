package com.syvoto.yfiles.graph;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.EmptyEnumerable;
import com.syvoto.util.Func2;
import com.syvoto.util.Func3;
import com.syvoto.util.IListEnumerable;
import com.syvoto.util.IterableExtensions;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.layout.hierarchic.incremental.ColumnDescriptor;
import com.syvoto.yfiles.layout.hierarchic.incremental.PartitionCellId;
import com.syvoto.yfiles.layout.hierarchic.incremental.PartitionGrid;
import com.syvoto.yfiles.layout.hierarchic.incremental.RowDescriptor;
import com.syvoto.yfiles.model.DictionaryMapper;
import com.syvoto.yfiles.model.IMapper;
import com.syvoto.yfiles.support.EmptyListEnumerable;
import com.syvoto.yfiles.support.HashSet;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IUndoSupport;
import com.syvoto.yfiles.system.RectangleExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configures a graph with table group nodes for a layout with a {@link PartitionGrid}, so that the rows and
 * columns of all tables are arranged and aligned, and writes the computed stripe sizes back to the tables.
 */
public class TableLayoutConfigurator {
  private PartitionGrid grid;
  private double minimalTableDistance = 50.0;
  private IMapper<INode, PartitionCellId> cellIds;
  private IMapper<INode, PartitionCellId> previousCellIds;
  private IMapper<Object, PartitionGrid> previousGridMapper;
  private TableLayoutState state;
  private boolean compactionEnabled = true;
  private boolean prepared = false;
  private boolean horizontalLayoutEnabled;
  private boolean fromSketchEnabled;

  /**
   * Gets the minimal distance between two tables.
   * This is the minimum size of the separating stripe that is reserved after each table.
   */
  public final double getMinimalTableDistance() {
    return minimalTableDistance;
  }

  /**
   * Sets the minimal distance between two tables.
   */
  public final void setMinimalTableDistance(double value) {
    minimalTableDistance = value;
  }

  /**
   * Gets whether to lay out tables and table elements as compact as possible.
   * If enabled, leaf stripes use their effective minimum size instead of their actual size as minimum size.
   * If disabled, the last stripe of a table reserves space for all following stripes of the grid.
   */
  public final boolean isCompactionEnabled() {
    return compactionEnabled;
  }

  public final void setCompactionEnabled(boolean value) {
    compactionEnabled = value;
  }

  /**
   * Gets whether horizontal layout mode is enabled.
   */
  public final boolean isHorizontalLayoutEnabled() {
    return horizontalLayoutEnabled;
  }

  public final void setHorizontalLayoutEnabled(boolean value) {
    horizontalLayoutEnabled = value;
  }

  /**
   * Gets whether the initial positions of the tables are used to determine the relative order
   * of the tables within the layout.
   */
  public final boolean isFromSketchEnabled() {
    return fromSketchEnabled;
  }

  public final void setFromSketchEnabled(boolean value) {
    fromSketchEnabled = value;
  }

  /**
   * Prepares the graph for the layout and registers the partition grid mappers.
   * {@link #cleanUp(IGraph)} has to be called before this instance can be prepared again.
   */
  public void prepareAll(final IGraph input) {
    // The grid and the previous mappers stored in fields would be overwritten by a second
    // preparation, so it is refused.
    if(isPrepared()) 
      throw new IllegalArgumentException("Instance already prepared. Call Cleanup first.");
    IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(input);
    if(groupedGraph == null){
      return;
    }
    state = new TableLayoutState(input, this);
    // Without tables nothing is registered and prepared stays false, so restoreAll and cleanUp
    // leave the mapper registry untouched.
    if(!IterableExtensions.any(state.getTables())) return;
    for(ITable table : state.getTables()) {
      buildTable(table);
    }
    //     in horizontal layout mode the columns of all tables are merged, otherwise their rows
    if(isHorizontalLayoutEnabled())
      collectColumnDescriptors();
    else
      collectRowDescriptors();
    // The descriptors must be collected first, because the grid size and the table offsets come
    // from them.
    createGrid(input);
    registerMappers(input);
    prepared = true;
  }

  private void createGrid(IGraph input) {
    //     one additional row (horizontal layout mode) or column (otherwise) holds all nodes that are not inside a table
    if(isHorizontalLayoutEnabled()) {
      // Row and column order optimization is switched off so the grid keeps the stripe order of
      // the tables and the offsets stored in getTableOffsets stay valid.
      grid = new PartitionGrid(state.getRowDescriptors().size() + 1, state.getColumnDescriptors().size());
      grid.setColumnOrderOptimizationEnabled(false);
      grid.setRowOrderOptimizationEnabled(false);
    } else {
      grid = new PartitionGrid(state.getRowDescriptors().size(), state.getColumnDescriptors().size() + 1);
      grid.setColumnOrderOptimizationEnabled(false);
      grid.setRowOrderOptimizationEnabled(false);
    }
    cellIds = new DictionaryMapper<INode, PartitionCellId>();
    //     apply computed column- and row descriptors from all tables to our grid 
    if(isHorizontalLayoutEnabled()) {
      applyColumnDescriptors();
    } else {
      applyRowDescriptors();
    }
    assignCells(input);
  }

  private final void assignCells(IGraph input) {
    //     this cell is used for all nodes that are not inside a table
    {
      // The cell for nodes outside all tables is the extra row or column appended in createGrid,
      // so its index is the last one of that dimension and 0 in the other.
      int allCellsRowIndex = (isHorizontalLayoutEnabled()) ? (this.grid.getRows().size() - 1) : 0;
      int allCellsColumnIndex = (isHorizontalLayoutEnabled()) ? 0 : (this.grid.getColumns().size() - 1);
      for(INode node : input.getNodes()) {
        //           first check if it's a table group node
        ITable table = state.getTableOf(node);
        if(table != null) {
          //             the node spans all cells of the layout copy of its table
           {
            ITable rootTable = state.getLayoutTables().get(table);
            // In horizontal mode the table owns a block of rows starting at its offset and spans
            // every column; otherwise it owns a block of columns and spans every row.
            int startRow = (isHorizontalLayoutEnabled()) ? (state.getTableOffsets().get(rootTable)) : (0);
            int endRow = (isHorizontalLayoutEnabled()) ? ((startRow + IterableExtensions.count(rootTable.getRootRow().getRows())) - 1) : (state.getRowDescriptors().size() - 1);
            int startColumn = (isHorizontalLayoutEnabled()) ? (0) : (state.getTableOffsets().get(rootTable));
            int endColumn = (isHorizontalLayoutEnabled()) ? (state.getColumnDescriptors().size() - 1) : ((startColumn + IterableExtensions.count(rootTable.getRootColumn().getColumns())) - 1);
            cellIds.setItem(node, grid.createCellSpanId(startRow, startColumn, endRow, endColumn));
            continue;
          }
        }
        //         otherwise get the table that encloses the node
        table = state.getTableOfAnyNode(node);
        if(table != null) {
          // The node lies inside a table but no cell may contain its center; both index methods
          // then return the first row or column of the table rather than a negative value, so the
          // exception below is never reached from them.
          int row = getRowIndex(node, table);
          int column = getColumnIndex(node, table);
          if(row >= 0 && column >= 0) {
            //             use the cell corresponding to the node
            cellIds.setItem(node, grid.createCellId(row, column));
            continue;
          }
          throw new IllegalArgumentException("Found no row or column for node!! " + node);
        }
        //         all other nodes except the skipped inner group nodes are assigned to the special cell
        //         outside of all tables
        if(!state.isSkipped(node)) {
          cellIds.setItem(node, (isHorizontalLayoutEnabled()) ? (grid.createCellId(allCellsRowIndex, 0)) : (grid.createCellId(0, allCellsColumnIndex)));
        }
      }
    }
  }

  private final void applyRowDescriptors() {
    int index = 0;
    RowDescriptor lastRow = null;
    for(DetachedRow row : state.getRowDescriptors()) {
      lastRow = grid.getRow(index);
      lastRow.setMinimumHeight(row.getMinimumSize());
      lastRow.setTopInset(row.getInsets().top);
      lastRow.setBottomInset(row.getInsets().bottom);
      index++;
    }
    //     integrate the largest bottom insets of the tables into the last row
    if(lastRow != null) {
      // Only the maximum bottom inset over all tables is added, because every table shares this
      // last row; with bottom insets of 5 and 12 the row grows by 12 in both inset and minimum
      // height.
      double lastRowInset = IterableExtensions.aggregate(state.getLayoutTableList(), 0d, new Func3<Double, ITable, Double>() {
        public Double func(Double max, ITable table) {
          return Math.max(max, TableExtensions.getAccumulatedInsets(table).bottom);
        }
      });
      lastRow.setBottomInset(lastRow.getBottomInset() + lastRowInset);
      lastRow.setMinimumHeight(lastRow.getMinimumHeight() + lastRowInset);
    }
    int index1 = 0;
    for(DetachedColumn col : state.getColumnDescriptors()) {
      ColumnDescriptor column = grid.getColumn(index1);
      column.setMinimumWidth(col.getMinimumSize());
      column.setLeftInset(col.getInsets().left);
      column.setRightInset(col.getInsets().right);
      index1++;
    }
  }

  private final void applyColumnDescriptors() {
    int index = 0;
    ColumnDescriptor lastColumn = null;
    for(DetachedColumn col : state.getColumnDescriptors()) {
      lastColumn = grid.getColumn(index);
      lastColumn.setMinimumWidth(col.getMinimumSize());
      lastColumn.setLeftInset(col.getInsets().left);
      lastColumn.setRightInset(col.getInsets().right);
      index++;
    }
    //     integrate the largest right insets of the tables into the last column
    if(lastColumn != null) {
      // Only the maximum right inset over all tables is added, because every table shares this
      // last column; with right insets of 4 and 9 the column grows by 9 in both inset and minimum
      // width.
      double lastColumnInset = IterableExtensions.aggregate(state.getLayoutTableList(), 0d, new Func3<Double, ITable, Double>() {
        public Double func(Double max, ITable table) {
          return Math.max(max, TableExtensions.getAccumulatedInsets(table).right);
        }
      });
      lastColumn.setRightInset(lastColumn.getRightInset() + lastColumnInset);
      lastColumn.setMinimumWidth(lastColumn.getMinimumWidth() + lastColumnInset);
    }
    int index1 = 0;
    for(DetachedRow row : state.getRowDescriptors()) {
      RowDescriptor r = grid.getRow(index1);
      r.setMinimumHeight(row.getMinimumSize());
      r.setTopInset(row.getInsets().top);
      r.setBottomInset(row.getInsets().bottom);
      index1++;
    }
  }

  /**
   * Replaces any grid and cell mappers already registered under the same keys and keeps them in
   * fields so restoreMappers can put them back.
   */
  private final void registerMappers(IGraph input) {
    IMapperRegistry registry = input.getMapperRegistry();
    //     if a grid is already installed, store it for later restoration.
    this.previousGridMapper = registry.getMapper(Object.class, PartitionGrid.class, PartitionGrid.PARTITION_GRID_DPKEY);
    if(previousGridMapper != null) {
      //remove the old registration
      registry.removeMapper(PartitionGrid.PARTITION_GRID_DPKEY);
    }
    //     now we register our grid as a constant mapper
    MapperRegistryExtensions.addConstantMapper(Object.class, PartitionGrid.class, registry, PartitionGrid.PARTITION_GRID_DPKEY, this.grid);
    //     if a mapper of this type and tag is already installed, store it for later restoration.
    this.previousCellIds = registry.getMapper(INode.class, PartitionCellId.class, PartitionGrid.PARTITION_CELL_DPKEY);
    if(previousCellIds != null) {
      //remove the old registration
      registry.removeMapper(PartitionGrid.PARTITION_CELL_DPKEY);
    }
    //     now we register our mapping for nodes to partition cell ids
    registry.addMapper(INode.class, PartitionCellId.class, PartitionGrid.PARTITION_CELL_DPKEY, this.cellIds);
  }

  private final void buildTable(ITable table) {
    //     the part of the table that needs to get processed during the layout run
    //     all stripe instances are detached copies of the original leaf stripes
    Table layoutTable = new Table();
    //     obviously we need all columns and rows
    buildColumns(table.getRootColumn(), layoutTable, new InsetsD(0));
    buildRows(table.getRootRow(), layoutTable, new InsetsD(0));
    //     finally, it needs to know about the outer insets of the table
    layoutTable.setInsets(table.getInsets());
    state.addLayoutTable(table, layoutTable);
  }

  private static double getLeadingInset(IStripe stripe) {
    return (stripe instanceof IRow) ? (stripe.getInsets().top) : (stripe.getInsets().left);
  }

  private static double getTrailingInset(IStripe stripe) {
    return (stripe instanceof IRow) ? (stripe.getInsets().bottom) : (stripe.getInsets().right);
  }

  private static double getCrossLeadingInset(IStripe stripe) {
    return (stripe instanceof IRow) ? (stripe.getInsets().left) : (stripe.getInsets().top);
  }

  private static double getCrossTrailingInset(IStripe stripe) {
    return (stripe instanceof IRow) ? (stripe.getInsets().right) : (stripe.getInsets().bottom);
  }

  /**
   * Combines a stripe's own insets with those inherited from its parent. The cross-direction
   * parent insets are always added; the leading and trailing ones only when the flags say this
   * stripe is first or last among its siblings.
   */
  private static InsetsD getEnlargedInsets(IStripe stripe, InsetsD parentInsets, boolean addLeading, boolean addTrailing) {
    double leadingInset = getLeadingInset(stripe);
    double trailingInset = getTrailingInset(stripe);
    double crossLeadingInset = getCrossLeadingInset(stripe);
    double crossTrailingInset = getCrossTrailingInset(stripe);
    if(stripe instanceof IRow) {
      double newCrossTrailingInset = crossTrailingInset + parentInsets.right;
      double newCrossLeadingInset = crossLeadingInset + parentInsets.left;
      if(addLeading) {
        leadingInset += parentInsets.top;
      }
      if(addTrailing) {
        trailingInset += parentInsets.bottom;
      }
      return InsetsD.fromLTRB(newCrossLeadingInset, leadingInset, newCrossTrailingInset, trailingInset);
    } else {
      double newCrossTrailingInset = crossTrailingInset + parentInsets.bottom;
      double newCrossLeadingInset = crossLeadingInset + parentInsets.top;
      if(addLeading) {
        leadingInset += parentInsets.left;
      }
      if(addTrailing) {
        trailingInset += parentInsets.right;
      }
      return InsetsD.fromLTRB(leadingInset, newCrossLeadingInset, trailingInset, newCrossTrailingInset);
    }
  }

  /**
   * Adds the parent's leading and trailing insets to a size, in the stripe's own direction, only
   * for the first or last sibling, so the flattened copies together still cover the parent's
   * insets once.
   */
  private static double getAdjustedSize(IStripe stripe, double size, InsetsD parentInsets, boolean allowAdd, boolean addTrailing) {
    double adjustedSize = size;
    if(stripe instanceof IRow) {
      if(allowAdd) {
        adjustedSize = adjustedSize + parentInsets.top;
      }
      if(addTrailing) {
        adjustedSize = adjustedSize + parentInsets.bottom;
      }
    } else {
      if(allowAdd) {
        adjustedSize = adjustedSize + parentInsets.left;
      }
      if(addTrailing) {
        adjustedSize = adjustedSize + parentInsets.right;
      }
    }
    return adjustedSize;
  }

  /**
   * Flattens a row hierarchy depth-first into leaf copies on the layout table; nested insets
   * accumulate through the recursive parentInsets argument.
   */
  private final void buildRows(IRow parentRow, ITable layoutTable, InsetsD parentInsets) {
    int index = 0;
    Iterable children = Bridge.wrapIterable(StripeExtensions.getChildren(parentRow));
    int count = IterableExtensions.count(children);
    for(final IRow row : (Iterable<IRow>) children) {
      //       add the parent insets to the insets of the row; the leading and trailing parts only to the first and last row
      InsetsD insetsLocal = getEnlargedInsets(row, parentInsets, index == 0, index == (count - 1));
      if(IterableExtensions.any(StripeExtensions.getChildren(row))) {
        //         nested rows are flattened into the layout table
        buildRows(row, layoutTable, insetsLocal);
      } else {
        //         leaf row: the parent insets are added to its sizes
        double leading = getLeadingInset(row);
        double trailing = getTrailingInset(row);
        double size = StripeExtensions.getActualSize(row);
        // The minimum size is never below the row's own leading plus trailing inset, so a copy
        // always has room for its insets; with compaction disabled the actual size is used as the
        // minimum, which keeps rows from shrinking.
        double minSize = getAdjustedSize(row, Math.max(leading + trailing, (this.isCompactionEnabled()) ? (StripeExtensions.getEffectiveMinSize(row)) : (size)), parentInsets, index == 0, index == (count - 1));
        double actualSize = getAdjustedSize(row, size, parentInsets, index == 0, index == (count - 1));
        //         add a copy
        IRow actualRow = TableExtensions.createRow(layoutTable);
        layoutTable.setSize(actualRow, actualSize);
        layoutTable.setMinimumSize(actualRow, minSize);
        layoutTable.setInsets(actualRow, insetsLocal.clone());
        //         remember the parent insets that were added to this copy
        InsetsD processedInsets = InsetsD.fromLTRB(parentInsets.left, index == 0 ? parentInsets.top : 0d, parentInsets.right, index == (count - 1) ? parentInsets.bottom : 0d);
        state.addStripeCopy(actualRow, row, processedInsets.clone());
      }
      index++;
    }
  }

  /**
   * Flattens a column hierarchy depth-first into leaf copies on the layout table; nested insets
   * accumulate through the recursive parentInsets argument.
   */
  private final void buildColumns(IColumn parentColumn, ITable newTable, InsetsD parentInsets) {
    int index = 0;
    Iterable children = Bridge.wrapIterable(StripeExtensions.getChildren(parentColumn));
    int count = IterableExtensions.count(children);
    for(final IColumn column : (Iterable<IColumn>) children) {
      //       add the parent insets to the insets of the column; the leading and trailing parts only to the first and last column
      InsetsD insetsLocal = getEnlargedInsets(column, parentInsets, index == 0, index == (count - 1));
      if(IterableExtensions.any(StripeExtensions.getChildren(column))) {
        //         nested columns are flattened into the layout table
        buildColumns(column, newTable, insetsLocal);
      } else {
        //         leaf column: the parent insets are added to its sizes
        double leading = getLeadingInset(column);
        double trailing = getTrailingInset(column);
        double size = StripeExtensions.getActualSize(column);
        // The minimum size is never below the column's own leading plus trailing inset; with
        // compaction disabled the actual size is used as the minimum, which keeps columns from
        // shrinking.
        double minSize = getAdjustedSize(column, Math.max(leading + trailing, (this.isCompactionEnabled()) ? (StripeExtensions.getEffectiveMinSize(column)) : (size)), parentInsets, index == 0, index == (count - 1));
        double actualSize = getAdjustedSize(column, size, parentInsets, index == 0, index == (count - 1));
        //         add a copy
        IColumn actualColumn = TableExtensions.createColumn(newTable);
        newTable.setSize(actualColumn, actualSize);
        newTable.setMinimumSize(actualColumn, minSize);
        newTable.setInsets(actualColumn, insetsLocal.clone());
        //         remember the parent insets that were added to this copy
        InsetsD processedInsets = InsetsD.fromLTRB(index == 0 ? parentInsets.left : 0d, parentInsets.top, index == (count - 1) ? parentInsets.right : 0d, parentInsets.bottom);
        state.addStripeCopy(actualColumn, column, processedInsets.clone());
      }
      index++;
    }
  }

  /**
   * Finds the column containing the node center, measured from the table node's top left corner;
   * the first and last column are widened by the table's accumulated left and right insets.
   */
  private final int getColumnIndex(INode node, ITable enclosingTable) {
    //     compute the node center relative to the top left corner of the table node
    final INode enclosingTableNode = state.getNodeOf(enclosingTable);
    PointD nodeCenter = PointD.subtract(RectangleExtensions.getCenter(node.getLayout()), RectangleExtensions.getTopLeft(enclosingTableNode.getLayout()));
    double start = 0d;
    int col = 0;
    final ITable computedTable = state.getLayoutTables().get(enclosingTable);
    InsetsD tableInsets = TableExtensions.getAccumulatedInsets(computedTable);
    int count = IterableExtensions.count(computedTable.getRootColumn().getColumns());
    for(IColumn colDescriptor : computedTable.getRootColumn().getColumns()) {
      double currentColDim = StripeExtensions.getActualSize(colDescriptor);
      if(col == 0) {
        currentColDim += tableInsets.left;
      }
      if(col == (count - 1)) {
        currentColDim += tableInsets.right;
      }
      double end = start + currentColDim;
      // The interval is open at the start and closed at the end, so a center exactly on a border
      // belongs to the column before it and a center at 0 matches no column.
      if(nodeCenter.x > start && nodeCenter.x <= end) {
        //         the center x coordinate is inside this column, so this is the column of our node
        return (isHorizontalLayoutEnabled()) ? (col) : (col + state.getTableOffsets().get(computedTable));
      }
      start = end;
      col++;
    }
    //     no column contains the node center
    return (isHorizontalLayoutEnabled()) ? (0) : (state.getTableOffsets().get(computedTable));
  }

  /**
   * Finds the row containing the node center, measured from the table node's top left corner; the
   * first and last row are widened by the table's accumulated top and bottom insets.
   */
  private final int getRowIndex(INode node, ITable layoutTable) {
    //     compute the node center relative to the top left corner of the table node
    final INode enclosingTableNode = state.getNodeOf(layoutTable);
    PointD nodeCenter = PointD.subtract(RectangleExtensions.getCenter(node.getLayout()), RectangleExtensions.getTopLeft(enclosingTableNode.getLayout()));
    double start = 0d;
    int row = 0;
    final ITable computedTable = state.getLayoutTables().get(layoutTable);
    InsetsD tableInsets = TableExtensions.getAccumulatedInsets(computedTable);
    int count = IterableExtensions.count(computedTable.getRootRow().getRows());
    for(IRow rowDescriptor : computedTable.getRootRow().getRows()) {
      double currentRowDim = StripeExtensions.getActualSize(rowDescriptor);
      if(row == 0) {
        currentRowDim += tableInsets.top;
      }
      if(row == (count - 1)) {
        currentRowDim += tableInsets.bottom;
      }
      double end = start + currentRowDim;
      if(nodeCenter.y > start && nodeCenter.y <= end) {
        //         the center y coordinate is inside this row, so this is the row of our node
        return (isHorizontalLayoutEnabled()) ? (row + state.getTableOffsets().get(computedTable)) : (row);
      }
      start = end;
      row++;
    }
    //     no row contains the node center
    return (isHorizontalLayoutEnabled()) ? (state.getTableOffsets().get(computedTable)) : (0);
  }

  /**
   * Merges the rows of all tables into shared row descriptors, row i of every table mapping to
   * descriptor i, and then appends each table's columns one after another.
   */
  private final void collectRowDescriptors() {
    //     sort the tables by the number of rows in their root row in descending order
    ArrayList<ITable> sortedTables = (ArrayList<ITable>)IterableExtensions.toList(state.getLayoutTableList());
    Collections.sort(sortedTables, new Comparator<ITable>() {
      public int compare(ITable x, ITable y) {
        return Integer.compare(IterableExtensions.count(y.getRootRow().getRows()), IterableExtensions.count(x.getRootRow().getRows()));
      }
    });
    for(final ITable table : sortedTables) {
      InsetsD tableInsets = TableExtensions.getAccumulatedInsets(table);
      int row = 0;
      Iterable rows = Bridge.wrapIterable(table.getRootRow().getRows());
      int totalCount = IterableExtensions.count(rows);
      IRow lastRow = (IRow) IterableExtensions.last(rows);
      for(final IRow currentRow : (Iterable<IRow>) rows) {
        //         check if it's the last row in the table
        final boolean handleLastRow = currentRow == lastRow;
        double currentRowDim = currentRow.getMinimumSize();
        if(row < state.getRowDescriptors().size()) {
          //           get the correct stored row
          DetachedRow descriptor = IterableExtensions.elementAt(state.getRowDescriptors(), row);
          // Without compaction the last row of a shorter table only needs what the following
          // shared rows do not already provide; with 100 needed and following rows of 30 and 40,
          // 30 remains.
          if(!this.isCompactionEnabled() && handleLastRow && totalCount < state.getRowDescriptors().size() && currentRowDim > descriptor.getMinimumSize()) {
            //             the following rows provide space as well, so only the remainder is needed here
            double sumOfLeftRows = 0;
            for(int i = row + 1; i < state.getRowDescriptors().size(); i++) {
              DetachedRow r = state.getRowDescriptors().get(i);
              sumOfLeftRows = sumOfLeftRows + r.getMinimumSize();
            }
            currentRowDim = Math.max(0, currentRowDim - sumOfLeftRows);
          }
          if(row == 0) {
            // The first row also carries the table's top inset, so both its minimum size and its
            // top inset include it.
            descriptor.setMinimumSize(Math.max(descriptor.getMinimumSize(), currentRowDim + tableInsets.top));
            descriptor.setInsets(InsetsD.fromLTRB(descriptor.getInsets().left, Math.max(descriptor.getInsets().top, currentRow.getInsets().top + tableInsets.top), descriptor.getInsets().right, Math.max(descriptor.getInsets().bottom, currentRow.getInsets().bottom)));
          } else {
            descriptor.setMinimumSize(Math.max(descriptor.getMinimumSize(), currentRowDim));
            descriptor.setInsets(InsetsD.fromLTRB(descriptor.getInsets().left, Math.max(descriptor.getInsets().top, currentRow.getInsets().top), descriptor.getInsets().right, Math.max(descriptor.getInsets().bottom, currentRow.getInsets().bottom)));
          }
        } else {
          DetachedRow descriptor = new DetachedRow();
          descriptor.setMinimumSize(currentRowDim);
          descriptor.setInsets(currentRow.getInsets());
          descriptor.setSize(StripeExtensions.getActualSize(currentRow));
          if(row == 0) {
            //             add the additional insets to the size of the row descriptor
            descriptor.setMinimumSize(descriptor.getMinimumSize() + tableInsets.top);
            descriptor.setInsets(descriptor.getInsets().getEnlarged(InsetsD.fromLTRB(0.0d, tableInsets.top, 0.0d, 0.0d)));
          }
          state.getRowDescriptors().add(descriptor);
        }
        row++;
      }
    }
    for(ITable table : state.getLayoutTableList()) {
      //       the columns of this table start at the current end of the column descriptors
      state.getTableOffsets().put(table, state.getColumnDescriptors().size());
      InsetsD tableInsets = TableExtensions.getAccumulatedInsets(table);
      int column = 0;
      DetachedColumn lastColumn = null;
      for(final IColumn currentColumn : table.getRootColumn().getColumns()) {
        DetachedColumn descriptor = new DetachedColumn();
        descriptor.setMinimumSize(currentColumn.getMinimumSize());
        descriptor.setInsets(currentColumn.getInsets());
        descriptor.setSize(StripeExtensions.getActualSize(currentColumn));
        lastColumn = descriptor;
        state.getColumnDescriptors().add(descriptor);
        if(column == 0) {
          //           add the additional insets to the size of the column descriptor
          descriptor.setInsets(descriptor.getInsets().getEnlarged(InsetsD.fromLTRB(tableInsets.left, 0.0d, 0.0d, 0.0d)));
          descriptor.setMinimumSize(descriptor.getMinimumSize() + tableInsets.left);
          descriptor.setSize(descriptor.getSize() + tableInsets.left);
        }
        column++;
      }
      //       add the additional insets to the size of the last column descriptor, if there is any
      if(lastColumn != null) {
        lastColumn.setInsets(lastColumn.getInsets().getEnlarged(InsetsD.fromLTRB(0.0d, 0.0d, tableInsets.right, 0.0d)));
        lastColumn.setMinimumSize(lastColumn.getMinimumSize() + tableInsets.right);
        lastColumn.setSize(lastColumn.getSize() + tableInsets.right);
      }
      //       reserve space between this table and the next one
      DetachedColumn colDescriptor = new DetachedColumn();
      colDescriptor.setMinimumSize(this.getMinimalTableDistance());
      state.getColumnDescriptors().add(colDescriptor);
    }
  }

  /**
   * Merges the columns of all tables into shared column descriptors, column i of every table
   * mapping to descriptor i, and then appends each table's rows one after another.
   */
  private final void collectColumnDescriptors() {
    //     sort the tables by the number of columns in their root column in descending order
    ArrayList<ITable> sortedTables = (ArrayList<ITable>)IterableExtensions.toList(state.getLayoutTableList());
    Collections.sort(sortedTables, new Comparator<ITable>() {
      public int compare(ITable x, ITable y) {
        return Integer.compare(IterableExtensions.count(y.getRootColumn().getColumns()), IterableExtensions.count(x.getRootColumn().getColumns()));
      }
    });
    for(final ITable table : sortedTables) {
      InsetsD tableInsets = TableExtensions.getAccumulatedInsets(table);
      int column = 0;
      Iterable columns = Bridge.wrapIterable(table.getRootColumn().getColumns());
      int totalCount = IterableExtensions.count(columns);
      IColumn lastColumn = (IColumn) IterableExtensions.last(columns);
      for(final IColumn currentColumn : (Iterable<IColumn>) columns) {
        //         check if it's the last column in the table
        final boolean handleLastColumn = currentColumn == lastColumn;
        double currentColumnDim = currentColumn.getMinimumSize();
        if(column < state.getColumnDescriptors().size()) {
          //           get the correct stored column
          DetachedColumn descriptor = IterableExtensions.elementAt(state.getColumnDescriptors(), column);
          // Without compaction the last column of a shorter table only needs what the following
          // shared columns do not already provide.
          if(!this.isCompactionEnabled() && handleLastColumn && totalCount < state.getColumnDescriptors().size() && currentColumnDim > descriptor.getMinimumSize()) {
            //             the following columns provide space as well, so only the remainder is needed here
            double sumOfLeftColumns = 0;
            for(int i = column + 1; i < state.getColumnDescriptors().size(); i++) {
              DetachedColumn c = state.getColumnDescriptors().get(i);
              sumOfLeftColumns = sumOfLeftColumns + c.getMinimumSize();
            }
            currentColumnDim = Math.max(0, currentColumnDim - sumOfLeftColumns);
          }
          if(column == 0) {
            descriptor.setMinimumSize(Math.max(descriptor.getMinimumSize(), currentColumnDim + tableInsets.left));
            descriptor.setInsets(InsetsD.fromLTRB(Math.max(descriptor.getInsets().left, currentColumn.getInsets().left + tableInsets.left), descriptor.getInsets().top, Math.max(descriptor.getInsets().right, currentColumn.getInsets().right), descriptor.getInsets().bottom));
          } else {
            descriptor.setMinimumSize(Math.max(descriptor.getMinimumSize(), currentColumnDim));
            descriptor.setInsets(InsetsD.fromLTRB(Math.max(descriptor.getInsets().left, currentColumn.getInsets().left), descriptor.getInsets().top, Math.max(descriptor.getInsets().right, currentColumn.getInsets().right), descriptor.getInsets().bottom));
          }
        } else {
          DetachedColumn descriptor = new DetachedColumn();
          descriptor.setMinimumSize(currentColumn.getMinimumSize());
          descriptor.setInsets(currentColumn.getInsets());
          descriptor.setSize(StripeExtensions.getActualSize(currentColumn));
          if(column == 0) {
            //             add the additional insets to the size of the column descriptor
            descriptor.setMinimumSize(descriptor.getMinimumSize() + tableInsets.left);
            descriptor.setInsets(descriptor.getInsets().getEnlarged(InsetsD.fromLTRB(tableInsets.left, 0.0d, 0.0d, 0.0d)));
          }
          state.getColumnDescriptors().add(descriptor);
        }
        column++;
      }
    }
    for(ITable table : state.getLayoutTableList()) {
      //       the rows of this table start at the current end of the row descriptors
      state.getTableOffsets().put(table, state.getRowDescriptors().size());
      InsetsD tableInsets = TableExtensions.getAccumulatedInsets(table);
      int row = 0;
      DetachedRow lastRow = null;
      for(final IRow currentRow : table.getRootRow().getRows()) {
        DetachedRow descriptor = new DetachedRow();
        descriptor.setMinimumSize(currentRow.getMinimumSize());
        descriptor.setInsets(currentRow.getInsets());
        descriptor.setSize(StripeExtensions.getActualSize(currentRow));
        lastRow = descriptor;
        state.getRowDescriptors().add(descriptor);
        if(row == 0) {
          //           add the additional insets to the size of the row descriptor
          descriptor.setInsets(descriptor.getInsets().getEnlarged(InsetsD.fromLTRB(0.0d, tableInsets.top, 0.0d, 0.0d)));
          descriptor.setMinimumSize(descriptor.getMinimumSize() + tableInsets.top);
          descriptor.setSize(descriptor.getSize() + tableInsets.top);
        }
        row++;
      }
      //       add the additional insets to the size of the last row descriptor, if there is any
      if(lastRow != null) {
        lastRow.setInsets(lastRow.getInsets().getEnlarged(InsetsD.fromLTRB(0.0d, 0.0d, 0.0d, tableInsets.bottom)));
        lastRow.setMinimumSize(lastRow.getMinimumSize() + tableInsets.bottom);
        lastRow.setSize(lastRow.getSize() + tableInsets.bottom);
      }
      //       reserve space between this table and the next one
      DetachedRow rowDescriptor = new DetachedRow();
      rowDescriptor.setMinimumSize(this.getMinimalTableDistance());
      state.getRowDescriptors().add(rowDescriptor);
    }
  }

  final boolean isPrepared() {
    return prepared;
  }

  /**
   * Applies the computed stripe sizes to the original tables and unregisters all locally registered mappers.
   */
  public void restoreAll(final IGraph input) {
    // Only a prepared instance has computed a layout; otherwise only cleanUp runs.
    if(isPrepared()) {
      //       get undo support and start undoable part for restoring the tables
      IUndoSupport undoSupport = input.lookup(IUndoSupport.class);
      ICompoundEdit compoundEdit = null;
      if(undoSupport != null) {
        // All table changes are grouped into one compound edit, so a single undo reverts the whole
        // table layout.
        compoundEdit = undoSupport.beginEdit("Undo Automatic Table Layout", "Undo Automatic Table Layout");
      }
      for(ITable table : state.getTables()) {
        this.restoreTable(table);
      }
      //       finished undoable part
      if(compoundEdit != null) {
        compoundEdit.end();
      }
    }
    this.cleanUp(input);
  }

  /**
   * Unregisters all locally registered mappers and resets the internal data.
   */
  public void cleanUp(final IGraph input) {
    // The mappers must be restored before prepared is reset, because restoreMappers only acts
    // while the instance is prepared.
    restoreMappers(input);
    //     reset all internal transient data
    state = null;
    prepared = false;
  }

  private final void restoreMappers(IGraph input) {
    if(isPrepared()) {
      IMapperRegistry registry = input.getMapperRegistry();
      //       remove constant grid mapper
      registry.removeMapper(PartitionGrid.PARTITION_GRID_DPKEY);
      //       restore the original grid mapper
      if(previousGridMapper != null) {
        registry.addMapper(Object.class, PartitionGrid.class, PartitionGrid.PARTITION_GRID_DPKEY, previousGridMapper);
        previousGridMapper = null;
      }
      //       remove mapper from node to partition cell id
      registry.removeMapper(PartitionGrid.PARTITION_CELL_DPKEY);
      //       restore the previously registered node to partition cell id mapper
      if(previousCellIds != null) {
        registry.addMapper(INode.class, PartitionCellId.class, PartitionGrid.PARTITION_CELL_DPKEY, previousCellIds);
        previousCellIds = null;
      }
    }
    grid = null;
    cellIds = null;
  }

  /**
   * Rows are applied before columns; each pass first sets leaf sizes and then recomputes the
   * parent stripe sizes from them.
   */
  private final void restoreTable(final ITable table) {
    //     first simply apply all sizes to the rows
    this.applyRowLayout(table);
    //     then do the same for the columns
    this.applyColumnLayout(table);
  }

  /**
   * Calculates the column layout for the current partition grid for the given table and bounds.
   * This method uses the current partition grid for the calculation and does not change it. If this instance has not been prepared, the
   * column sizes are not calculated but rather the current size of the leaf column stripes is returned.
   */
  public double[] getColumnLayout(ITable table, final RectD contentBounds) {
    if(isPrepared()) {
      //use the layout copy of the table
      final ITable copiedTable = state.getLayoutTables().get(table);
      InsetsD insets = TableExtensions.getAccumulatedInsets(copiedTable);
      double[] layout = new double[IterableExtensions.count(copiedTable.getRootColumn().getColumns())];
      this.computeColumnSizes(copiedTable, insets, layout, contentBounds);
      return layout;
    } else {
      return IterableExtensions.toArray(IterableExtensions.select(StripeExtensions.getLeaves(table.getRootColumn()), new Func2<IStripe, Double>() {
        public Double func(IStripe x) {
          return x.getSize();
        }
      }));
    }
  }

  /**
   * Calculates the row layout for the current partition grid for the given table and bounds.
   * This method uses the current partition grid for the calculation and does not change it. If this instance has not been prepared, the
   * row sizes are not calculated but rather the current size of the leaf row stripes is returned.
   */
  public double[] getRowLayout(ITable table, final RectD contentBounds) {
    if(isPrepared()) {
      //use the layout copy of the table
      final ITable copiedTable = state.getLayoutTables().get(table);
      InsetsD insets = TableExtensions.getAccumulatedInsets(copiedTable);
      double[] layout = new double[IterableExtensions.count(copiedTable.getRootRow().getRows())];
      this.computeRowSizes(copiedTable, insets, layout, contentBounds);
      return layout;
    } else {
      return IterableExtensions.toArray(IterableExtensions.select(StripeExtensions.getLeaves(table.getRootRow()), new Func2<IStripe, Double>() {
        public Double func(IStripe x) {
          return x.getSize();
        }
      }));
    }
  }

  private final void applyColumnLayout(ITable layoutTable) {
    // The table node's current layout serves as the content bounds; only the horizontal layout
    // mode uses its width, for the last column.
    double[] positions = getColumnLayout(layoutTable, RectangleExtensions.toRectD(state.getNodeOf(layoutTable).getLayout()));
    int k = 0;
    for(IStripe col : StripeExtensions.getLeaves(layoutTable.getRootColumn())) {
      layoutTable.setSize(col, positions[k]);
      k++;
    }
    // Parent column sizes are set to the sum of their children after the leaves have been updated.
    for(IColumn col : layoutTable.getRootColumn().getColumns()) {
      this.computeColumnSize(col, layoutTable);
    }
  }

  /**
   * Converts computed grid column widths back to raw stripe sizes by removing the stripe insets
   * recorded for each copy and the table's outer left and right insets.
   */
  private final void computeColumnSizes(ITable table, InsetsD tableInsets, double[] layout, RectD contentBounds) {
    int column = 0;
    int count = IterableExtensions.count(table.getRootColumn().getColumns()) - 1;
    double availableColumnSize = 0;
    if(isHorizontalLayoutEnabled()) {
      for(IColumn col : table.getRootColumn().getColumns()) {
        ColumnDescriptor column2 = grid.getColumn(column);
        InsetsD insets = state.getStripeInsets().get(col);
        //         the last column gets the remaining width of the content bounds
        double columnSize;
        if(column != count) {
          columnSize = column2.getComputedWidth();
          availableColumnSize += column2.getComputedWidth();
        } else {
          // In horizontal mode the last column gets whatever width the content bounds leave, so
          // the columns fill the table exactly; with a width of 300 and earlier columns of 80 and
          // 120, it gets 100 before insets.
          columnSize = contentBounds.getWidth() - availableColumnSize;
        }
        //         remove the space that the insets required from the size
        double rawColumnSize = columnSize - insets.getHorizontalInsets();
        if(column == 0) {
          rawColumnSize = rawColumnSize - tableInsets.left;
        }
        if(column == count) {
          rawColumnSize = rawColumnSize - tableInsets.right;
        }
        layout[column] = rawColumnSize;
        column++;
      }
    } else {
      //     the columns of this table start at its offset in the grid
      for(IColumn col : table.getRootColumn().getColumns()) {
        // Otherwise each table has its own block of grid columns starting at its offset.
        ColumnDescriptor column2 = grid.getColumn(column + state.getTableOffsets().get(table));
        InsetsD insets = state.getStripeInsets().get(col);
        //         remove the space that the insets required from the size
        double rawColumnSize = column2.getComputedWidth() - insets.getHorizontalInsets();
        if(column == 0) {
          rawColumnSize = rawColumnSize - tableInsets.left;
        }
        if(column == count) {
          rawColumnSize = rawColumnSize - tableInsets.right;
        }
        layout[column] = rawColumnSize;
        column++;
      }
    }
  }

  private final void applyRowLayout(ITable layoutTable) {
    double[] positions = getRowLayout(layoutTable, RectangleExtensions.toRectD(state.getNodeOf(layoutTable).getLayout()));
    int k = 0;
    for(IStripe row : StripeExtensions.getLeaves(layoutTable.getRootRow())) {
      layoutTable.setSize(row, positions[k]);
      k++;
    }
    for(IRow row : layoutTable.getRootRow().getRows()) {
      this.computeRowSize(row, layoutTable);
    }
  }

  /**
   * Converts computed grid row heights back to raw stripe sizes by removing the stripe insets
   * recorded for each copy and the table's outer top and bottom insets.
   */
  private final void computeRowSizes(ITable table, InsetsD tableInsets, double[] layout, RectD contentBounds) {
    int row = 0;
    double availableRowSize = 0;
    int count = IterableExtensions.count(table.getRootRow().getRows()) - 1;
    if(isHorizontalLayoutEnabled()) {
      //     the rows of this table start at its offset in the grid
      for(IRow row1 : table.getRootRow().getRows()) {
        // In horizontal mode each table has its own block of grid rows starting at its offset.
        RowDescriptor row2 = grid.getRow(row + state.getTableOffsets().get(table));
        InsetsD insets = state.getStripeInsets().get(row1);
        //         remove the space that the insets required from the size
        double rawRowSize = row2.getComputedHeight() - insets.getVerticalInsets();
        if(row == 0) {
          rawRowSize = rawRowSize - tableInsets.top;
        }
        if(row == count) {
          rawRowSize = rawRowSize - tableInsets.bottom;
        }
        layout[row] = rawRowSize;
        row++;
      }
    } else {
      for(IRow row1 : table.getRootRow().getRows()) {
        RowDescriptor row2 = grid.getRow(row);
        InsetsD insets = state.getStripeInsets().get(row1);
        //         the last row gets the remaining height of the content bounds
        double rowSize;
        if(row != count) {
          rowSize = row2.getComputedHeight();
          availableRowSize += row2.getComputedHeight();
        } else {
          // Otherwise the last row gets whatever height the content bounds leave, so the rows fill
          // the table exactly.
          rowSize = contentBounds.getHeight() - availableRowSize;
        }
        //         remove the space that the insets required from the size
        double rawRowSize = rowSize - insets.getVerticalInsets();
        if(row == 0) {
          rawRowSize = rawRowSize - tableInsets.top;
        }
        if(row == count) {
          rawRowSize = rawRowSize - tableInsets.bottom;
        }
        layout[row] = rawRowSize;
        row++;
      }
    }
  }

  /**
   * Returns the size of a column; a column with children is set to the sum of its children,
   * recursively, so parent sizes match the leaf sizes.
   */
  private static double computeColumnSize(final IColumn current, final ITable table) {
    if(CollectionExtensions.getEnumerator(current.getColumns()).moveNext()) {
      double sum = 0;
      for(IColumn col : current.getColumns()) {
        sum += computeColumnSize(col, table);
      }
      table.setSize(current, sum);
      return sum;
    } else {
      return StripeExtensions.getActualSize(current);
    }
  }

  /**
   * Returns the size of a row; a row with children is set to the sum of its children, recursively,
   * so parent sizes match the leaf sizes.
   */
  private static double computeRowSize(final IRow current, final ITable table) {
    if(CollectionExtensions.getEnumerator(current.getRows()).moveNext()) {
      double sum = 0;
      for(IRow child : current.getRows()) {
        sum += computeRowSize(child, table);
      }
      table.setSize(current, sum);
      return sum;
    } else {
      return StripeExtensions.getActualSize(current);
    }
  }

  /**
   * A row that belongs to no table, used only as a shared grid descriptor holding a minimum size,
   * size and insets.
   */
  private static class DetachedRow implements IRow {
    private Object tag;
    private InsetsD insets = new InsetsD();
    private double size;
    private double minimumSize;

    public final <TLookup extends Object> TLookup lookup(Class<TLookup> type) {
      return null;
    }

    public final Object getTag() {
      return this.tag;
    }

    public final void setTag(Object value) {
      this.tag = value;
    }

    public final IListEnumerable<ILabel> getLabels() {
      return EmptyListEnumerable.<ILabel>getInstance();
    }

    public final InsetsD getInsets() {
      return this.insets;
    }

    public final void setInsets(InsetsD value) {
      this.insets = value;
    }

    public final IRectangle getLayout() {
      return RectD.getEmpty();
    }

    public final INodeStyle getStyle() {
      return null;
    }

    public final double getSize() {
      return this.size;
    }

    public final void setSize(double value) {
      this.size = value;
    }

    public final double getMinimumSize() {
      return this.minimumSize;
    }

    public final void setMinimumSize(double value) {
      this.minimumSize = value;
    }

    public final ITable getTable() {
      return null;
    }

    public final IRow getOwner() {
      return null;
    }

    public final Iterable<IRow> getRows() {
      return EmptyEnumerable.<IRow>getInstance();
    }

    public boolean isRoot() {
      return StripeExtensions.isRoot(this);
    }

    public int getIndex() {
      return StripeExtensions.getIndex(this);
    }

    public double getEffectiveMinSize() {
      return StripeExtensions.getEffectiveMinSize(this);
    }

    public Iterable<IStripe> getChildren() {
      return StripeExtensions.getChildren(this);
    }

    public IStripe getParent() {
      return StripeExtensions.getParent(this);
    }

    public IStripe getRoot() {
      return StripeExtensions.getRoot(this);
    }

    public Iterable<IStripe> getLeaves_2() {
      return StripeExtensions.getLeaves((IStripe) this);
    }

    public Iterable<IStripe> getDescendants_2() {
      return StripeExtensions.getDescendants((IStripe) this);
    }

    public RectD getAbsoluteBounds(INode node) {
      return StripeExtensions.getAbsoluteBounds(this, node);
    }

    public InsetsD getActualInsets() {
      return StripeExtensions.getActualInsets(this);
    }

    public double getActualSize() {
      return StripeExtensions.getActualSize(this);
    }
  }

  /**
   * A column that belongs to no table, used only as a shared grid descriptor holding a minimum
   * size, size and insets.
   */
  private static class DetachedColumn implements IColumn {
    private Object tag;
    private InsetsD insets = new InsetsD();
    private double size;
    private double minimumSize;

    public final <TLookup extends Object> TLookup lookup(Class<TLookup> type) {
      return null;
    }

    public final Object getTag() {
      return this.tag;
    }

    public final void setTag(Object value) {
      this.tag = value;
    }

    public final IListEnumerable<ILabel> getLabels() {
      return EmptyListEnumerable.<ILabel>getInstance();
    }

    public final InsetsD getInsets() {
      return this.insets;
    }

    public final void setInsets(InsetsD value) {
      this.insets = value;
    }

    public final IRectangle getLayout() {
      return RectD.getEmpty();
    }

    public final INodeStyle getStyle() {
      return null;
    }

    public final double getSize() {
      return this.size;
    }

    public final void setSize(double value) {
      this.size = value;
    }

    public final double getMinimumSize() {
      return this.minimumSize;
    }

    public final void setMinimumSize(double value) {
      this.minimumSize = value;
    }

    public final ITable getTable() {
      return null;
    }

    public final IColumn getOwner() {
      return null;
    }

    public final Iterable<IColumn> getColumns() {
      return EmptyEnumerable.<IColumn>getInstance();
    }

    public boolean isRoot() {
      return StripeExtensions.isRoot(this);
    }

    public int getIndex() {
      return StripeExtensions.getIndex(this);
    }

    public double getEffectiveMinSize() {
      return StripeExtensions.getEffectiveMinSize(this);
    }

    public Iterable<IStripe> getChildren() {
      return StripeExtensions.getChildren(this);
    }

    public IStripe getParent() {
      return StripeExtensions.getParent(this);
    }

    public IStripe getRoot() {
      return StripeExtensions.getRoot(this);
    }

    public Iterable<IStripe> getLeaves_2() {
      return StripeExtensions.getLeaves((IStripe) this);
    }

    public Iterable<IStripe> getDescendants_2() {
      return StripeExtensions.getDescendants((IStripe) this);
    }

    public RectD getAbsoluteBounds(INode node) {
      return StripeExtensions.getAbsoluteBounds(this, node);
    }

    public InsetsD getActualInsets() {
      return StripeExtensions.getActualInsets(this);
    }

    public double getActualSize() {
      return StripeExtensions.getActualSize(this);
    }
  }

  /**
   * Holds all data of one preparation: the tables, their layout copies, the shared descriptors and
   * the offsets of each table in the grid.
   */
  private static class TableLayoutState {
    private final List<DetachedColumn> columnDescriptors;
    private final IMapper<INode, ITable> tableOfAnyNode;
    private final IMapper<INode, ITable> tableOfGroupNode;
    private final ArrayList<ITable> tables;
    private final Map<IStripe, InsetsD> stripeInsets;
    private final Map<IStripe, IStripe> stripeCopies;
    private final List<DetachedRow> rowDescriptors;
    private final IMapper<ITable, INode> nodeOfTable;
    private final Map<ITable, Integer> tableOffsets;
    private final Map<ITable, ITable> layoutTables;
    private final List<ITable> layoutTableList;
    private final HashSet<INode> skippedNodes;

    public TableLayoutState(final IGraph input, final TableLayoutConfigurator configurator) {
      this.columnDescriptors = new ArrayList<DetachedColumn>();
      this.tableOfAnyNode = new DictionaryMapper<INode, ITable>();
      this.tableOfGroupNode = new DictionaryMapper<INode, ITable>();
      this.tables = new ArrayList<ITable>();
      this.stripeInsets = new HashMap<IStripe, InsetsD>();
      this.stripeCopies = new HashMap<IStripe, IStripe>();
      this.rowDescriptors = new ArrayList<DetachedRow>();
      this.nodeOfTable = new DictionaryMapper<ITable, INode>();
      this.tableOffsets = new HashMap<ITable, Integer>();
      this.layoutTables = new HashMap<ITable, ITable>();
      this.layoutTableList = new ArrayList<ITable>();
      this.skippedNodes = new HashSet<INode>();
      IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(input);
      if(groupedGraph != null) {
        IHierarchy<INode> hierarchy = groupedGraph.getHierarchy();
        INode root = hierarchy.getRoot();
        // Only direct children of the root are tables; a table nested inside another group is
        // treated as an ordinary node.
        for(INode child : hierarchy.getChildren(root)) {
          if(!hierarchy.isLeaf(child)) {
            ITable table = child.lookup(ITable.class);
            if(table != null) {
              tables.add(table);
              nodeOfTable.setItem(table, child);
              tableOfGroupNode.setItem(child, table);
              tableOfAnyNode.setItem(child, table);
              for(INode descendant : HierarchyExtensions.getDescendants(hierarchy, child)) {
                // Leaves and empty groups are placed in cells of the table; inner group nodes with
                // children are skipped and get no cell.
                if(hierarchy.isLeaf(descendant) || hierarchy.getChildCount(descendant) == 0) {
                  tableOfAnyNode.setItem(descendant, table);
                } else {
                  //                   remember the inner group nodes, they get no cell of their own
                  skippedNodes.add(descendant);
                }
              }
            }
          }
        }
      }
      //order the tables by their initial positions
      if(general(configurator)) {
        if(!configurator.isHorizontalLayoutEnabled()) {
          //           order by the x coordinate of the table node centers
          Collections.sort(tables, new Comparator<ITable>() {
            public int compare(ITable x, ITable y) {
              return Double.compare(RectangleExtensions.getCenter(nodeOfTable.getItem(x).getLayout()).x, RectangleExtensions.getCenter(nodeOfTable.getItem(y).getLayout()).x);
            }
          });
        } else {
          //           order by the y coordinate of the table node centers
          Collections.sort(tables, new Comparator<ITable>() {
            public int compare(ITable x, ITable y) {
              return Double.compare(RectangleExtensions.getCenter(nodeOfTable.getItem(x).getLayout()).y, RectangleExtensions.getCenter(nodeOfTable.getItem(y).getLayout()).y);
            }
          });
        }
      }
    }

    private static boolean general(TableLayoutConfigurator configurator) {
      return configurator.isFromSketchEnabled();
    }

    public final Map<ITable, Integer> getTableOffsets() {
      return this.tableOffsets;
    }

    public final List<DetachedRow> getRowDescriptors() {
      return this.rowDescriptors;
    }

    public final List<DetachedColumn> getColumnDescriptors() {
      return this.columnDescriptors;
    }

    public final Map<IStripe, InsetsD> getStripeInsets() {
      return this.stripeInsets;
    }

    public final Map<ITable, ITable> getLayoutTables() {
      return this.layoutTables;
    }

    public final Iterable<ITable> getLayoutTableList() {
      return this.layoutTableList;
    }

    public final Iterable<ITable> getTables() {
      return this.tables;
    }

    public final INode getNodeOf(ITable table) {
      return this.nodeOfTable.getItem(table);
    }

    public final ITable getTableOf(INode node) {
      return this.tableOfGroupNode.getItem(node);
    }

    public final ITable getTableOfAnyNode(INode node) {
      return this.tableOfAnyNode.getItem(node);
    }

    public final void addLayoutTable(ITable originalTable, ITable copy) {
      layoutTableList.add(copy);
      layoutTables.put(originalTable, copy);
    }

    /**
     * The insets stored here are the parent insets folded into the copy, read back in
     * computeColumnSizes and computeRowSizes.
     */
    public final void addStripeCopy(IStripe copy, IStripe original, InsetsD unscaledInsets) {
      stripeCopies.put(copy, original);
      stripeInsets.put(copy, unscaledInsets);
    }

    public final boolean isSkipped(INode node) {
      return skippedNodes.contains(node);
    }
  }
}
