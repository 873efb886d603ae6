/*
 * Value objects that identify a dummy edge by its master edge, the master end nodes seen when the
 * id was made, and whether each end was collapsed. Two ids built from the same folding state
 * therefore compare equal. Ids are built either from explicit master data or from a folded graph.
 * They hand out node port ids for the master edge's ends through createNodePortId and edge port
 * ids through createEdgePortId. Equality and hash code cover all five fields, so the ids work as
 * map keys.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractStruct;
import com.syvoto.util.annotation.Internal;

/**
 * An instance of this class identifies one specific dummy edge.
 */
public final class DummyEdgeId extends AbstractStruct<DummyEdgeId> {
  /**
   * Null only in the no-argument instance; createNodePortId dereferences it, so it needs a
   * non-null master edge.
   */
  final IEdge masterEdge;

  /**
   * This is the master source node when this id was created
   * @deprecated Internal use only
   */
  @Deprecated
  @Internal
  public final INode currentMasterSource;

  /**
   * This is the master target node when this id was created
   * @deprecated Internal use only
   */
  @Deprecated
  @Internal
  public final INode currentMasterTarget;

  /**
   * True if this id was created when the source node was collapsed.
   */
  final boolean sourceCollapsed;

  /**
   * True if this id was created when the target node was collapsed.
   */
  final boolean targetCollapsed;

  /**
   * Empty id with all references null and both flags false; all such ids are equal to each other
   * and hash to 0.
   */
  public DummyEdgeId() {
    masterEdge = null;
    currentMasterSource = null;
    currentMasterTarget = null;
    sourceCollapsed = false;
    targetCollapsed = false;
  }

  /**
   * Creates an id for the given edge and its current master end nodes.
   * @param edge the master edge
   * @param sourceMaster current master source node
   * @param sourceCollapsed is the current source node collapsed
   * @param targetMaster current master target node
   * @param targetCollapsed is the current target node collapsed
   */
  public DummyEdgeId(IEdge edge, INode sourceMaster, boolean sourceCollapsed, INode targetMaster, boolean targetCollapsed) {
    this.masterEdge = edge;
    this.currentMasterSource = sourceMaster;
    this.currentMasterTarget = targetMaster;
    // An end also counts as collapsed when the edge's actual source owner is a different reference
    // than the given master node. For example, passing false with source owner A and sourceMaster
    // B still stores true. With a null edge only the passed flag counts.
    this.sourceCollapsed = sourceCollapsed || (edge != null && edge.getSourcePort().getOwner() != sourceMaster);
    this.targetCollapsed = targetCollapsed || (edge != null && edge.getTargetPort().getOwner() != targetMaster);
  }

  /**
   * Creates an id from the master items of the given edge in the folded graph.
   */
  public DummyEdgeId(IFoldedGraph folding, IEdge edge) {
    // Masters are looked up for the edge and both of its owners. The collapsed flags come from the
    // expansion state of the folded-graph owners, not of the masters.
    this.masterEdge = (IEdge)folding.getMaster(edge);
    this.currentMasterSource = (INode)folding.getMaster(edge.getSourcePort().getOwner());
    this.currentMasterTarget = (INode)folding.getMaster(edge.getTargetPort().getOwner());
    this.sourceCollapsed = !folding.isExpanded((INode)edge.getSourcePort().getOwner());
    this.targetCollapsed = !folding.isExpanded((INode)edge.getTargetPort().getOwner());
  }

  /**
   * Creates a node port id for the source or target master port.
   * @param sourcePort  true for the source port, false for the target port
   */
  final DummyNodePortId createNodePortId(boolean sourcePort) {
    if (sourcePort) {
      // The stored collapse flag becomes atDummy, so a collapsed end yields a port id that refers
      // to the port at the dummy node.
      return new DummyNodePortId(masterEdge.getSourcePort(), sourceCollapsed);
    } else {
      return new DummyNodePortId(masterEdge.getTargetPort(), targetCollapsed);
    }
  }

  /**
   * Creates an edge port id for the source or target port.
   * @param sourcePort  true for the source port, false for the target port
   */
  final DummyEdgePortId createEdgePortId(boolean sourcePort) {
    // The new port id keeps the result of clone() on this id, not this instance itself.
    return new DummyEdgePortId(sourcePort, this);
  }

  /**
   * Returns the master edge.
   */
  public final IEdge getMasterEdge() {
    return masterEdge;
  }

  /**
   * Returns the master source node when this id was created.
   */
  public final INode getCurrentMasterSource() {
    return currentMasterSource;
  }

  /**
   * Returns the master target node when this id was created.
   */
  public final INode getCurrentMasterTarget() {
    return currentMasterTarget;
  }

  /**
   * True if this id was created when the source node was collapsed.
   */
  public final boolean isSourceCollapsed() {
    return sourceCollapsed;
  }

  /**
   * True if this id was created when the target node was collapsed.
   */
  public final boolean isTargetCollapsed() {
    return targetCollapsed;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null) return false;
    if (!(other instanceof DummyEdgeId)) return false;

    DummyEdgeId that = (DummyEdgeId)other;

    // References are compared by identity first and then by equals, so two null fields match. The
    // collapse flags take part too, so the same edge seen in different folding states gives
    // unequal ids.
    return (masterEdge == that.masterEdge || (masterEdge != null && masterEdge.equals(that.masterEdge))) &&
           (currentMasterSource == that.currentMasterSource || (currentMasterSource != null && currentMasterSource.equals(that.currentMasterSource))) &&
           (currentMasterTarget == that.currentMasterTarget || (currentMasterTarget != null && currentMasterTarget.equals(that.currentMasterTarget))) &&
           sourceCollapsed == that.sourceCollapsed &&
           targetCollapsed == that.targetCollapsed;
  }

  @Override
  public int hashCode() {
    // Folds in the same five fields that equals compares, so equal ids get equal hashes. The two
    // flags add 31*s + t on top of 961 times the reference part, e.g. 32 when both flags are true.
    int result = (masterEdge != null ? masterEdge.hashCode() : 0);
    result = 31 * result + (currentMasterSource != null ? currentMasterSource.hashCode() : 0);
    result = 31 * result + (currentMasterTarget != null ? currentMasterTarget.hashCode() : 0);
    result = 31 * result + (sourceCollapsed ? 1 : 0);
    result = 31 * result + (targetCollapsed ? 1 : 0);
    return result;
  }
}
