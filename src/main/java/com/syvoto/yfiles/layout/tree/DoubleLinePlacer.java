package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Places nodes to two different horizontal planes.
 */
public class DoubleLinePlacer extends AbstractRotatableNodePlacer {
  private AbstractRotatableNodePlacer.RootAlignment rootAlignment;

  /**
   * Creates a new instance of this class.
   */
  public DoubleLinePlacer() {
    this(AbstractRotatableNodePlacer.Matrix.DEFAULT);
  }

  /**
   * Creates a new instance of this class.
   */
  public DoubleLinePlacer(final AbstractRotatableNodePlacer.Matrix matrix) {
    super(matrix);
    this.rootAlignment = AbstractRotatableNodePlacer.RootAlignment.CENTER;
  }

  /**
   * Determines the child connector for given node.
   * <p>
   * Always returns {@link ParentConnectorDirection#NORTH ParentConnectorDirection#NORTH}.
   * </p>
   */
  @Override
  protected ParentConnectorDirection determineChildConnector(final Node node) {
    return ParentConnectorDirection.NORTH;
  }

  /**
   * Places the subtree rotated to the north direction.
   * <p>
   * This implementation distributes the node children alternately to two lines below the root node.
   * </p>
   *
   * @param root                     the node of the subtree to place
   * @param parentConnectorDirection the direction of the parent node connector
   * @return the rotated shape of the subtree
   */
  protected SubtreeShapeRotated placeRotatedSubtree(final Node root, final ParentConnectorDirection parentConnectorDirection) {
    // Same scheme as the node placer, but every gap here is half of lineSpacing and the root
    // border is merged with the full lineSpacing.
    final SubtreeShapeRotated result = this.createRootNodeShape(root);

    if (root.outDegree() == 0) {
      // no children - just route the parent edges
      this.routeParentEdges(root, parentConnectorDirection, result);
      return result;
    }

    final BorderLine southLine = new BorderLine(0);
    final BorderLine eastLine = new BorderLine(0);
    final BorderLine westLine = new BorderLine(southLine.getMaxValue());

    // initialize border lines from the parent node itself
    result.mergeSouthBorderInto(southLine, lineSpacing);
    result.initBorderLines();

    double topLimit = -Double.MAX_VALUE;
    double bottomLimit = Double.MAX_VALUE;

    // place the first child
    Edge currentChild = root.firstOutEdge();
    SubtreeShapeRotated currentSubtree = this.createSubtreeShape(currentChild.target());
    double offset;
    // Place child on the top line
    currentSubtree.updateConnectorShape();
    // The first child always goes on the upper line, half of lineSpacing below the root border.
    currentSubtree.placeSouthOf(southLine, lineSpacing * 0.5d);
    currentSubtree.placeEastOf(eastLine, lineSpacing * 0.5d);
    AbstractPointRouter.ChildEdgeRouter builder = this.createChildEdgeRouter(currentChild, currentSubtree);
    builder.routeNorth(0);
    builder.appendTargetPoints();

    bottomLimit = Math.min(bottomLimit, currentSubtree.getConnectorX());
    topLimit = Math.max(topLimit, currentSubtree.getConnectorX());

    // Taken from the first child's route and used as the y of the shared horizontal segment for
    // all children.
    final double sourceY = builder.getSourcePoint().getY();
    currentSubtree.updateConnectorShape();
    currentSubtree.mergeEastBorderInto(eastLine);
    currentSubtree.mergeWestBorderInto(westLine);

    // Restarts at the first edge and consumes two edges per pass. otherChild (2nd, 4th, ...) goes
    // on the lower line, and the edge after it (3rd, 5th, ...) goes on the upper line.
    currentChild = root.firstOutEdge();
    SubtreeShapeRotated lastSubtree = currentSubtree;
    while (currentChild != null) {
      final Edge otherChild = currentChild.nextOutEdge();
      if (otherChild == null) {
        // nothing more to do
        break;
      }
      // otherChild will contain the next child to be placed,
      // currentChild will contain the one after it (if existing)
      currentChild = otherChild.nextOutEdge();

      SubtreeShapeRotated shape1 = this.createSubtreeShape(otherChild.target());
      SubtreeShapeRotated shape2 = null;
      if (currentChild != null) {
        shape2 = this.createSubtreeShape(currentChild.target());
      }
      BorderLine borderLine;
      if (shape2 == null) {
        borderLine = new BorderLine(lastSubtree.getNodeBottom());
      } else {
        shape2.placeSouthOf(southLine, lineSpacing * 0.5d);
        // The lower line sits below the deeper of the two neighbouring upper nodes.
        borderLine = new BorderLine(Math.max(lastSubtree.getNodeBottom(), shape2.getNodeBottom()));
      }

      // now place the subtrees
      shape1.placeSouthOf(borderLine, lineSpacing * 0.5d);
      // and move them as far as possible to the center (or possible occupied positions)
      offset = Math.min(eastLine.getDistanceTo(shape1.getBorderLine(3)), eastLine
              .getDistanceTo(new BorderLine(southLine.getMaxValue(), borderLine
                      .getMaxValue(), shape1.getConnectorX()))) - lineSpacing * 0.5d;
      shape1.moveHorizontally(offset);
      // Reserves the lower child's edge span in the east line before shape2 is placed east of it;
      // reversing this order lets the two overlap.
      eastLine.setMaxValue(southLine.getMaxValue(), borderLine.getMaxValue(), shape1
              .getConnectorX());

      if (shape2 != null) {
        shape2.placeEastOf(eastLine, lineSpacing * 0.5d);
        builder = this.createChildEdgeRouter(currentChild, shape2);
        builder.routeNorth(0);
        builder.appendTargetPoints();

        bottomLimit = Math.min(bottomLimit, shape2.getConnectorX());
        topLimit = Math.max(topLimit, shape2.getConnectorX());
        shape2.updateConnectorShape();
        shape2.mergeEastBorderInto(eastLine);
        shape2.mergeWestBorderInto(westLine);
        currentSubtree.mergeWith(shape2);
      }

      builder = this.createChildEdgeRouter(otherChild, shape1);
      builder.routeNorth(0);
      builder.appendTargetPoints();

      bottomLimit = Math.min(bottomLimit, shape1.getConnectorX());
      topLimit = Math.max(topLimit, shape1.getConnectorX());
      shape1.updateConnectorShape();
      shape1.mergeWestBorderInto(westLine);
      shape1.mergeEastBorderInto(eastLine);
      currentSubtree.mergeWith(shape1);
      // This becomes null only when there is no further edge, which also ends the loop.
      lastSubtree = shape2;
    }

    // now align parent as configured
    rootAlignment.placeParentNode(result, this.createdChildren, lineSpacing * 0.5d);
    bottomLimit = Math.min(bottomLimit, result.getMinX());
    topLimit = Math.max(topLimit, result.getMaxX());

    // The segment spans from the smallest to the largest x of the child connectors and the root,
    // at the first child's source y.
    result.addHorizontalSegment(new BorderLine(bottomLimit, topLimit, sourceY));
    result.mergeWith(currentSubtree);

    // now route the parent edge
    this.routeParentEdges(root, parentConnectorDirection, result);

    return result;
  }

