package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * A snap line that two nodes induce together, e.g. in the middle between them.
 */
public class NodePairBasedSnapLine extends SnapLine {
  private final INode firstNode;
  private final INode secondNode;

  /**
   * Creates a new snap line for the given nodes.
   * @param firstNode The first node this snap line is based on.
   * @param secondNode The second node this snap line is based on.
   * @param orientation The orientation of the snap line.
   * @param snapType The snap type of the snap line.
   */
  public NodePairBasedSnapLine(INode firstNode, INode secondNode, SnapLineOrientation orientation, SnapLineSnapType snapType, ResourceKey resourceKey, PointD coordinates, Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, tag, weight);
    this.firstNode = firstNode;
    this.secondNode = secondNode;
  }

  public final INode getFirstNode() {
    return this.firstNode;
  }

  public final INode getSecondNode() {
    return this.secondNode;
  }
}
