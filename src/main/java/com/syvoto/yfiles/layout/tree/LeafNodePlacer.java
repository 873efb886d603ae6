/*
 * Routes the edge from a leaf node toward its parent inside a TreeLayout run, without placing any
 * children. placeSubtree takes the subtree shape stored for the node in rootContext and wraps it
 * in a RotatedSubtreeShape with the default matrix. A ParentEdgeRouter then adds route steps
 * chosen by the layout direction and the side of the incoming edge's target port constraint, and
 * the finished shape is returned.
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
public class LeafNodePlacer implements INodePlacer {

  /*
   * NoOp
   */
  @Override
  public void determineChildConnectors(Node root, IDataMap incomingChildConnectors) {
    //nop
  }

  /**
   * The shape read from rootContext must be a TreeLayout.SubtreeShape, or the cast fails.
   */
  @Override
  public TreeLayout.SubtreeShape placeSubtree(IDataProvider rootContext, IDataProvider localRootContext, LayoutGraph tree, Node rootNode, ParentConnectorDirection layoutDirection) {
    TreeLayout.SubtreeShape shape = (TreeLayout.SubtreeShape) rootContext.get(rootNode);
    RotatedSubtreeShape subtreeShape = new RotatedSubtreeShape(AbstractRotatableNodePlacer.Matrix.DEFAULT, shape);
    PointRouter.ParentEdgeRouter parentEdgeRouter = new PointRouter.ParentEdgeRouter(subtreeShape, subtreeShape);

    // prepare is called both before and after the route steps, and finish comes last, just before
    // build produces the returned shape.
    subtreeShape.prepare();

    PortConstraint tpc;
    // A root node has no incoming edge, so it is treated like an edge without a target port
    // constraint.
    Edge parent = rootNode.firstInEdge();
    if (parent == null) {
      tpc = PortConstraint.create(PortSide.ANY, false);
    } else {
      tpc = PortConstraint.getTPC(tree, parent);
      // A missing port constraint becomes PortSide.ANY, which matches none of the inner cases, so
      // only the final step toward the layout direction is routed.
      if (tpc == null) {
        tpc = PortConstraint.create(PortSide.ANY, false);
      }
    }
    // A null direction falls back to NORTH.
    if (layoutDirection == null) {
      layoutDirection = ParentConnectorDirection.NORTH;
    }
    // In each direction, a port on another side first gets steps flagged true, and then a step of
    // 1 goes toward the layout direction; a port already on that side matches no inner case.
    switch (layoutDirection) {
      case NORTH:
        switch (tpc.getSide()) {
          case SOUTH:
            // A south port faces away from a northward connector, so the route goes south, then
            // east, and only then north.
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

  /**
   * returns null.
   * @return  null.
   */
  @Override
  public IProcessor createProcessor(TreeLayout layouter, LayoutGraph graph, Node currentParentNode) {
    // This placer creates no processor for the parent node.
    return null;
  }

}
