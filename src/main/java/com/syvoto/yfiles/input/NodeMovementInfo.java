package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.RectangleExtensions;

/**
 * The {@link MovementInfo} of a node that a drag moves: its original location is the top left
 * corner of the node's layout when the info is made, its current location the live layout.
 */
public class NodeMovementInfo extends MovementInfo {
  private final INode node;

  public NodeMovementInfo(INode node, MoveTypes moveType) {
    super(RectangleExtensions.getTopLeft(node.getLayout()), moveType);
    this.node = node;
  }

  /**
   * The node that is moved.
   */
  public final INode getNode() {
    return node;
  }

  @Override
  public IPoint getCurrentLocation() {
    return node.getLayout();
  }
}
