package com.syvoto.yfiles.layout.seriesparallel;

/**
 * The series-parallel layout: the keys under which its stages find their per-element settings.
 */
public class SeriesParallelLayout {
  /**
   * Switches read by the enums and the edge router before their loops; they stay false, so every
   * loop runs in full.
   */
  public static boolean haltLoops;
  public static boolean flag;

  /**
   * Data provider key for the edge layout descriptor of each edge.
   */
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY";

  /**
   * Data provider key for the port assignment of each node.
   */
  public static final Object PORT_ASSIGNMENT_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.PORT_ASSIGNMENT_DPKEY";

  /**
   * Data provider key for the comparator that orders the outgoing edges of each node.
   */
  public static final Object OUT_EDGE_COMPARATOR_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY";

  /**
   * Data provider key for the labels of the edges that are not part of the series-parallel
   * structure and are placed afterwards.
   */
  public static final Object NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY";
}
