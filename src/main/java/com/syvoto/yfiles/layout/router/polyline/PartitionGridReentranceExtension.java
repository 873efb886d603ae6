/*
 * Penalizes moves that take the path back across partition grid rows or columns. The grid is
 * fetched from the graph once per run in initialize and dropped in cleanUp. For each edge,
 * initializeCurrentEdge uses the penalty and whether a grid exists to decide if any cost is
 * computed. Row and column indices come from data stored on each partition cell, and the context's
 * first source cell and first target cell fix the expected direction of travel.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PartitionGrid;

import java.util.Arrays;

/**
 * A {@link PathSearchExtension} which adds a penalty for edges which reenter partition grid cells.
 */
class PartitionGridReentranceExtension extends PathSearchExtension {

  /**
   * The user specified penalty cost for reentering partition grid cells.
   */
  private double reentrancePenalty;

  /**
   * If set to true, the partition grid reentrance penalty calculation will be executed.
   */
  private boolean gridEnabled;


  private PartitionGrid partitionGrid;

  @Override
  protected void cleanUp(){
    super.cleanUp();
    partitionGrid = null;
  }

  @Override
  protected void initialize(PathSearchConfiguration configuration){
    super.initialize(configuration);
    partitionGrid = PartitionGrid.getPartitionGrid(configuration.getGraph());
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context){
    super.initializeCurrentEdge(context);
    reentrancePenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getPartitionGridCellReentrancePenalty();
    // With no grid, or a penalty of zero or less, this cost stays off for the edge.
    gridEnabled = partitionGrid != null && reentrancePenalty > 0;
  }

  @Override
  void calculateAllCosts(CellEntrance newEntrance, PartitionCell currentCell, OrthogonalInterval[] overlapIntervals, EdgeCellInfo[] chainedEdgeCells, double[] overlapCosts, double[] costsPerEdge) {
    double reentranceCosts = 0;
    // Entrances without an enter direction are never charged.
    if (gridEnabled && newEntrance.getEnterDirection() != null) {
      if (isReentering(newEntrance, currentCell)) {
        reentranceCosts = reentrancePenalty;
      }
    }
    logValue("punish reentering partition grid cells", reentranceCosts, false);
    if (reentranceCosts > 0) {
      // Every interval slot gets the same penalty, which overwrites its previous value.
      java.util.Arrays.fill(overlapCosts, reentranceCosts);
    }
  }

  private boolean isReentering(CellEntrance newEntrance, PartitionCell currentCell) {
    PartitionCell sourceCell = getContext().getSourceCell(0);
    int sourceRow = getRowIndex(sourceCell);
    int sourceCol = getColumnIndex(sourceCell);
    PartitionCell targetCell = getContext().getTargetCell(0);
    int targetRow = getRowIndex(targetCell);
    int targetCol = getColumnIndex(targetCell);
    PartitionCell previousCell = newEntrance.getCell();

    // Within rows, a move counts as reentering when it runs against the source-to-target
    // direction, or, when source and target share a row, when it steps from a row beyond the
    // shared row back toward it; columns are checked the same way. Example: with source row 0 and
    // target row 2, stepping from row 2 to row 1 is charged; with both in row 1, stepping from row
    // 3 to row 2 is charged too.
    return (sourceRow < targetRow && getRowIndex(currentCell) < getRowIndex(previousCell))
        || (sourceRow > targetRow && getRowIndex(currentCell) > getRowIndex(previousCell))
        || (sourceRow == targetRow && getRowIndex(previousCell) > targetRow && getRowIndex(previousCell) > getRowIndex(currentCell))
        || (sourceRow == targetRow && getRowIndex(previousCell) < targetRow && getRowIndex(previousCell) < getRowIndex(currentCell))
        || (sourceCol < targetCol && getColumnIndex(currentCell) < getColumnIndex(previousCell))
        || (sourceCol > targetCol && getColumnIndex(currentCell) > getColumnIndex(previousCell))
        || (sourceCol == targetCol && getColumnIndex(previousCell) > targetCol && getColumnIndex(previousCell) > getColumnIndex(currentCell))
        || (sourceCol == targetCol && getColumnIndex(previousCell) < targetCol && getColumnIndex(previousCell) < getColumnIndex(currentCell));

  }

  private int getRowIndex(PartitionCell cell) {
    Integer ridx = (Integer)cell.getData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY);
    // A cell without an index gets -1, which compares below every real row or column.
    return ridx != null ? ridx.intValue() : -1;
  }

  private int getColumnIndex(PartitionCell cell) {
    Integer cidx = (Integer)cell.getData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY);
    return cidx != null ? cidx.intValue() : -1;
  }

  private static class NodeHolder {
    public final Node node;

    public NodeHolder(Node node) {
      this.node = node;
    }
  }
}
