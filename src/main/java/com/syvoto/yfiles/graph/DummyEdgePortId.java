/*
 * Identifies one end of a dummy edge by pairing a source/target flag with its own clone of the
 * edge's id; equality and hashing combine both parts.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractStruct;

/**
 * Identifies one dummy port at a dummy edge.
 */
public final class DummyEdgePortId extends AbstractStruct<DummyEdgePortId> {
  /**
   * True for source port,
   * false for target port.
   */
  public final boolean sourcePort;

  /**
   * The id of the dummy edge this port is a part of.
   */
  public final DummyEdgeId edgeId;

  /**
   * The default instance holds an empty DummyEdgeId rather than null, because equals and hashCode
   * dereference edgeId.
   */
  public DummyEdgePortId() {
    sourcePort = false;
    edgeId = new DummyEdgeId();
  }

  private DummyEdgePortId(DummyEdgePortId other) {
    sourcePort = other.sourcePort;
    edgeId = other.edgeId.clone();
  }

  /**
   * Creates an id for the source or target port of the given dummy edge.
   */
  public DummyEdgePortId(boolean sourcePort, DummyEdgeId boundEdge) {
    this.sourcePort = sourcePort;
    // The edge id is cloned, so later use of boundEdge does not share this instance; boundEdge
    // must not be null.
    this.edgeId = boundEdge.clone();
  }

  @Override
  public DummyEdgePortId clone() {
    return new DummyEdgePortId(this);
  }

  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null) return false;
    if(!(o instanceof DummyEdgePortId)) return false;

    DummyEdgePortId that = (DummyEdgePortId)o;

    return sourcePort == that.sourcePort &&
           (edgeId == that.edgeId || (edgeId.equals(that.edgeId)));
  }

  @Override
  public int hashCode() {
    // The flag counts as 1 or 0 before the edge id hash is folded in, e.g. a source port with edge
    // hash 5 gives 31 + 5 = 36.
    int result = (sourcePort ? 1 : 0);
    result = 31 * result + edgeId.hashCode();
    return result;
  }
}
