package com.syvoto.yfiles.graph;

/**
 * Identifies the state of a folding edge: the master edge together with the master nodes at its
 * ends as a view shows them and whether each of them is collapsed there. It names the same state
 * as the {@link DummyEdgeId} with the same values.
 */
public final class FoldingEdgeStateId {
  private final DummyEdgeId dummyEdgeId;

  /**
   * Creates the id of the state of the given master edge between the given current master end
   * nodes.
   */
  public FoldingEdgeStateId(IEdge masterEdge, INode currentMasterSource, boolean sourceCollapsed, INode currentMasterTarget, boolean targetCollapsed) {
    this(new DummyEdgeId(masterEdge, currentMasterSource, sourceCollapsed, currentMasterTarget, targetCollapsed));
  }

  FoldingEdgeStateId(DummyEdgeId dummyEdgeId) {
    this.dummyEdgeId = dummyEdgeId;
  }

  /**
   * Gets the master edge of the state.
   */
  public IEdge getMasterEdge() {
    return dummyEdgeId.getMasterEdge();
  }

  /**
   * Gets the master node at the source end as the view shows it.
   */
  public INode getCurrentMasterSource() {
    return dummyEdgeId.getCurrentMasterSource();
  }

  /**
   * Gets the master node at the target end as the view shows it.
   */
  public INode getCurrentMasterTarget() {
    return dummyEdgeId.getCurrentMasterTarget();
  }

  /**
   * Whether the source end is collapsed in the view.
   */
  public boolean isSourceCollapsed() {
    return dummyEdgeId.isSourceCollapsed();
  }

  /**
   * Whether the target end is collapsed in the view.
   */
  public boolean isTargetCollapsed() {
    return dummyEdgeId.isTargetCollapsed();
  }

  /**
   * Gets the dummy edge id that names the same state.
   */
  DummyEdgeId toDummyEdgeId() {
    return dummyEdgeId;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof FoldingEdgeStateId && dummyEdgeId.equals(((FoldingEdgeStateId) other).dummyEdgeId);
  }

  @Override
  public int hashCode() {
    return dummyEdgeId.hashCode();
  }
}
