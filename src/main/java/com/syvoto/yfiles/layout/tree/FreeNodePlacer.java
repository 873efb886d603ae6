/*
 * Lays out a node's children without shifting them. placeSubtree starts from the root's node shape
 * and merges each child's subtree shape into it, applying no offset to any child shape. Each child
 * edge gets one northward routing step. The root's incoming edge is routed last. routeParentEdge
 * picks its bend sequence from the requested connector direction and the side of the root's port
 * constraint. The processor from createProcessor writes this placer into a map for every
 * descendant of its root.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

/** 
 * Strategy that places subtrees at a free location.
 */
public class FreeNodePlacer extends AbstractRotatableNodePlacer {

  /**
   * Creates a new instance of <code>FreeNodePlacer</code>.
   */
  public FreeNodePlacer() {
    super(Matrix.DEFAULT);
  }

  /**
   * Always returns {@link com.syvoto.yfiles.layout.tree.ParentConnectorDirection#NONE}.
   */
  @Override
  protected ParentConnectorDirection determineChildConnector(final Node root) {
    return ParentConnectorDirection.NONE;
  }

  /**
   * Places the given subtree at a free location and routes the edges accordingly.
   */
  @Override
  protected RotatedSubtreeShape placeSubtree(final Node root,
                                             final ParentConnectorDirection direction) {
    // The root's node shape is the accumulator: every child subtree shape is merged into it, so
    // the returned shape covers the root and all of its children.
    final RotatedSubtreeShape rootCoords = getNodeShape(root);
    

    // A leaf skips the child loop but still needs its incoming edge routed before its bare node
    // shape is returned.
    if (root.outDegree() == 0) {
      routeParentEdge(root, direction, rootCoords);
      return rootCoords;
    }

    IEdgeCursor outEdges = root.getOutEdgeCursor(null);
    while (outEdges.ok()) {
      Edge outEdge = outEdges.edge();
      Node child = outEdge.target();

      RotatedSubtreeShape childCoords = getSubtreeShape(child);
      // The merge happens before the child edge is routed, and no translation is applied to the
      // child shape in this method.
      rootCoords.mergeWith(childCoords);

      // Each child edge is routed north, then the child's connector shape is refreshed, and only
      // after that are the edge's target-side points appended.
      AbstractPointRouter.ChildEdgeRouter childEdge = createChildEdgeRouter(outEdge, childCoords);
      childEdge.routeNorth(0);
      childCoords.updateConnectorShape();
      childEdge.appendTargetPoints();

      outEdges.next();
    }

    // Routing the parent edge after the loop means it works against the fully merged subtree shape
    // rather than the bare node shape.
    routeParentEdge(root, direction, rootCoords);
    return rootCoords;
  }

  private void routeParentEdge(final Node root,
                               final ParentConnectorDirection direction,
                               final RotatedSubtreeShape rootShape) {
    Edge inEdge = root.firstInEdge();
    // The tree root has no incoming edge, so it returns early without reading the port constraint
    // or refreshing the connector shape.
    if (inEdge == null) {
      return;
    }

    // The port side chooses a detour taken before the final segment in the requested direction; a
    // side equal to that direction, or any unlisted side, adds no detour.
    PortConstraint pc = getPortConstraint(root);
    
    AbstractPointRouter.ParentEdgeRouter parentEdge = createParentEdgeRouter(root, rootShape);
    switch (direction) {
      case NORTH:
        // Example: with direction NORTH and the port on SOUTH, the edge is routed south, then
        // west, then north.
        switch (pc.getSide()) {
          case EAST:
            parentEdge.routeEast(0, true);
            break;
          case SOUTH:
            parentEdge.routeSouth(0, true);
            parentEdge.routeWest(0, true);
            break;
          case WEST:
            parentEdge.routeWest(0, true);
            break;
          default:
            break;
        }
        parentEdge.routeNorth(1);
        rootShape.updateConnectorShape();
        break;

      case EAST:
        switch (pc.getSide()) {
          case NORTH:
            parentEdge.routeNorth(1, true);
            break;
          case SOUTH:
            parentEdge.routeSouth(0, true);
            break;
          case WEST:
            parentEdge.routeWest(0, true);
            parentEdge.routeNorth(1, true);
            break;
          default:
            break;
        }
        parentEdge.routeEast(1);
        rootShape.updateConnectorShape();
        break;

      case SOUTH:
        switch (pc.getSide()) {
          case NORTH:
            parentEdge.routeNorth(0, true);
            parentEdge.routeWest(1, true);
            break;
          case EAST:
            parentEdge.routeEast(0, true);
            break;
          case WEST:
            parentEdge.routeWest(1, true);
            break;
          default:
            break;
        }
        parentEdge.routeSouth(1);
        rootShape.updateConnectorShape();
        break;

      case WEST:
        switch (pc.getSide()) {
          case NORTH:
            parentEdge.routeNorth(0, true);
            break;
          case EAST:
            parentEdge.routeEast(0, true);
            parentEdge.routeNorth(1, true);
            break;
          case SOUTH:
            parentEdge.routeSouth(0, true);
            break;
          default:
            break;
        }
        parentEdge.routeWest(1);
        rootShape.updateConnectorShape();
        break;

      // For NONE or any other direction no segment is routed; only the connector shape is
      // refreshed.
      default:
        rootShape.updateConnectorShape();
    }
  }

  /**
   * Creates and returns a new instance of
   * {@link com.syvoto.yfiles.layout.tree.FreeNodePlacer.FreeNodePlacerProcessor}.
   */
  @Override
  public IProcessor createProcessor(final TreeLayout layout,
                                    final LayoutGraph graph, final Node root) {
    // The processor is bound to the root passed here; the layout and graph arguments are not used.
    return new FreeNodePlacerProcessor(this, root);
  }

  /**
   * Keeps the placer and subtree root so that preProcess can tag the subtree's descendants with
   * this placer.
   */
  private final static class FreeNodePlacerProcessor implements IProcessor {
    final private Node node;
    final private FreeNodePlacer placer;

    public FreeNodePlacerProcessor(final FreeNodePlacer placer,
                                   final Node node) {
      this.placer = placer;
      this.node = node;
    }

    @Override
    public final void preProcess(final IDataMap leftCoords,
                                 final IDataMap dummy2,
                                 final IDataMap dummy3) {
      // Only the first map is written; the other two maps are ignored.
      markDescendants(node, leftCoords);
    }

    @Override
    public final void postProcess() {
    }

    /**
     * Depth-first over out-edges: every descendant, but not the root itself, is mapped to the
     * placer; recursion depth equals tree depth, and a node reached twice is simply set again.
     */
    final void markDescendants(final Node root, final IDataMap leftCoords) {
      Edge outEdge = root.firstOutEdge();
      while (outEdge != null) {
        Node child = outEdge.target();
        leftCoords.set(child, placer);
        markDescendants(child, leftCoords);
        outEdge = outEdge.nextOutEdge();
      }
    }
  }

}
