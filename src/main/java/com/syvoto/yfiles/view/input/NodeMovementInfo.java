/*
 * Movement data for a single node. The start location defaults to the top-left corner of the
 * node's layout, and the current location is read from the node's layout, which is itself a point.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Internal;

/**
 * Movement information for a node.
 */
@Deprecated
@Internal
public class NodeMovementInfo extends MovementInfo {

  /**
   * Creates the info with the top left corner of the node's layout as start location.
   * @param node The node that the info is created for.
   * @param moveTypes The type of move that
   * should be produced.
   */
  public NodeMovementInfo(INode node, MoveTypes moveTypes) {
    // Uses the top-left corner of the node's current layout as the starting point of the move.
    this(node, RectangleExtensions.getTopLeft(node.getLayout()), moveTypes);
  }

  /**
   * @param node The node that the info is created for.
   * @param startLocation The start location expressed in the world coordinate system.
   * @param moveTypes The type of move that
   * should be produced.
   */
  public NodeMovementInfo(INode node, PointD startLocation, MoveTypes moveTypes) {
    super(startLocation, moveTypes, node);
  }

  /**
   * Returns the layout of the moved node.
   */
  @Override
  public IPoint getCurrentLocation() {
    // The moved item is cast to INode, so this info must only ever be built for a node, as both
    // constructors require.
    return ((INode) getMovedItem()).getLayout();
  }

}
