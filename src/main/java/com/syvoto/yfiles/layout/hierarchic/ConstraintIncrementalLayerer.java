package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeDpKey;

/**
 * Layerer of nodes inserted into an existing layering under layer constraints; this class holds
 * the key of its edge weights.
 */
public class ConstraintIncrementalLayerer {
  /**
   * Key of an integer edge provider of the weight an edge adds to keeping its ends in layers close
   * to each other.
   */
  public static final EdgeDpKey<Integer> ADDITIONAL_EDGE_WEIGHT_DPKEY =
      new EdgeDpKey<Integer>(ConstraintIncrementalLayerer.class, "AdditionalEdgeWeightDpKey");

  private ConstraintIncrementalLayerer() {
  }
}
