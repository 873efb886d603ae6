package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * Listens to the building of a {@link GraphPartition}: it adds its obstacles before the partition is
 * subdivided and attaches its data to the cells as they are created, subdivided and finalized.
 */
public interface IGraphPartitionExtension {

  /**
   * Called before the partition is subdivided; obstacles are added here.
   */
  void preparePartition(PathSearchConfiguration configuration, GraphPartition partition);

  /**
   * Called when a cell is created.
   */
  void onCellCreated(PartitionCell cell);

  /**
   * Called when a cell is subdivided into the given sub cells.
   */
  void onCellSubdivided(PartitionCell cell, List<Object> subCells);

  /**
   * Called when a cell is final, that is, it won't be subdivided further.
   */
  void onCellFinalized(PartitionCell cell);

  /**
   * Releases the data of this extension when the partition is cleared.
   */
  void cleanup();
}