  /**
   * The port constraint side first adds bends at offset 0, then the connector direction adds the
   * final bend at offset 1.
   */
  private final void routeParentEdges(final Node parent, final ParentConnectorDirection parentConnectorDirection, final SubtreeShapeRotated result) {
    final AbstractPointRouter.ParentEdgeRouter parentRouter = this.createParentEdgeRouter(parent, result);
    result.updateConnectorShape();

    if (parent.firstInEdge() == null) {
      // no parent - nothing to do
      return;
    }

    final PortConstraint portConstraint = this.getPortConstraint(parent);
    switch (parentConnectorDirection) {
      case NORTH:
        switch (portConstraint.getSide()) {
          case EAST:
            parentRouter.routeEast(0, true);
            break;
          case WEST:
            parentRouter.routeWest(0, true);
            break;
          case SOUTH:
            parentRouter.routeSouth(0, true);
            parentRouter.routeEast(0, true);
            break;
          default:
            break;
        }
        parentRouter.routeNorth(1);
        break;
      case EAST:
        switch (portConstraint.getSide()) {
          case EAST:
            parentRouter.routeEast(0, true);
            parentRouter.routeNorth(0, true);
            break;
          case WEST:
            parentRouter.routeWest(0, true);
            parentRouter.routeNorth(0, true);
            break;
          case SOUTH:
            parentRouter.routeSouth(0, true);
            parentRouter.routeEast(0, true);
            parentRouter.routeNorth(0, true);
            break;
          default:
            parentRouter.routeNorth(0, true);
            break;
        }
        parentRouter.routeEast(1);
        break;
      case SOUTH:
        switch (portConstraint.getSide()) {
          case EAST:
            parentRouter.routeEast(0, true);
            parentRouter.routeNorth(0, true);
            parentRouter.routeEast(1, true);
            break;
          case WEST:
            parentRouter.routeWest(0, true);
            parentRouter.routeNorth(0, true);
            parentRouter.routeWest(1, true);
            break;
          case SOUTH:
            parentRouter.routeSouth(0, true);
            parentRouter.routeEast(0, true);
            parentRouter.routeNorth(0, true);
            parentRouter.routeEast(1, true);
            break;
          default:
            parentRouter.routeNorth(0, true);
            parentRouter.routeWest(1, true);
            break;
        }
        parentRouter.routeSouth(1);
        break;
      case WEST:
        switch (portConstraint.getSide()) {
          case NORTH:
            parentRouter.routeNorth(0, true);
            break;
          case EAST:
            parentRouter.routeEast(0, true);
            parentRouter.routeNorth(0, true);
            break;
          case SOUTH:
            parentRouter.routeSouth(0, true);
            parentRouter.routeWest(0, true);
            parentRouter.routeNorth(0, true);
            break;
          default:
            parentRouter.routeWest(0, true);
            parentRouter.routeNorth(0, true);
            break;
        }
        parentRouter.routeWest(1);
        break;
      default:
        break;
    }
    result.updateConnectorShape();
  }

  /**
   * Returns how the root node is aligned with respect to its children subtrees.
   *
   * @return the alignment of the root node
   * @see #setRootAlignment(RootAlignment)
   */
  public AbstractRotatableNodePlacer.RootAlignment getRootAlignment() {
    return rootAlignment;
  }

  /**
   * Sets how the root node is aligned with respect to its children.
   * <p>
   * The default value is {@link AbstractRotatableNodePlacer.RootAlignment#CENTER}.
   * </p>
   *
   * @see #getRootAlignment()
   */
  public void setRootAlignment(final AbstractRotatableNodePlacer.RootAlignment value) {
    rootAlignment = value;
  }

  /**
   * Always throws, so callers must go through placeRotatedSubtree.
   */
  protected RotatedSubtreeShape placeSubtree(final Node node, final ParentConnectorDirection direction) {
    // the placement of this class is done by placeRotatedSubtree
    throw new AbstractMethodError();
  }
}
