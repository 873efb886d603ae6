/*
 * Identifies the dummy node that stands for a master node, together with a flag for the collapsed
 * state. Both convenience constructors produce collapsed ids, and only the two-argument
 * constructor can set the flag to false. Equality and hashing cover both fields.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractStruct;
import com.syvoto.util.annotation.Internal;

/**
 * An ID identifying one dummy node of a collapsed node.
 */
public final class DummyNodeId extends AbstractStruct<DummyNodeId> {
  final INode masterNode;
  final boolean collapsed;

  /**
   * Empty id with a null master that is not collapsed; it hashes to 0.
   */
  public DummyNodeId() {
    masterNode = null;
    collapsed = false;
  }

  public DummyNodeId(INode node, boolean collapsed) {
    this.masterNode = node;
    this.collapsed = collapsed;
  }

  /**
   * Creates a collapsed dummy id for the given node.
   */
  public DummyNodeId(INode node) {
    this(node, true);
  }

  /**
   * Creates a collapsed dummy id for the master of the given node in the folded graph.
   */
  public DummyNodeId(IFoldedGraph folding, INode node) {
    // Only the master lookup depends on the folding; the flag is fixed to true whatever the node's
    // expansion state.
    this.masterNode = (INode)folding.getMaster(node);
    this.collapsed = true;
  }

  /**
   * Returns the master node of this dummy.
   */
  public final INode getMasterNode() {
    return masterNode;
  }

  /**
   * Returns whether this id refers to a collapsed node.
   * @deprecated Internal use only
   */
  @Deprecated
  @Internal
  public final boolean isCollapsed() {
    return collapsed;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof DummyNodeId)) return false;

    DummyNodeId that = (DummyNodeId) o;

    // Identity-or-equals on the master lets two null masters match; the same master with different
    // flags gives unequal ids.
    return (masterNode == that.masterNode || masterNode != null && masterNode.equals(that.masterNode)) && collapsed == that.collapsed;
  }

  @Override
  public int hashCode() {
    int result = (masterNode != null ? masterNode.hashCode() : 0);
    result = 31 * result + (collapsed ? 1 : 0);
    return result;
  }
}
