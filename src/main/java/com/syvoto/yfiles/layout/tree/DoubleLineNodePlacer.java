package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * Places the children of a root node to two different horizontal planes.
 *
 */
public class DoubleLineNodePlacer extends AbstractRotatableNodePlacer {
  private double doubleLineSpacingRatio;
  private AbstractRotatableNodePlacer.RootAlignment rootAlignment;

  /**
   * Creates a new instance of this class.
   *
   */
  public DoubleLineNodePlacer() {
    this(AbstractRotatableNodePlacer.Matrix.DEFAULT);
  }

  /**
   * Creates a new instance of this class.
   *
   */
  public DoubleLineNodePlacer(final AbstractRotatableNodePlacer.Matrix matrix) {
    super(matrix);
    // With the default ratio the second line is offset by a third of the spacing, e.g. 20 * 0.33 =
    // 6.6.
    this.doubleLineSpacingRatio = 0.33d;
    this.rootAlignment = AbstractRotatableNodePlacer.RootAlignment.CENTER;
  }

  /**
   * Determines the child connector for the given node.
   * <p>
   * Always returns {@link ParentConnectorDirection#NORTH}.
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
   * @param root  the node of the subtree to place
   * @param parentConnectorDirection  the direction of the parent node connector
   *
   * @return the dimensions of the subtree affected by this placement
   */
  @Override
  protected RotatedSubtreeShape placeSubtree(final Node root, final ParentConnectorDirection parentConnectorDirection) {
    final RotatedSubtreeShape result = getNodeShape(root);

    if (root.outDegree() == 0) {
      // no children - just route the parent edges
      this.routeParentEdges(root, parentConnectorDirection, result);
      return result;
    }

    final BorderLine southLine = new BorderLine(0);
    final BorderLine eastLine = new BorderLine(0);
    // Built from the south line's maximum, which is still 0 here because the line is fresh.
    final BorderLine westLine = new BorderLine(southLine.getMaxValue());

    // initialize border lines from the parent node itself
    result.mergeSouthBorderInto(southLine, 0);
    result.initBorderLines();

    double topLimit = -Double.MAX_VALUE;
    double bottomLimit = Double.MAX_VALUE;

    // place the first child
    Edge currentChild = root.firstOutEdge();
    // A first child exists because the no-children case has returned. It always goes on the upper
    // line.
    RotatedSubtreeShape currentSubtree = this.getSubtreeShape(currentChild.target());
    double offset;
    // Place child on the top line
    currentSubtree.updateConnectorShape();
    currentSubtree.placeSouthOf(southLine, spacing);
    currentSubtree.placeEastOf(eastLine, spacing * 0.5d);
    EdgeRouting.EdgeBendBuilder builder = this.createEdgeBendBuilder(currentChild, currentSubtree);
    builder.routeNorth(0);
    builder.appendTargetPoints();

    bottomLimit = Math.min(bottomLimit, currentSubtree.getConnectorX());
    topLimit = Math.max(topLimit, currentSubtree.getConnectorX());

    // Taken from the first child's route and used later as the y of the shared horizontal segment
    // for all children.
    final double sourceY = builder.getSourcePoint().getY();
    currentSubtree.updateConnectorShape();
    currentSubtree.mergeEastBorderInto(eastLine);
    currentSubtree.mergeWestBorderInto(westLine);

    RotatedSubtreeShape lastSubtree = currentSubtree;
    final double doubleLineOffset = spacing * this.getDoubleLineSpacingRatio();

    // Restarts at the first edge and consumes two edges per pass. otherChild (2nd, 4th, ...) goes
    // on the lower line, and the edge after it (3rd, 5th, ...) goes on the upper line.
    currentChild = root.firstOutEdge();
    while (currentChild != null) {
      final Edge otherChild = currentChild.nextOutEdge();
      if (otherChild == null) {
        break;
      }
      // otherChild will contain the next child to be placed,
      // currentChild will contain the one after it (if existing)
      currentChild = otherChild.nextOutEdge();

      RotatedSubtreeShape shape1 = this.getSubtreeShape(otherChild.target());
      RotatedSubtreeShape shape2 = null;
      if (currentChild != null) {
        shape2 = this.getSubtreeShape(currentChild.target());
      }
      BorderLine borderLine;
      if (shape2 == null) {
        // With no following upper child, the lower child only has to clear the previous upper
        // node.
        borderLine = new BorderLine(lastSubtree.getNodeBottom());
      } else {
        shape2.placeSouthOf(southLine, spacing);
        // The lower line sits below the deeper of the two neighbouring upper nodes, so the lower
        // child clears both of them.
        borderLine = new BorderLine(Math.max(lastSubtree.getNodeBottom(), shape2.getNodeBottom()));
      }

      // now place the subtrees
      shape1.placeSouthOf(borderLine, doubleLineOffset);

      // and move them as far as possible to the center (or possible occupied positions)
      offset = Math.min(eastLine.getDistanceTo(shape1.getBorderLine(3)), eastLine
              .getDistanceTo(new BorderLine(southLine.getMaxValue(), borderLine
                      .getMaxValue(), shape1.getConnectorX()))) - spacing * 0.5d;
      shape1.moveHorizontally(offset);
      // Reserves the vertical span of the lower child's edge in the east line. This must happen
      // before shape2 is placed east, or the next upper child could sit on top of that edge.
      eastLine.setMaxValue(southLine.getMaxValue(), borderLine.getMaxValue(), shape1
              .getConnectorX());

      if (shape2 != null) {
        shape2.placeEastOf(eastLine, spacing * 0.5d);
        builder = this.createEdgeBendBuilder(currentChild, shape2);
        builder.routeNorth(0);
        builder.appendTargetPoints();

        bottomLimit = Math.min(bottomLimit, shape2.getConnectorX());
        topLimit = Math.max(topLimit, shape2.getConnectorX());
        shape2.updateConnectorShape();
        shape2.mergeEastBorderInto(eastLine);
        shape2.mergeWestBorderInto(westLine);
        // Everything is merged into the first child's shape, which accumulates all children and is
        // merged into the result at the end.
        currentSubtree.mergeWith(shape2);
      }

      builder = this.createEdgeBendBuilder(otherChild, shape1);
      builder.routeNorth(0);
      builder.appendTargetPoints();

      bottomLimit = Math.min(bottomLimit, shape1.getConnectorX());
      topLimit = Math.max(topLimit, shape1.getConnectorX());
      shape1.updateConnectorShape();
      shape1.mergeWestBorderInto(westLine);
      shape1.mergeEastBorderInto(eastLine);
      currentSubtree.mergeWith(shape1);
      // This becomes null only when there is no further edge, which also ends the loop, so the
      // null is never dereferenced.
      lastSubtree = shape2;
    }

    // now align parent as configured
    if (TreeLayout.isPlacedInChildLayer(root, this.graph)) {
      AbstractRotatableNodePlacer.RootAlignment.IN_CHILD_LAYER.placeParentNode(result, this.createdChildren, spacing);
    } else {
      rootAlignment.placeParentNode(result, this.createdChildren, spacing * 0.5d);
    }

    // bottomLimit and topLimit hold the smallest and largest x of the child connectors and the
    // root, so the segment spans all of them.
    bottomLimit = Math.min(bottomLimit, result.getMinX());
    topLimit = Math.max(topLimit, result.getMaxX());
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
  private void routeParentEdges(final Node parent, final ParentConnectorDirection parentConnectorDirection, final RotatedSubtreeShape result) {
    final EdgeRouting.ParentEdgeRouter parentRouter = createParentEdgeRouter(parent, result);
    // Called before the no-parent return, so a root's connector shape is updated as well.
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
   * Gets the ratio of the spacing that is used as vertical offset of the second line.
   */
  public double getDoubleLineSpacingRatio() {
    return doubleLineSpacingRatio;
  }

  /**
   * Sets the ratio of the spacing that is used as vertical offset of the second line.
   */
  public void setDoubleLineSpacingRatio(final double doubleLineSpacing) {
    doubleLineSpacingRatio = doubleLineSpacing;
  }
}
