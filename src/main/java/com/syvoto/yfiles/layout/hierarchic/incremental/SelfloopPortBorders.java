/*
 * The sections of the sides of a node that hold the ends of its self-loops, as the port allocator
 * reads them to leave room for those ends beside the ports of the other edges.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * The self-loop sections of the sides of a node.
 */
interface SelfloopPortBorders {
  PortOffsetList getFirstSegment(int side);

  PortOffsetList getCenterSegment(int side);

  PortOffsetList getLastSegment(int side);
}
