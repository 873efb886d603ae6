/*
 * Places a node's subtree with rotated subtree shapes and routes its edges. placeRotatedSubtree
 * takes the root's node shape and merges each child's subtree shape into it unshifted. It routes
 * each child edge with one northward step, appends that edge's target points, and routes the
 * incoming edge last. routeParentEdge derives bends from the requested connector direction and the
 * root's port-constraint side. placeSubtree always throws, so placement must go through
 * placeRotatedSubtree. The processor's preProcess records this placer in a map for each descendant
 * of its root.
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
public class FreePlacer extends AbstractRotatableNodePlacer {

  /**
   * Creates a new instance of <code>FreePlacer</code>.
   */
  public FreePlacer() {
    super(Matrix.DEFAULT);
  }

  /**
   * Always returns {@link ParentConnectorDirection#NONE}.
   */
  @Override
  protected ParentConnectorDirection determineChildConnector(Node root) {
    return ParentConnectorDirection.NONE;
  }

  /**
   * Places the given subtree at a free location and routes the edges accordingly.
   */
  protected SubtreeShapeRotated placeRotatedSubtree(final Node root,
                                                    final ParentConnectorDirection parentConnector) {
    // Every child shape is merged into this root shape, so what is returned spans the root and its
    // whole subtree.
    final SubtreeShapeRotated rootShape = createRootNodeShape(root);
    IEdgeCursor outEdges;

    // A node with no children only has its incoming edge routed, and its plain node shape is
    // returned.
    if (root.outDegree() == 0) {
      routeParentEdge(root, parentConnector, rootShape);
      return rootShape;
    }

    // Children are handled in out-edge cursor order; for each one the merge comes before its edge
    // is routed, and this method moves no child shape.
    for (outEdges = root.getOutEdgeCursor(); outEdges.ok(); outEdges.next()) {
      final Edge outEdge = outEdges.edge();
      final Node child = outEdge.target();

      final SubtreeShapeRotated childShape = createSubtreeShape(child);
      rootShape.mergeWith(childShape);

      // The connector shape is updated between routing the child edge north and appending its
      // target points.
      final AbstractPointRouter.ChildEdgeRouter childEdge = createChildRouter(outEdge, childShape);
      childEdge.routeNorth(0);
      childShape.updateConnectorShape();
      childEdge.appendTargetPoints();
    }

    // Called after the loop so the parent edge is routed against the complete merged shape.
    routeParentEdge(root, parentConnector, rootShape);

    return rootShape;
  }

  private void routeParentEdge(final Node root,
                               final ParentConnectorDirection parentConnector,
                               final SubtreeShapeRotated rootShape) {
    // Without an incoming edge the method stops before reading the port constraint, leaving the
    // connector shape untouched.
    if (root.firstInEdge() == null) {
      return;
    }

    // The constraint's side adds a detour before the final segment in the connector direction;
    // when the side matches that direction or is not listed, no detour is added.
    PortConstraint pc = getPortConstraint(root);

    final AbstractPointRouter.ParentEdgeRouter parentEdge = createParentRouter(root, rootShape);
    switch (parentConnector) {
      case NORTH:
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

      // Example: with direction EAST and the port on WEST, the edge goes west, then north, then
      // east.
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

      // NONE and any unlisted direction route nothing and only refresh the connector shape.
      default:
        rootShape.updateConnectorShape();
    }
  }

  /**
   * Creates and returns a new instance of
   * {@link FreePlacerProcessor}.
   */
  public IProcessor createProcessor(final GenericTreeLayouter layouter, final LayoutGraph graph,
                                    final Node root) {
    // Only the root is handed on; the layouter and graph parameters are unused.
    return new FreePlacerProcessor(this, root);
  }

  /**
   * Not supported by this placer; always throws an {@link AbstractMethodError}.
   */
  protected RotatedSubtreeShape placeSubtree(final Node root,
                                             final ParentConnectorDirection parentConnector) {
    // Throws on every call, so any caller reaching placement through placeSubtree fails at run
    // time.
    throw new AbstractMethodError();
  }

  /**
   * Holds the placer and the subtree root it was created for, both fixed at construction.
   */
  private final static class FreePlacerProcessor implements IProcessor {
    final private Node node;
    final private FreePlacer placer;

    public FreePlacerProcessor(final FreePlacer placer, final Node node) {
      this.placer = placer;
      this.node = node;
    }

    @Override
    public final void preProcess(final IDataMap leftCoords,
                                 final IDataMap dummy2,
                                 final IDataMap dummy3) {
      // Writes only into the first map; the second and third maps are left untouched.
      markDescendants(node, leftCoords);
    }

    @Override
    public final void postProcess() {
    }

    final void markDescendants(final Node root, final IDataMap leftCoords) {
      // Walks the subtree depth-first by out-edges, mapping each descendant except the starting
      // root to the placer; recursion goes as deep as the tree.
      for (Edge outEdge = root.firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge()) {
        Node child = outEdge.target();
        leftCoords.set(child, placer);
        markDescendants(child, leftCoords);
      }
    }
  }
}
