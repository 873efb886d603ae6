package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.ResourceKey;

/**
 * An {@link OrthogonalSnapLine} that was created for two nodes, e.g. in the middle between them or
 * at the same distance from one of them as they have from each other.
 */
public class NodePairBasedSnapLine extends OrthogonalSnapLine {
  private final INode firstNode;
  private final INode secondNode;

  public NodePairBasedSnapLine(INode firstNode, INode secondNode, SnapLineOrientation orientation, SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, double from, double to, Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, from, to, tag, weight);
    this.firstNode = firstNode;
    this.secondNode = secondNode;
  }

  public final INode getFirstNode() {
    return firstNode;
  }

  public final INode getSecondNode() {
    return secondNode;
  }
}
