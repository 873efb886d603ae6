/*
 * The newer name of the per-node settings of the layered layout. Besides the older settings it
 * keeps how ports are assigned and the grid reference: the point, relative to the node center,
 * that lies on a grid line when the layout snaps nodes to a grid. The ports of every side are
 * placed relative to that point, so getGridReference answers the reference for any side and index.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Node based properties for layout coordinate assigning, under the newer name.
 */
public class NodeLayoutDescriptor extends com.syvoto.yfiles.layout.hierarchic.incremental.NodeLayoutDescriptor {
  private PortAssignmentMode portAssignment = PortAssignmentMode.DEFAULT;
  private YPoint gridReference = YPoint.ORIGIN;

  public NodeLayoutDescriptor() {
  }

  public PortAssignmentMode getPortAssignment() {
    return portAssignment;
  }

  /**
   * Returns the point relative to the node center at which the port of the given side and index
   * is aligned to the grid.
   */
  YPoint getGridReference(byte side, int index) {
    return gridReference;
  }
}
