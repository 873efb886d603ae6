/*
 * The swim lanes that the connectors of edge groups are routed through: EdgeGroupSupport asks for
 * the lane of a computed lane index and puts the connector into it.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * The swim lanes by their computed index.
 */
class routing {
  private final SwimLaneDescriptor[] lanes;

  routing(SwimLaneDescriptor[] lanes) {
    this.lanes = lanes;
  }

  /**
   * Returns the lane with the given computed index, or null.
   */
  SwimLaneDescriptor getLaneDescriptor(int laneIndex) {
    return laneIndex >= 0 && laneIndex < lanes.length ? lanes[laneIndex] : null;
  }
}
