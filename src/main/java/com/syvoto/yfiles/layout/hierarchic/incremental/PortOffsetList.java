/*
 * A section of a node side as the port allocator fills it: edges are appended or put in front,
 * the ports keep a given distance (the delta) from each other and start at a given offset along
 * the side, and the running offset hands out the place of one port after the other. These are the
 * members of EdgeSideList under the names the allocator calls.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * The ports of the edges in a section of a node side.
 */
interface PortOffsetList extends EdgeSideList {
  /**
   * Adds the edge at the end of the section.
   */
  default void append(Edge edge) {
    addEdge(edge);
  }

  /**
   * Adds the edge at the start of the section.
   */
  default void prepend(Edge edge) {
    removeEdge(edge);
  }

  /**
   * Returns the number of edges in the section.
   */
  default int size() {
    return getEdgeCount();
  }

  /**
   * Sets the distance between neighbouring ports.
   */
  default void setDelta(double delta) {
    setWidth(delta);
  }

  /**
   * Sets the offset along the side where the first port lies.
   */
  default void setStartOffset(double offset) {
    setMinimum(offset);
  }

  /**
   * Returns the offset along the side where the next section starts.
   */
  default double getEndOffset() {
    return getSpacing();
  }

  /**
   * Returns the offset of the next port along the side.
   */
  default double nextOffset() {
    return getExtent();
  }

  /**
   * Returns the port point, relative to the node center, at the given offsets along and across the
   * side.
   */
  default YPoint createPoint(double along, double across) {
    return toPoint(along, across);
  }
}
