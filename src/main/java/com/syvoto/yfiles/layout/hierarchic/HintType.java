/*
 * The incremental hint types under the short name that the edge group routing reads.
 */
package com.syvoto.yfiles.layout.hierarchic;

/**
 * The incremental hint types that the edge group routing compares against.
 */
final class HintType {
  /**
   * Items that keep their layer and are put into a suitable position within it.
   */
  static final IncrementalHintType SEQUENCE_INCREMENTALLY = IncrementalHintType.SEQUENCE_INCREMENTALLY;

  private HintType() {
  }
}
