/*
 * Does the same job as LeafNodePlacer, for GenericTreeLayouter: it routes a leaf's connector
 * toward its parent without placing children. placeGenericSubtree reads the stored
 * GenericTreeLayouter.SubtreeShape, wraps it in a SubtreeShapeRotated with the default matrix and
 * routes with an AbstractPointRouter.ParentEdgeRouter. The steps follow the layout direction and
 * the target port side, and the finished shape is returned.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

/**
 * A {@link com.syvoto.yfiles.layout.tree.INodePlacer} for leaf nodes.
 * It places no children; it only routes the connector to the parent edge
 * according to the parent connector direction and the target port constraint
 * of the incoming edge.
 */
public class LeafPlacer implements INodePlacer {

  public GenericTreeLayouter.SubtreeShape placeGenericSubtree(IDataProvider rootContext, IDataProvider localRootContext, LayoutGraph tree, Node rootNode, ParentConnectorDirection layoutDirection) {
    // rootContext must hold a GenericTreeLayouter.SubtreeShape for the node, or the cast fails.
    GenericTreeLayouter.SubtreeShape shape = (GenericTreeLayouter.SubtreeShape) rootContext.get(rootNode);
    SubtreeShapeRotated subtreeShape = new SubtreeShapeRotated(AbstractRotatableNodePlacer.Matrix.DEFAULT, shape);
    AbstractPointRouter.ParentEdgeRouter parentEdgeRouter = new AbstractPointRouter.ParentEdgeRouter(subtreeShape, subtreeShape);

    // prepare runs both before and after the route steps, and finish comes last, just before
    // build.
    subtreeShape.prepare();

    PortConstraint tpc;
    Edge parent = rootNode.firstInEdge();
    // Without an incoming edge or its target port constraint, the side is PortSide.ANY, built here
    // with the one-argument create.
    if (parent == null) {
      tpc = PortConstraint.create(PortSide.ANY);
    } else {
      tpc = PortConstraint.getTPC(tree, parent);
      if (tpc == null) {
        tpc = PortConstraint.create(PortSide.ANY);
      }
    }
    // A null direction falls back to NORTH.
    if (layoutDirection == null) {
      layoutDirection = ParentConnectorDirection.NORTH;
    }
    // Each port side other than the layout direction first gets steps flagged true; every
    // direction ends with a step of 1 toward itself.
    switch (layoutDirection) {
      case NORTH:
        switch (tpc.getSide()) {
          case SOUTH:
            parentEdgeRouter.routeSouth(0, true);
            parentEdgeRouter.routeEast(0, true);
            break;
          case WEST:
            //West
            parentEdgeRouter.routeWest(0, true);
            break;
          case EAST:
            parentEdgeRouter.routeEast(0, true);
            break;
        }
        parentEdgeRouter.routeNorth(1);
        break;
      case EAST:
        switch (tpc.getSide()) {
          case NORTH:
            parentEdgeRouter.routeNorth(0, true);
            break;
          case WEST:
            //West
            parentEdgeRouter.routeWest(0, true);
            //North
            parentEdgeRouter.routeNorth(0, true);
            break;
          case SOUTH:
            parentEdgeRouter.routeSouth(0, true);
            break;
        }
        parentEdgeRouter.routeEast(1);
        break;
      case SOUTH:
        switch (tpc.getSide()) {
          case NORTH:
            parentEdgeRouter.routeNorth(0, true);
            // For a north port with a southward connector, the route goes north and then west,
            // with 1 passed as the first argument to routeWest.
            parentEdgeRouter.routeWest(1, true);
            break;
          case EAST:
            parentEdgeRouter.routeEast(0, true);
            break;
          case WEST:
            //West
            parentEdgeRouter.routeWest(0, true);
            break;
        }
        //South
        parentEdgeRouter.routeSouth(1);
        break;
      case WEST:
        switch (tpc.getSide()) {
          case NORTH:
            parentEdgeRouter.routeNorth(0, true);
            break;
          case EAST:
            parentEdgeRouter.routeEast(0, true);
            //North
            parentEdgeRouter.routeNorth(0, true);
            break;
          case SOUTH:
            parentEdgeRouter.routeSouth(0, true);
            break;
        }
        //West
        parentEdgeRouter.routeWest(1);
        break;
    }
    subtreeShape.prepare();
    subtreeShape.finish();
    return subtreeShape.build();
  }

  /*
   * NoOp
   */
  @Override
  public void determineChildConnectors(Node root, IDataMap incomingChildConnectors) {
    //nop
  }

  /**
   * This placer creates no processor for the given parent node.
   */
  public IProcessor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node currentParentNode) {
    return null;
  }
}
