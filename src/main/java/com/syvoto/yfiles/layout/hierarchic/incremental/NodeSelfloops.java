/*
 * The self-loops of one node and the ports of their ends: per side, the three thirds that
 * PortSequence describes, kept in the sections of the node's section store, which the port
 * allocator reads as the node's self-loop segments.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ListCell;

/**
 * The self-loops of a node and the ports of their ends.
 */
class NodeSelfloops implements SelfloopPortBorders {
  private final EdgeList selfloops = new EdgeList();
  private final PortSequence[] sequences = new PortSequence[12];
  private final SectionStore store;

  NodeSelfloops(SectionStore store) {
    this.store = store;
    for (int side = 0; side < 4; side++) {
      for (int part = 0; part < 3; part++) {
        sequences[side * 3 + part] = new PortSequence(store, side, part);
      }
    }
  }

  void addSelfloop(Edge edge) {
    selfloops.add(edge);
  }

  EdgeList getSelfloops() {
    return selfloops;
  }

  ListCell firstSelfloopCell() {
    return selfloops.firstCell();
  }

  /**
   * Returns the ports in the third of the side next to the following side, clockwise.
   */
  PortSequence getLeadingPorts(int side) {
    return sequences[(side & 3) * 3 + PortSequence.LEADING];
  }

  /**
   * Returns the ports in the middle third of the side.
   */
  PortSequence getSameSidePorts(int side) {
    return sequences[(side & 3) * 3 + PortSequence.SAME_SIDE];
  }

  /**
   * Returns the ports in the third of the side next to the preceding side, clockwise.
   */
  PortSequence getTrailingPorts(int side) {
    return sequences[(side & 3) * 3 + PortSequence.TRAILING];
  }

  @Override
  public PortOffsetList getFirstSegment(int side) {
    return (PortOffsetList) store.getFirstSection(side);
  }

  @Override
  public PortOffsetList getCenterSegment(int side) {
    return (PortOffsetList) store.getSecondSection(side);
  }

  @Override
  public PortOffsetList getLastSegment(int side) {
    return (PortOffsetList) store.getThirdSection(side);
  }
}
