package com.syvoto.yfiles.graph;

/**
 * Identifies a bend of a folding edge state by its index.
 */
public final class FoldingBendId {
  /**
   * The index of the bend among the bends of the state.
   */
  public final int bendIndex;

  /**
   * The id of the folding edge state.
   */
  public final FoldingEdgeStateId edgeId;

  public FoldingBendId(int bendIndex, FoldingEdgeStateId edgeId) {
    this.bendIndex = bendIndex;
    this.edgeId = edgeId;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof FoldingBendId)) {
      return false;
    }
    FoldingBendId that = (FoldingBendId) other;
    return bendIndex == that.bendIndex && edgeId.equals(that.edgeId);
  }

  @Override
  public int hashCode() {
    return bendIndex * 31 + edgeId.hashCode();
  }
}
