package com.syvoto.yfiles.layout.router.polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * The temporary data of the path search for the edge being routed: the cells in which its path
 * may start and end.
 */
public class PathSearchContext {

  private final List<PartitionCell> sourceCells = new ArrayList<PartitionCell>();
  private final List<PartitionCell> targetCells = new ArrayList<PartitionCell>();

  /**
   * Adds a cell in which the path of the current edge may start.
   */
  public void addSourceCell(PartitionCell cell) {
    if (!sourceCells.contains(cell)) {
      sourceCells.add(cell);
    }
  }

  /**
   * Adds a cell in which the path of the current edge may end.
   */
  public void addTargetCell(PartitionCell cell) {
    if (!targetCells.contains(cell)) {
      targetCells.add(cell);
    }
  }

  public int sourceCellCount() {
    return sourceCells.size();
  }

  public PartitionCell getSourceCell(int index) {
    return sourceCells.get(index);
  }

  public PartitionCell getTargetCell(int index) {
    return targetCells.get(index);
  }

  public boolean isSourceCell(PartitionCell cell) {
    return sourceCells.contains(cell);
  }

  public boolean isTargetCell(PartitionCell cell) {
    return targetCells.contains(cell);
  }
}
