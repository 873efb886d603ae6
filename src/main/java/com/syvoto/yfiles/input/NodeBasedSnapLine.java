package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * A snap line that a node induces, e.g. at a fixed distance from one of its sides.
 */
public class NodeBasedSnapLine extends SnapLine {
  private final INode node;

  /**
   * Creates a new snap line for the given node.
   * @param node The node this snap line is based on.
   * @param orientation The orientation of the snap line.
   * @param snapType The snap type of the snap line.
   */
  public NodeBasedSnapLine(INode node, SnapLineOrientation orientation, SnapLineSnapType snapType, ResourceKey resourceKey, PointD coordinates, Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, tag, weight);
    this.node = node;
  }

  /**
   * Gets the node this snap line is based on.
   * @return The node this snap line is based on.
   */
  public final INode getNode() {
    return this.node;
  }
}
