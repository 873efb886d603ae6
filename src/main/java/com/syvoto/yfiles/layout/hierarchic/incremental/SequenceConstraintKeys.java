/*
 * Holds two string keys under which data providers for sequence constraints are looked up, one
 * mapping ids to nodes and one carrying head and tail information.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Keys to the data provider objects for sequence constraints.
 *
 */
class SequenceConstraintKeys
{
  /**
   * Data provider key for a mapping from ids to nodes.
   */
  public static final Object id2NodeDpKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.ID_2_NODE_DPKEY";

  /**
   * Data provider key for head and tail information.
   */
  public static final Object headTailDpKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.HEAD_TAIL_DPKEY";

  public SequenceConstraintKeys() {
  }

}
