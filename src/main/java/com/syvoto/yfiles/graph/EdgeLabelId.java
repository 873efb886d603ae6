/*
 * Identifies an edge label by its index in the owner edge's label list together with a clone of
 * the owner's DummyEdgeId; an equal index and an equal owner give equal ids.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractStruct;

/**
 * Identifies one edge label.
 */
public final class EdgeLabelId extends AbstractStruct<EdgeLabelId> {
  /**
   * The index of the label at its owner edge.
   */
  public final int labelIndex;

  /**
   * The id of the edge that contains this label.
   */
  public final DummyEdgeId ownerId;

  /**
   * The default instance uses index 0 and an empty owner id rather than null, because equals and
   * hashCode dereference ownerId.
   */
  public EdgeLabelId() {
    labelIndex = 0;
    ownerId = new DummyEdgeId();
  }

  private EdgeLabelId(EdgeLabelId other) {
    labelIndex = other.labelIndex;
    ownerId = other.ownerId.clone();
  }

  public EdgeLabelId(int labelIndex, DummyEdgeId ownerId) {
    this.labelIndex = labelIndex;
    // The owner id is cloned, so this label id keeps its own copy; ownerId must not be null.
    this.ownerId = ownerId.clone();
  }

  @Override
  public EdgeLabelId clone() {
    return new EdgeLabelId(this);
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null) return false;
    if(!(o instanceof EdgeLabelId)) return false;

    EdgeLabelId that = (EdgeLabelId)o;

    return labelIndex == that.labelIndex &&
           (ownerId == that.ownerId || ownerId.equals(that.ownerId));
  }

  @Override
  public int hashCode() {
    // Index times 31 plus the owner hash, e.g. index 2 with owner hash 10 gives 72.
    return labelIndex * 31 + ownerId.hashCode();
  }
}
