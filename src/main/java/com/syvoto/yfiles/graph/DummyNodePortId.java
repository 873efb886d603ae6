/*
 * Identifies a dummy port by its master port and a flag. The flag tells whether the id refers to
 * the port at the dummy node of a collapsed owner or to the edge end leading there. Ids come from
 * explicit values, from a master port alone (which sets the flag to true), or from a folded graph,
 * where the flag follows the owner's expansion state. DummyEdgeId.createNodePortId also builds
 * them from its collapse flags.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractStruct;
import com.syvoto.util.annotation.Internal;

/**
 * Identifies a dummy port (either from a dummy node, or from the dummy edge
 * representing the collapsed port) by reference to the master port.
 */
public final class DummyNodePortId extends AbstractStruct<DummyNodePortId> {
  /**
   * The master port.
   * @deprecated Internal use only
   */
  @Deprecated
  @Internal
  public final IPort masterPort;

  /**
   * Whether we refer to the dummy node or the edge to the dummy node.
   * @deprecated Internal use only
   */
  @Deprecated
  @Internal
  public final boolean atDummy;

  /**
   * Empty id with a null master port and the flag false; it hashes to 0.
   */
  public DummyNodePortId() {
    masterPort = null;
    atDummy = false;
  }

  public DummyNodePortId(IPort masterPort, boolean atDummy) {
    this.masterPort = masterPort;
    this.atDummy = atDummy;
  }

  /**
   * Creates a dummy port id at the dummy for the given master port.
   */
  public DummyNodePortId(IPort masterPort) {
    this(masterPort, true);
  }

  /**
   * Creates a dummy port id from the master of the given port in the folded graph.
   */
  public DummyNodePortId(IFoldedGraph folding, IPort port) {
    // The master is looked up for the port itself, while the flag below casts the port's owner to
    // INode, so the port must be owned by a node.
    this.masterPort = (IPort)folding.getMaster(port);
    // the port is at a dummy if its owner is not expanded
    this.atDummy = !folding.isExpanded((INode)port.getOwner());
  }

  /**
   * Returns the master port this dummy implicitly represents.
   */
  public final IPort getMasterPort() {
    return masterPort;
  }

  /**
   * Returns whether this refers to a dummy port,
   * or only to the edge which could end in the dummy node.
   */
  public final boolean isAtDummy() {
    return atDummy;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (!(o instanceof DummyNodePortId)) return false;

    DummyNodePortId that = (DummyNodePortId) o;

    // Both fields take part, e.g. the same master port with atDummy true and false gives two
    // unequal ids whose hashes differ by 1.
    return (masterPort == that.masterPort || masterPort != null && masterPort.equals(that.masterPort)) && atDummy == that.atDummy;
  }

  @Override
  public int hashCode() {
    int result = (masterPort != null ? masterPort.hashCode() : 0);
    result = 31 * result + (atDummy ? 1 : 0);
    return result;
  }
}
