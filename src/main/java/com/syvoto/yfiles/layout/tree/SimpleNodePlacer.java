package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.PortConstraint;

/**
 * A simple placer for the subtrees of a node as used by {@link com.syvoto.yfiles.layout.tree.TreeLayout}.
 * <p>
 * This node placer works fine, if all children of a node have same shape size and the children are located at a
 * vertical level directly beneath their parent.
 * </p>
 */
public class SimpleNodePlacer extends AbstractRotatableNodePlacer {
  /**
   * Specifies the vertical alignment of the root node to its children.
   */
  private RootAlignment rootAlignment;

  /**
   * Specifies the vertical alignment of a child to the other subtrees in the graph, ranging from {@code 0.0} (top
   * aligned to the other subtrees) to {@code 1.0} (bottom aligned to the other subtrees).
   */
  private double verticalAlignment;

  /** Specifies whether a bus should automatically be introduced if necessary. */
  private boolean busCreationEnabled;

  /**
   * Creates a new <code>SimpleNodePlacer</code> with default layout matrix and default root alignment.
   * 
   * @see #getMatrix()
   * @see #getRootAlignment()
   */
  public SimpleNodePlacer() {
    // The defaults chain through the constructors: Matrix.DEFAULT, then RootAlignment.TRAILING,
    // then a vertical alignment of -1.
    this(Matrix.DEFAULT);
  }

  /**
   * Creates a new <code>SimpleNodePlacer</code> with specified matrix and default root alignment.
   * 
   * @param matrix Defines the desired layout direction
   * @see #getRootAlignment()
   */
  public SimpleNodePlacer(final Matrix matrix) {
    this(matrix, RootAlignment.TRAILING);
  }

  /**
   * Creates a new <code>SimpleNodePlacer</code> with specified matrix and root alignment.
   * 
   * @param matrix Defines the desired layout direction
   * @param rootAlignment Specifies how the children are aligned with their parent node.
   */
  public SimpleNodePlacer(final Matrix matrix, final RootAlignment rootAlignment) {
    super(matrix);
    this.rootAlignment = rootAlignment;
    // The default of -1 lies outside [0,1], so isVerticalAlignmentInRange() is false and both
    // alignment passes below are skipped until a value in that range is set.
    this.verticalAlignment = -1;
  }

  /**
   * Returns the alignment of a parent node according to its children in the current layout direction.
   * 
   * @return The root alignment. The default value is {@link RootAlignment#TRAILING}.
   */
  public RootAlignment getRootAlignment() {
    return rootAlignment;
  }

  /**
   * Sets the alignment of the parent node according to its children in the current layout direction.
   * 
   * @param rootAlignment the root alignment
   */
  public void setRootAlignment(final RootAlignment rootAlignment) {
    this.rootAlignment = rootAlignment;
  }

  /**
   * Returns the alignment of a specific subtree in relation to the other subtrees.
   * 
   * @return The vertical alignment. The default value is {@code -1}.
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * Sets the alignment of a specific subtree in relation to the other subtrees.
   * <p>
   * The specified value should be in the range [0,1] to get meaningful results.
   * </p>
   * 
   * @param verticalAlignment the vertical alignment
   */
  public void setVerticalAlignment(final double verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
  }

  /**
   * This node placer always uses {@link ParentConnectorDirection#NORTH}.
   *
   * @param node ignored
   */
  @Override
  protected ParentConnectorDirection determineChildConnector(final Node node) {
    return ParentConnectorDirection.NORTH;
  }

  /**
   * Returns whether a bus should automatically be introduced if necessary.
   *
   * @return whether a bus should automatically be introduced if necessary. The default is <code>false</code>.
   */
  public boolean isBusCreationEnabled() {
    return busCreationEnabled;
  }

  /**
   * Sets whether a bus should automatically be introduced if necessary.
   * <p>
   * The bus is a horizontal line that is routed from the parent to the children of a node.
   * </p>
   *
   * @param enable whether a bus should automatically be introduced if necessary.
   */
  public void setBusCreationEnabled(final boolean enable) {
    this.busCreationEnabled = enable;
  }

