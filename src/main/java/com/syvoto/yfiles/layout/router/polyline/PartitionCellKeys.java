package com.syvoto.yfiles.layout.router.polyline;

/**
 * The keys under which the extensions of the graph partition store their per-cell data in a
 * {@link PartitionCell}.
 */
public final class PartitionCellKeys {

  /**
   * The nodes that cover the cell (a list).
   */
  public static final Object NODES_KEY = "NODES_KEY";

  /**
   * The nodes whose minimum node to edge distance band or halo covers the cell, without the nodes
   * of the cell itself (a list).
   */
  public static final Object NODES_IN_NODE_TO_EDGE_DISTANCE_KEY = "NODES_IN_NODE_TO_EDGE_DISTANCE_KEY";

  /**
   * The layouts of the node labels that cover the cell (a list).
   */
  public static final Object NODE_LABEL_LAYOUTS_KEY = "NODE_LABEL_LAYOUTS_KEY";

  /**
   * The crossing cost factors of the node labels that cover the cell (a list of doubles, in the order
   * of {@link #NODE_LABEL_LAYOUTS_KEY}).
   */
  public static final Object NODE_LABEL_CROSSING_COST_FACTORS_KEY = "NODE_LABEL_CROSSING_COST_FACTORS_KEY";

  /**
   * The layouts of the fixed edge labels that cover the cell (a list).
   */
  public static final Object EDGE_LABEL_LAYOUTS_KEY = "EDGE_LABEL_LAYOUTS_KEY";

  /**
   * The crossing cost factors of the edge labels that cover the cell (a list of doubles, in the order
   * of {@link #EDGE_LABEL_LAYOUTS_KEY}).
   */
  public static final Object EDGE_LABEL_CROSSING_COST_FACTORS_KEY = "EDGE_LABEL_CROSSING_COST_FACTORS_KEY";

  /**
   * The id of the partition grid cell that covers the cell.
   */
  public static final Object PARTITION_GRID_CELL_ID_KEY = "PARTITION_GRID_CELL_ID_KEY";

  /**
   * The row index of the partition grid cell that covers the cell.
   */
  public static final Object PARTITION_GRID_ROW_INDEX_KEY = "PARTITION_GRID_ROW_INDEX_KEY";

  /**
   * The column index of the partition grid cell that covers the cell.
   */
  public static final Object PARTITION_GRID_COLUMN_INDEX_KEY = "PARTITION_GRID_COLUMN_INDEX_KEY";

  private PartitionCellKeys() {
  }
}
