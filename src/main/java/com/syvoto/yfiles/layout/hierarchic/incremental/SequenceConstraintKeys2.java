package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Data provider keys related to sequence constraints.
 */
final class SequenceConstraintKeys2 {

  /**
   * Prevents instantiation
   */
  private SequenceConstraintKeys2() {
  }

  
  /**
   * Key under which the graph of the sequence constraints is registered as a data provider.
   */
  public static final Object MEMENTO_DP_KEY = "y.layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";
  
}