  @Override
  protected RotatedSubtreeShape placeSubtree(final Node root, final ParentConnectorDirection connectorDirection) {

    final RotatedSubtreeShape rootShape = getNodeShape(root);

    // Case 1: The root consists of only itself.
    if (root.outDegree() == 0) {
      applyPortConstraints(root, connectorDirection, rootShape);
      return rootShape;
    }

    // With bus creation, the shift on the root shape is larger by spacing.
    if (busCreationEnabled) {
      rootShape.shiftBy(-rootShape.getMaxY() - spacing);
    } else {
      rootShape.shiftBy(-rootShape.getMaxY());
    }

    // calculate the maximum vertical alignment shift
    double maxAlignShift = 0;
    if (this.isVerticalAlignmentInRange()) {
      for (final INodeCursor children = root.getSuccessorCursor(); children.ok(); children.next()) {
        final Node child = children.node();
        final RotatedSubtreeShape shape =
            new RotatedSubtreeShape(modificationMatrix, (TreeLayout.SubtreeShape) subtreeShapeProvider.get(child));
        final TreeLayout.SubtreeShape.BoundingBox boundingBox = shape.getBoundingBox();

        // For example, boundingBox.getY() = 10, boundingBox.getHeight() = 40 and alignment 0.5 give alignPosY
        // = 30. Math.abs keeps maxAlignShift at 0 or above.
        final double alignPosY = boundingBox.getY() + verticalAlignment * boundingBox.getHeight();
        maxAlignShift = Math.max(maxAlignShift, Math.abs(alignPosY - shape.getMinY()));
      }
    }

    // This starts at value 0 with unbounded extent. Line 200 widens it after each child, so every
    // later child is aligned against all earlier siblings, not only the previous one.
    final BorderLine lastUsed = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, 0);
    final BorderLine childAreaPosition =
        new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, maxAlignShift + spacing);
    RotatedSubtreeShape southernmostSubtree = null;
    RotatedSubtreeShape northernmostSubtree = null;
    // Out-edge order is placement order: the first child is kept as southernmostSubtree and the
    // last as northernmostSubtree, and both feed the stored border at the end.
    for (final IEdgeCursor out = root.getOutEdgeCursor((Edge) null); out.ok(); out.next()) {
      final Node childNode = out.edge().target();
      final RotatedSubtreeShape shape = getSubtreeShape(childNode);

      // remember the first and the last subtree shape
      if (southernmostSubtree == null) {
        southernmostSubtree = shape;
      }
      northernmostSubtree = shape;

      double align = 0;
      if (this.isVerticalAlignmentInRange()) {
        final TreeLayout.SubtreeShape.BoundingBox boundingBox = shape.getBoundingBox();
        // Unlike the first pass, this offset keeps its sign, so a child can be shifted either way
        // by -align. For example, with boundingBox.getHeight() = 40, alignment 0.5, boundingBox.getY() = 10
        // and shape.getMinY() = 12, align is 20 + (10 - 12) = 18.
        align = boundingBox.getHeight() * verticalAlignment + (boundingBox.getY() - shape.getMinY());
      }

      // shift the child subtree
      shape.placeSouthOf(childAreaPosition, -align);

      // always move the child shape down as far as possible, 
      // i.e. push up its south bounding box border
      final double y1 = shape.getConnectorY();
      shape.getBorderLine(3).setMinValue(0, y1, shape.getConnectorX());

      // now align the shape with the border of the previously placed subtrees
      final BorderLine tmpl = lastUsed.createCopy(false, false);
      // The copy is grown, not lastUsed, so that the recorded border of the placed subtrees keeps
      // its real extent.
      tmpl.grow(spacing, spacing, true);
      shape.placeEastOf(tmpl, spacing);
      lastUsed.setMaxValue(0, y1, shape.getConnectorX());

      // inform the rotated shape that the borders it has calculated are now final
      shape.mergeEastBorderInto(lastUsed);
      shape.finish();
    }

    // place the root relative to its children
    // we can't do this any earlier because we simply don't know
    // where to place it
    if (TreeLayout.isPlacedInChildLayer(root, graph)) {
      RootAlignment.IN_CHILD_LAYER.placeParentNode(rootShape, createdChildren, spacing);
    } else {
      // apply the specified root alignment
      rootAlignment.placeParentNode(rootShape, createdChildren, spacing);
    }

    // The root can only be placed after the loop, because its alignment depends on
    // createdChildren, which the loop fills in.
    rootShape.finish();

    // prepare edge routing
    childAreaPosition.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, 0);    
    // Add edge bends
    final ParentEdgeRouter.Anchor anchor;
    if (busCreationEnabled) {
      anchor = new ParentEdgeRouter.Anchor(new YPoint(0, childAreaPosition.getMaxValue()));
    } else {
      // Without a bus, the anchor is lowered by half the height of rootShape.getNodeBounds().
      anchor = new ParentEdgeRouter.Anchor(new YPoint(0, childAreaPosition.getMaxValue() - (rootShape.getNodeBounds().getHeight() / 2)));
    }
    // Every out-edge gets the same anchor instance.
    for (final IEdgeCursor children = root.getOutEdgeCursor((Edge) null); children.ok(); children.next()) {
      final Edge child = children.edge();

      final ParentEdgeRouter.EdgeBendBuilder rb = createEdgeBuilder(child, getSubtreeShape(child.target()));      
      rb.addAnchor(anchor);
      rb.selectSide(1);
      rb.useSide(0);
      rb.commit();
    }

    // Store borders
    rootShape.attachChildren(createdChildren);
    if (southernmostSubtree != null) {
      rootShape.addHorizontalSegment(
          new BorderLine(
              Math.min(rootShape.getMinX(), southernmostSubtree.getConnectorX()),
              Math.max(rootShape.getMaxX(), northernmostSubtree.getConnectorX()),
              southernmostSubtree.getConnectorY()
          )
      );
    }

    applyPortConstraints(root, connectorDirection, rootShape);

    return rootShape;
  }


  /**
   * Returns whether the current vertical alignment is in range.
   *
   * @return whether the current vertical alignment is in range.
   */
  private boolean isVerticalAlignmentInRange() {
    return verticalAlignment >= 0 && verticalAlignment <= 1;
  }

  /**
   * Applies specified {@link PortConstraint}s for {@link Edge}s that target the specified node.
   * 
   * @param root the node whose incoming edge should be considered for port constraints
   * @param connectorDirection the direction of the edge connection from the node to its children
   * @param rootShape the subtree shape of the node
   */
  private void applyPortConstraints(Node root, ParentConnectorDirection connectorDirection,
      RotatedSubtreeShape rootShape) {
    // do not assign any port constraint if the node has no predecessor
    if (root.firstInEdge() == null) {
      return;
    }

    // retrieve the node's port constraint
    final PortConstraint nodePortConstraint = getPortConstraint(root);
    final ParentEdgeRouter.PortSideAssigner psa = createPortSideAssigner(root, rootShape);
    switch (connectorDirection) {
      case NORTH:
        switch (nodePortConstraint.getSide()) {
          case EAST:
            psa.assignRight(0, true);
            break;
          case SOUTH:
            psa.assignBottom(0, true);
            psa.assignLeft(0, true);
            break;
          case WEST:
            psa.assignLeft(0, true);
            break;
          default:
            break;
        }
        psa.routeNorth(1);
        break;
      case EAST:
        switch (nodePortConstraint.getSide()) {
          case EAST:
            psa.assignRight(0, true);
            psa.assignTop(1, true);
            break;
          case SOUTH:
            psa.assignBottom(0, true);
            psa.assignLeft(0, true);
            psa.assignTop(1, true);
            break;
          case WEST:
            psa.assignLeft(0, true);
            psa.assignTop(1, true);
            break;
          default:
            psa.assignTop(1, true);
            break;
        }
        psa.routeEast(1);
        break;
      case SOUTH:
        switch (nodePortConstraint.getSide()) {
          case NORTH:
            psa.assignTop(0, true);
            psa.assignLeft(1, true);
            break;
          case EAST:
            psa.assignRight(0, true);
            psa.assignTop(0, true);
            psa.assignLeft(1, true);
            break;
          case SOUTH:
            psa.assignBottom(0, true);
            psa.assignLeft(1, true);
            break;
          default:
            psa.assignLeft(1, true);
            break;
        }
        psa.routeSouth(1);
        break;
      case WEST:
        switch (nodePortConstraint.getSide()) {
          case NORTH:
            psa.assignTop(0, true);
            psa.routeWest(1);
            break;
          case EAST:
            psa.assignRight(0, true);
            psa.assignTop(1, true);
            psa.routeWest(1);
            break;
          case SOUTH:
            psa.assignBottom(0, true);
            psa.routeWest(1);
            break;
          default:
            psa.routeWest(1);
            break;
        }
        break;
      default:
        break;
    }
    // This is called for every direction and side, including the cases where the switch sets
    // nothing.
    rootShape.updateConnectorShape();
  }

}
