/*
 * Value-type identifier for a bend that pairs a bend index with a dummy edge id; both the copy
 * constructor and the public constructor store edgeId.clone() rather than the reference they were
 * given.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractStruct;

/**
 * Represents an identifier that refers to a specific bend.
 */
public final class BendId extends AbstractStruct<BendId> {
  /**
   * The bend index that this ID refers to.
   */
  public final int bendIndex;
  /**
   * The dummy edge id that this ID refers to.
   */
  public final DummyEdgeId edgeId;

  /**
   * Creates a copy of this bend id.
   */
  @Override
  public BendId clone() {
    return new BendId(this);
  }

  private BendId(BendId id) {
    this.bendIndex = id.bendIndex;
    this.edgeId = id.edgeId.clone();
  }

  /**
   * Creates a new instance of {@link BendId} with bend index 0 and a default {@link DummyEdgeId}.
   */
  public BendId() {
    this.bendIndex = 0;
    this.edgeId = new DummyEdgeId();
  }

  /**
   * Initializes a new instance of the {@link BendId} class which refers to the given bend index of the given {@link DummyEdgeId}.
   * @param bendIndex
   * @param edgeId
   */
  public BendId(int bendIndex, DummyEdgeId edgeId) {
    this.bendIndex = bendIndex;
    this.edgeId = edgeId.clone();
  }

  /**
   * Determines whether this bend id and another {@link BendId} have the same bend index and edge id.
   */
  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    if(obj == null) return false;
    if(!(obj instanceof BendId)) return false;
    BendId other = (BendId)obj;
    // Identity is checked first as a shortcut; otherwise the edge ids are compared with equals, so
    // equality uses the same two fields as hashCode.
    return this.bendIndex == other.bendIndex && (this.edgeId == other.edgeId || this.edgeId.equals(other.edgeId));
  }

  /**
   * Returns a hash code for this object.
   * <p>
   * The returned value equals <code>31 * bendIndex + edgeId.hashCode()</code>.
   * </p>
   */
  @Override
  public int hashCode() {
    // For example, bendIndex 2 with an edge id hash of 10 gives 2 * 31 + 10 = 72; the int
    // arithmetic wraps silently on overflow.
    return bendIndex * 31 + edgeId.hashCode();
  }
}
