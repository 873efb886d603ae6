package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * An {@link IGraphPartitionExtension} with empty callbacks that keeps the partition it prepares.
 */
public class GraphPartitionExtensionAdapter implements IGraphPartitionExtension {
  private GraphPartition graphPartition;

  /**
   * Returns the partition given to {@link #preparePartition}, null after {@link #cleanup()}.
   */
  protected GraphPartition getGraphPartition() {
    return graphPartition;
  }

  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
    this.graphPartition = partition;
  }

  public void onCellCreated(PartitionCell cell) {
  }

  public void onCellSubdivided(PartitionCell cell, List<Object> subCells) {
  }

  public void onCellFinalized(PartitionCell cell) {
  }

  public void cleanup() {
    graphPartition = null;
  }
}
