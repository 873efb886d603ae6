/*
 * Places a node's children as a block of rows whose overall shape approaches a target aspect
 * ratio. Each child subtree's bounds, padded by the spacing, become one rectangle.
 * LayoutGraphUtilities.arrangeRectangleRows positions these rectangles and the whole block, the
 * parent is moved to the block's top-left, and each child is moved into its cell. Each child edge
 * gets two bends before the child's target points. When not horizontal, width and height are
 * swapped before the arrangement and swapped back when the results are read.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.RowAlignment;

import java.util.Comparator;

/**
 * This node placer places the children of each node in multiple rows and
 * tries to form a rectangle in order to get a good aspect ratio.
 *
 * @see TreeLayout
 * @see DefaultNodePlacer
 */
public class AspectRatioNodePlacer
    extends AbstractNodePlacer implements IFromSketchNodePlacer {
  /**
   * Default false, which selects the WEST child connector and the swapped-dimension path in
   * placeSubtree.
   */
  private boolean horizontal = false;
  private double horizontalDistance = 40;
  private double verticalDistance = 40;
  private double aspectRatio = 1;
  /**
   * Stored as a byte; placeSubtree reads it back with RowAlignment.fromOrdinal, so the layout uses
   * the RowAlignment that has the same ordinal.
   */
  private byte fillStyle = (byte) FillStyle.LEADING.value();

  /**
   * Creates an instance of this NodePlacer.
   */
  public AspectRatioNodePlacer() {
  }

  /**
   * Creates an instance of this NodePlacer and initializes a couple of 
   * user-definable parameters.
   */
  AspectRatioNodePlacer(final boolean horizontal, final double aspectRatio,
                        final FillStyle fillStyle, final double horizontalDistance,
                        final double verticalDistance) {
    // Distances, aspect ratio and fill style go through their setters so they are validated the
    // same way as later changes.
    this.horizontal = horizontal;
    setHorizontalDistance(horizontalDistance);
    setVerticalDistance(verticalDistance);
    setAspectRatio(aspectRatio);
    setFillStyle(fillStyle);
  }

  @Override
  protected ParentConnectorDirection determineChildConnector(final Node rootOfSubtree) {
    // Horizontal trees use NORTH as the child connector, and the others use WEST.
    return ParentConnectorDirection.fromOrdinal((byte) (horizontal ? ParentConnectorDirection.NORTH.value() : ParentConnectorDirection.WEST.value()));
  }

    /**
   * Creates the tree based on the rectangle bounding structure of the children.
   *
   * @return the shape of the subtree
   */
  @Override
  protected TreeLayout.SubtreeShape placeSubtree(final Node parent,
                                                 final ParentConnectorDirection
      incomingEdgeConnector) {
    // Half the spacing goes on each side of a subtree inside its cell, e.g. 40 gives 20 on each
    // side.
    final double horizontalHalf = horizontalDistance * 0.5;
    final double verticalHalf = verticalDistance * 0.5;
    graph.getNodeLayout(parent);
    final TreeLayout.SubtreeShape parentShape = getNodeShape(parent);
    // position the children if existent
    if (parent.outDegree() > 0) {
      parentShape.getBounds();

      // cache the subtree bounds in this array
      final Rectangle2D[] childrenRects = new Rectangle2D[parent.outDegree()];
      int j = 0;

      // combine the children into rectangle bounds
      final Rectangle2D childrenBounds = new Rectangle2D();
      for (Edge edge = parent.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        // determine size of subtree
        final TreeLayout.SubtreeShape childSubtreeShape = getSubtreeShape(edge.target());

        // clear the bend list on the moved edge
        graph.getEdgeLayout(edge).clearPoints();

        // add the bounds to the array
        final Rectangle2D bounds = childSubtreeShape.getBounds();
        if (horizontal) {
          // Cells start at the origin and are sized as subtree plus spacing, e.g. a 100 by 60
          // subtree with both distances 40 gives a 140 by 100 cell.
          childrenRects[j++] = new Rectangle2D(0, 0, bounds.getWidth() + horizontalDistance, bounds.getHeight() + verticalDistance);
        } else {
          // Width and height are swapped here, so the same subtree gives a 100 by 140 cell.
          childrenRects[j++] = new Rectangle2D(0, 0, bounds.getHeight() + verticalDistance, bounds.getWidth() + horizontalDistance);
        }
      }

      //arrange the rectangles into rows
      if (horizontal) {
        LayoutGraphUtilities.arrangeRectangleRows(childrenRects, childrenBounds, aspectRatio, RowAlignment.fromOrdinal(fillStyle));
      } else {
        // The ratio is inverted because the cells were built with swapped dimensions.
        LayoutGraphUtilities.arrangeRectangleRows(childrenRects, childrenBounds, 1.0/aspectRatio, RowAlignment.fromOrdinal(fillStyle));
      }

      //move the parent node to the correct position
      if (horizontal) {
        // Shifts the parent so that its max corner sits half a spacing up and left of the block
        // origin, e.g. maxX 30, block x 0 and half spacing 20 give a shift of -50.
        parentShape.move(-parentShape.getMaxX() + childrenBounds.getX() - horizontalHalf,
                -parentShape.getMaxY() + childrenBounds.getY() - verticalHalf);
      } else {
        // In the swapped case the block's Y serves as the x coordinate and its X as the y
        // coordinate.
        parentShape.move(-parentShape.getMaxX() + childrenBounds.getY() - horizontalHalf,
                -parentShape.getMaxY() + childrenBounds.getX() - verticalHalf);
      }

      // run over all subtrees again and actually do the positioning
      j = 0;
      for (Edge edge = parent.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
        final TreeLayout.SubtreeShape childSubtreeShape = getSubtreeShape(edge.target());
        final Rectangle2D childRect = childrenRects[j++];
        if (horizontal) {
          // Moves the child so that its min corner lands half a spacing inside its cell, e.g. minX
          // 5 and cell x 140 give a shift of 155 and a new minX of 160.
          childSubtreeShape.move(-childSubtreeShape.getMinX() + childRect.getX()
              + horizontalHalf, -childSubtreeShape.getMinY() + childRect.getY()
              + verticalHalf);
        } else {
          childSubtreeShape.move(-childSubtreeShape.getMinX() + childRect.getY()
              + horizontalHalf, -childSubtreeShape.getMinY() + childRect.getX()
              + verticalHalf);
        }

        // add the edge segment from the source to the connector
        final IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
        // The bends are rebuilt from scratch now that the child has its final position.
        edgeLayout.clearPoints();
        if (horizontal) {
          // The first bend drops from the source's x to the cell's top y, and the second runs
          // along that row to the child's connector x.
          edgeLayout.addPoint(graph.getSourcePointAbs(edge).x, childRect.getY());
          edgeLayout.addPoint(childSubtreeShape.getConnectorX(), childRect.getY());
        } else {
          // In the swapped case the cell's Y is an x value, so the bends run along a column.
          edgeLayout.addPoint(childRect.getY(), graph.getSourcePointAbs(edge).y);
          edgeLayout.addPoint(childRect.getY(), childSubtreeShape.getConnectorY());
        }
        childSubtreeShape.appendTargetPoints(edgeLayout);
        childSubtreeShape.addEdgeSegments(graph, edge);
        // Merging makes the returned parent shape cover the whole subtree.
        parentShape.mergeWith(childSubtreeShape);
      }
    }

    if (parent.inDegree() > 0) {
      // Only the first incoming edge is read, to get the x or y of the parent's own target point.
      final YPoint targetPoint = graph.getTargetPointAbs(parent.firstInEdge());
      switch (incomingEdgeConnector) {
        case  NORTH:
          // NORTH puts the target point at the incoming x, half a spacing above the shape, and
          // WEST puts it half a spacing to the left; other connectors add no point.
          parentShape.addTargetPoint(targetPoint.x, parentShape.getMinY() - verticalHalf);
          parentShape.updateConnectorShape();
          break;
        case  WEST:
          parentShape.addTargetPoint(parentShape.getMinX() - horizontalHalf, targetPoint.y);
          parentShape.updateConnectorShape();
          break;
      }
    }
    return parentShape;
  }

  /**
   * Gets whether the tree is oriented horizontally or not, by default with
   * children above or below their parent.
   */
  public boolean isHorizontal() {
    return horizontal;
  }

  /**
   * Sets the orientation of the tree. If horizontal, the tree grows from left
   * to right
   * with children positioned to the left and right of their parent,
   * otherwise it grows from top to bottom,
   * with children positioned above and below their parent.
   */
  public void setHorizontal(final boolean value) {
    horizontal = value;
  }

  /**
   * Gets the distance from child to parent and horizontal distance between two
   * children.
   * The default is 40.
   */
  public double getVerticalDistance() {
    return verticalDistance;
  }

  /**
   * Sets the distance from child to parent and horizontal distance between two
   * children.
   * The default is 40.
   *
   * @throws IllegalArgumentException if value negative.
   */
  public void setVerticalDistance(final double value) {
    // Zero is accepted, and only negative values throw.
    if (value < 0) {
      throw new IllegalArgumentException();
    }
    verticalDistance = value;
  }

  /**
   * Gets the horizontal distance between two children.
   * The default is 40.
   */
  public double getHorizontalDistance() {
    return horizontalDistance;
  }

  /**
   * Sets the horizontal distance between two children.
   * The default is 40.
   *
   * @throws IllegalArgumentException if value negative.
   */
  public void setHorizontalDistance(final double value) {
    if (value < 0) {
      throw new IllegalArgumentException();
    }
    horizontalDistance = value;
  }

  /**
   * Gets the aspect ratio of the whole children rectangle. 
   * A value of 1 will create a square.
   * The default is 1.
   */
  public double getAspectRatio() {
    return aspectRatio;
  }

  /**
   * Sets the aspect ratio of the whole children rectangle.
   * A value of 1 will create a square.
   * The default is 1.
   *
   * @throws IllegalArgumentException if value is not strictly positive.
   */
  public void setAspectRatio(final double value) {
    // A strictly positive value also keeps 1.0 / aspectRatio in placeSubtree finite.
    if (value <= 0) {
      throw new IllegalArgumentException();
    }
    aspectRatio = value;
  }

  /**
   * Gets the fill style. 
   * The default is FillStyle.LEADING.
   */
  public FillStyle getFillStyle() {
    return FillStyle.fromOrdinal(fillStyle);
  }

  /**
   * Sets the fill style.
   * The default is FillStyle.LEADING.
   *
   * @throws IllegalArgumentException if argument is not a legal value.
   */
  public void setFillStyle(final FillStyle value) {
    // Only these four styles are stored; any other constant throws.
    switch (value) {
      case LEADING:
      case TRAILING:
      case CENTERED:
      case JUSTIFY:
        fillStyle = (byte) value.value();
        break;
      default:
        throw new IllegalArgumentException("Unknown fill style: "
                                           + (byte) value.value());
    }
  }

  /**
   * Creates an object to compare child nodes for ordering according to the
   * layout already present in the graph.
   */
  @Override
  public Comparator<Object> createFromSketchComparator() {
    // The comparator receives the opposite of the horizontal flag.
    return new DefaultNodePlacer.FromSketchComparator(!isHorizontal());
  }
}
