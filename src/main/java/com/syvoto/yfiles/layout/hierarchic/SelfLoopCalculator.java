/*
 * The keys under which the newer API passes the settings of the self-loop routing to the layered
 * layout. The older layouter's self-loop calculator reads the same key objects under its own
 * names.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * Routes the self-loops of a node around it; this class holds the keys of its settings.
 */
public class SelfLoopCalculator {
  /**
   * Key of a boolean edge provider that marks the loops that cut their corners.
   */
  public static final EdgeDpKey<Boolean> OCTILINEAR_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(SelfLoopCalculator.class, "OctilinearEdgesDpKey");

  /**
   * Key of a double node provider of the minimum distance of the node to other elements.
   */
  public static final NodeDpKey<Double> MINIMUM_NODE_DISTANCE_DPKEY =
      new NodeDpKey<Double>(SelfLoopCalculator.class, "MinimumNodeDistanceDpKey");

  /**
   * Key of a double edge provider of the minimum distance of a loop to other loops.
   */
  public static final EdgeDpKey<Double> MINIMUM_EDGE_DISTANCE_DPKEY =
      new EdgeDpKey<Double>(SelfLoopCalculator.class, "MinimumEdgeDistanceDpKey");

  /**
   * Key of a double edge provider of the minimum length of a loop's first segment.
   */
  public static final EdgeDpKey<Double> MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY =
      new EdgeDpKey<Double>(SelfLoopCalculator.class, "MinimumFirstSegmentLengthDpKey");

  /**
   * Key of a double edge provider of the minimum length of a loop's last segment.
   */
  public static final EdgeDpKey<Double> MINIMUM_LAST_SEGMENT_LENGTH_DPKEY =
      new EdgeDpKey<Double>(SelfLoopCalculator.class, "MinimumLastSegmentLengthDpKey");

  /**
   * Key of a double edge provider of the length of the diagonal segments of an octilinear loop.
   */
  public static final EdgeDpKey<Double> MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY =
      new EdgeDpKey<Double>(SelfLoopCalculator.class, "MinimumOctilinearSegmentLengthDpKey");

  private SelfLoopCalculator() {
  }
}
