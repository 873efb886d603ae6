package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Handles the placement of dendrogram trees.
 */
public class DendrogramPlacer implements IFromSketchNodePlacer {
  /**
   * Both distances are in layout units and default to 30; neither setter checks the range.
   */
  private double minimumSubtreeDistance;
  private double minimumRootDistance;

  /**
   * Creates a new instance of this class.
   *
   */
  public DendrogramPlacer() {
    this.minimumSubtreeDistance = 30d;
    this.minimumRootDistance = 30d;
  }

  /**
   * Gets the minimal distance between the parent node and the children hierarchy.
   */
  public double getMinimumRootDistance() {
    return minimumRootDistance;
  }

  /**
   * Sets the minimal distance between the parent node and the children hierarchy.
   */
  public void setMinimumRootDistance(final double value) {
    minimumRootDistance = value;
  }

  /**
   * Returns the minimum horizontal distance between two nodes.
   */
  public double getMinimumSubtreeDistance() {
    return minimumSubtreeDistance;
  }

  /**
   * Sets the minimum horizontal distance between two nodes.
   */
  public void setMinimumSubtreeDistance(final double subtreeDistance) {
    minimumSubtreeDistance = subtreeDistance;
  }

  /**
   * Determines and sets the child connector direction for child nodes of the given root node.
   * <p>
   * This implementation places all children below the parent. Therefore all children of a root get
   * their parent connectors assigned to the north side.
   * </p>
   *
   * @param root the root node of the children
   * @param parentConnectors the connector data provider
   */
  @Override
  public void determineChildConnectors(final Node root, final IDataMap parentConnectors) {
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      // Every child gets NORTH, so the placement below can assume each child is entered from its
      // top side.
      parentConnectors.setInt(e.target(), (byte) ParentConnectorDirection.NORTH.value());
    }
  }

  /**
   * Children are ordered by x coordinate; the from-sketch comparator returns the same ordering.
   */
  public Comparator createComparator() {
    return new XCoordComparator();
  }

  /**
   * Places the subtree bounded by root.
   * <p/>
   * This implementation places all nodes in a dendrogram structure.
   *
   * @param baseShapes     the data provider with the shapes of the nodes
   * @param rotatedShapes  the data provider with the already calculated subtree shapes
   * @param graph          the graph to layout
   * @param root           the node of the subtree to place
   * @param parentConnectorDirection  the parent's connector direction
   */
  public GenericTreeLayouter.SubtreeShape placeSubtree(final IDataProvider baseShapes, final IDataProvider rotatedShapes, final LayoutGraph graph, final Node root, final ParentConnectorDirection parentConnectorDirection) {
    final GenericTreeLayouter.SubtreeShape result = (GenericTreeLayouter.SubtreeShape)baseShapes.get(root);
    // Leaves return their base shape untouched; their edges and bends are not reset.
    if (root.outDegree() == 0) {
      //this is a leaf. No need to move anything or re-link any edges. Simply return
      return result;
    }

    // borders used to place the children next to each other
    final BorderLine southLine = new BorderLine(0d);
    // The east line collects the right edges of children placed so far, so each new child is kept
    // to the right of them.
    final BorderLine eastLine = new BorderLine(0d);
    final double subtreeDistance = minimumSubtreeDistance;
    double maxBottomLimit;
    // Starts at Double.MAX_VALUE so that the first child's top always replaces it.
    double minTopLimit = Double.MAX_VALUE;
    // Non-null here because the leaf case has already returned, so the do-while runs at least
    // once.
    Edge child = root.firstOutEdge();

    do {
      final Node item = child.target();
      //reset edge path
      graph.setPoints(child, new YList());
      final GenericTreeLayouter.SubtreeShape curRotatedShape = (GenericTreeLayouter.SubtreeShape)rotatedShapes.get(item);

      // place the child directly under the parent on the southern edge
      curRotatedShape.move(0d, curRotatedShape.getBorderLine(2).getDistanceTo(southLine));
      // Now put it more left
      curRotatedShape.move(-(Math.min(eastLine.getDistanceTo(curRotatedShape.getBorderLine(3)), curRotatedShape.getConnectorX() - eastLine.getMaxValue()) - subtreeDistance), 0d);
      // adjust borderlines
      eastLine.mergeWithMax(curRotatedShape.getBorderLine(1));
      // Also records the child's connector x in the east line, so the next child stays clear of
      // this connector even where the shape itself is narrower.
      eastLine.mergeWithMax(new BorderLine(-Double.MAX_VALUE, 20, curRotatedShape.getConnectorX()));

      // adjust max limits
      minTopLimit = Math.min(minTopLimit, curRotatedShape.getMinY());
      child = child.nextOutEdge();
    }
    while (child != null);
    // After the loop this is the rightmost extent of all the children.
    maxBottomLimit = eastLine.getMaxValue();

    // place the root node
    double centerDifference = (maxBottomLimit + subtreeDistance) * 0.5;
    final double currentCenterX = graph.getCenterX(root);
    final double xOffset = centerDifference - currentCenterX;
    final double currentY = result.getMaxY();

    // also adjust the y-coords of the parent node to ensure a minimal distance between it and the subtree
    result.move(xOffset, minTopLimit - currentY - minimumRootDistance);
    // Reuses centerDifference to hold the vertical shift just applied to the root.
    centerDifference = minTopLimit - currentY - minimumRootDistance;
    maxBottomLimit = currentY + centerDifference;
    // Now add the edge bend points for each child
    double bufferDistance = minTopLimit - minimumRootDistance * 0.5d;
    child = root.firstOutEdge();
    do {
      final Node item = child.target();
      final GenericTreeLayouter.SubtreeShape curRotatedShape = (GenericTreeLayouter.SubtreeShape)rotatedShapes.get(item);
      // add bend points for connector
      curRotatedShape.addLineSegment(curRotatedShape.getConnectorX(), curRotatedShape.getConnectorY(), curRotatedShape.getConnectorX(), bufferDistance);
      curRotatedShape.addTargetPoint(curRotatedShape.getConnectorX(), bufferDistance);
      // add bend points for connector
      curRotatedShape.addLineSegment(curRotatedShape.getConnectorX(), curRotatedShape.getConnectorY(), graph.getSourcePointAbs(child).x, bufferDistance);
      curRotatedShape.addTargetPoint(graph.getSourcePointAbs(child).x, bufferDistance);
      // add possibly existing edge bends
      curRotatedShape.appendTargetPoints(graph.getEdgeLayout(child));
      // Merge only after adding the bends, so that the returned shape includes the connector
      // segments.
      result.mergeWith(curRotatedShape);
      child = child.nextOutEdge();
    }
    while (child != null);

    // route parent edge
    if (root.inDegree() > 0) {
      switch (parentConnectorDirection) {
        case EAST:
          //right side
          result.addTargetPoint(result.getConnectorX(), result.getMinY() - getMinimumSubtreeDistance());
          result.addTargetPoint(result.getMaxX(), result.getConnectorY());
          result.updateConnectorShape();
          break;
        case WEST:
          //left side
          result.addTargetPoint(result.getConnectorX(), result.getMinY() - getMinimumSubtreeDistance());
          result.addTargetPoint(result.getMinX(), result.getConnectorY());
          result.updateConnectorShape();
          break;
        case SOUTH:
          //bottom side, route around the box
          result.addTargetPoint(result.getConnectorX(), result.getMinY() - getMinimumSubtreeDistance());
          // SOUTH adds three bends: above the shape, left of it, then down to its bottom.
          result.addTargetPoint(result.getMinX() - getMinimumSubtreeDistance(), result.getConnectorY());
          result.addTargetPoint(result.getConnectorX(), result.getMaxY());
          result.updateConnectorShape();
          break;
        default:
          //all other directions need no additional bends
          break;
      }
    }
    return result;
  }

  public IProcessor createProcessor(final GenericTreeLayouter genericTreeLayouter, final LayoutGraph graph, final Node root) {
    return null;
  }

  @Override
  public Comparator createFromSketchComparator() {
    return createComparator();
  }
}
