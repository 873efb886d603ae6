package com.syvoto.yfiles.graph;

/**
 * One end of a folding edge state, as the undo of a change of its port location sees it.
 */
public final class FoldingEdgeView {
  private final FoldingEdgeStateId stateId;
  private final boolean sourceEnd;

  public FoldingEdgeView(FoldingEdgeStateId stateId, boolean sourceEnd) {
    this.stateId = stateId;
    this.sourceEnd = sourceEnd;
  }

  /**
   * Gets the id of the folding edge state.
   */
  public FoldingEdgeStateId getStateId() {
    return stateId;
  }

  /**
   * Whether this is the source end of the edge.
   */
  public boolean isSourceEnd() {
    return sourceEnd;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof FoldingEdgeView && sourceEnd == ((FoldingEdgeView) other).sourceEnd
        && stateId.equals(((FoldingEdgeView) other).stateId);
  }

  @Override
  public int hashCode() {
    return stateId.hashCode() * 2 + (sourceEnd ? 1 : 0);
  }
}
