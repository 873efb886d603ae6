/*
 * One third of a side of a node, along which SelfloopSupport spreads the ends of self-loops. A
 * side is walked clockwise; the trailing third lies at its start, the same-side third in its
 * middle and the leading third at its end, next to the following side. The ports of a sequence
 * are spread evenly over its third: of n ports, the i-th lies (i + 1) / (n + 1) of the way in from
 * the third's outer end for the leading third, from its start otherwise. getPortCount tells how
 * many ports have been handed out, so asking for the location at that index hands out the next
 * one.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * The ports of the self-loop ends in one third of a node side.
 */
class PortSequence {
  /**
   * The thirds of a side.
   */
  static final int TRAILING = 0;
  static final int SAME_SIDE = 1;
  static final int LEADING = 2;

  private final SectionStore store;
  private final int side;
  private final int part;
  private final EdgeSideList section;
  private int handedOut;

  PortSequence(SectionStore store, int side, int part) {
    this.store = store;
    this.side = side;
    this.part = part;
    this.section = part == TRAILING ? store.getFirstSection(side)
        : part == SAME_SIDE ? store.getSecondSection(side) : store.getThirdSection(side);
  }

  /**
   * Adds an edge end to this sequence.
   */
  void add(Edge edge) {
    section.addEdge(edge);
  }

  /**
   * Returns the number of port locations handed out so far.
   */
  int getPortCount() {
    return handedOut;
  }

  /**
   * Returns the location of the port with the given index, moved the given distance away from the
   * node.
   */
  YPoint getPortLocation(int index, double distanceAcross) {
    handedOut = Math.max(handedOut, index + 1);
    double third = store.getSideExtent(side) / 3;
    double along = third * (index + 1) / (section.getEdgeCount() + 1);
    // the leading third is a mirrored section, measured from the end of the side
    return section.pointAt(part == SAME_SIDE ? third + along : along, distanceAcross);
  }
}
