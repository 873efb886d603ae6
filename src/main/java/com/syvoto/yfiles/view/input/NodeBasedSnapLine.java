package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.ResourceKey;

/**
 * An {@link OrthogonalSnapLine} that was created for a node, e.g. along one of its borders or
 * through its center.
 */
public class NodeBasedSnapLine extends OrthogonalSnapLine {
  private final INode node;

  public NodeBasedSnapLine(INode node, SnapLineOrientation orientation, SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, double from, double to, Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, from, to, tag, weight);
    this.node = node;
  }

  /**
   * Creates a line for the given node that reaches 1000 along its direction to either side of the
   * coordinates.
   */
  public NodeBasedSnapLine(INode node, SnapLineOrientation orientation, SnapLineSnapTypes snapType, ResourceKey resourceKey, PointD coordinates, Object tag, double weight) {
    super(orientation, snapType, resourceKey, coordinates, tag, weight);
    this.node = node;
  }

  /**
   * Gets the node the line was created for.
   */
  public final INode getNode() {
    return node;
  }
}
