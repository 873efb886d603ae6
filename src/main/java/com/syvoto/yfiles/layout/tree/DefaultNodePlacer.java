package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Places the children of a node in a row below it, or one below the other beside a vertical bus
 * that runs down from the node, and routes the edges to them as its {@link RoutingStyle} says.
 */
public class DefaultNodePlacer extends AbstractRotatableNodePlacer {
  private ChildPlacement childPlacement;
  private com.syvoto.yfiles.layout.tree.RootAlignment rootAlignment;
  private RoutingStyle routingStyle;
  private double verticalDistance;
  private double horizontalDistance;

  public DefaultNodePlacer() {
    this(ChildPlacement.HORIZONTAL_DOWNWARD, com.syvoto.yfiles.layout.tree.RootAlignment.CENTER, RoutingStyle.FORK, 40, 40);
  }

  public DefaultNodePlacer(ChildPlacement childPlacement, com.syvoto.yfiles.layout.tree.RootAlignment rootAlignment,
                           RoutingStyle routingStyle, double verticalDistance, double horizontalDistance) {
    super(Matrix.DEFAULT);
    this.childPlacement = childPlacement;
    this.rootAlignment = rootAlignment;
    this.routingStyle = routingStyle;
    this.verticalDistance = verticalDistance;
    this.horizontalDistance = horizontalDistance;
  }

  public void setChildPlacement(ChildPlacement childPlacement) {
    this.childPlacement = childPlacement;
  }

  public com.syvoto.yfiles.layout.tree.RootAlignment getRootAlignment() {
    return rootAlignment;
  }

  public void setRootAlignment(com.syvoto.yfiles.layout.tree.RootAlignment rootAlignment) {
    this.rootAlignment = rootAlignment;
  }

  public RoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  public void setRoutingStyle(RoutingStyle routingStyle) {
    this.routingStyle = routingStyle;
  }

  public double getVerticalDistance() {
    return verticalDistance;
  }

  public void setVerticalDistance(double verticalDistance) {
    this.verticalDistance = verticalDistance;
  }

  public double getHorizontalDistance() {
    return horizontalDistance;
  }

  public void setHorizontalDistance(double horizontalDistance) {
    this.horizontalDistance = horizontalDistance;
  }

  /**
   * Children in a row connect at their top, stacked ones at the side that faces the bus.
   */
  @Override
  protected ParentConnectorDirection determineChildConnector(Node child) {
    switch (childPlacement) {
      case VERTICAL_TO_LEFT:
        return ParentConnectorDirection.EAST;
      case VERTICAL_TO_RIGHT:
        return ParentConnectorDirection.WEST;
      default:
        return ParentConnectorDirection.NORTH;
    }
  }

  @Override
  protected SubtreeShapeRotated placeSubtree(Node root, ParentConnectorDirection direction) {
    RotatedSubtreeShape rootShape = getNodeShape(root);
    if (root.outDegree() > 0) {
      if (childPlacement == ChildPlacement.HORIZONTAL_DOWNWARD) {
        placeRow(root, rootShape);
      } else {
        placeStack(root, rootShape, childPlacement == ChildPlacement.VERTICAL_TO_LEFT);
      }
    }
    routeParentEdge(root, direction, rootShape);
    return rootShape;
  }

  /**
   * Puts the children side by side with their tops one vertical distance below the node, which is
   * then aligned to them; the edges go over a bus between them unless they are straight.
   */
  private void placeRow(Node root, RotatedSubtreeShape rootShape) {
    double top = rootShape.getMaxY() + verticalDistance;
    BorderLine east = null;
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      RotatedSubtreeShape child = getSubtreeShape(e.target());
      child.move(0, top - child.getMinY());
      if (east == null) {
        east = child.getBorderLine(1).createCopy(false, false);
      } else {
        child.placeEastOf(east, horizontalDistance);
        child.mergeEastBorderInto(east);
      }
    }
    rootAlignment.getAlignment().placeParentNode(rootShape, createdChildren, horizontalDistance);
    double busY = routingStyle == RoutingStyle.FORK_AT_ROOT ? rootShape.getMaxY() : (rootShape.getMaxY() + top) * 0.5;
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      RotatedSubtreeShape child = getSubtreeShape(e.target());
      AbstractPointRouter.ChildEdgeRouter router = createChildEdgeRouter(e, child);
      if (routingStyle != RoutingStyle.STRAIGHT) {
        router.addRoutingBounds(new AbstractPointRouter.RoutingBound(new YPoint(0, busY)));
        router.routeNorth(1);
        router.routeWest(0);
      }
      router.appendTargetPoints();
      rootShape.mergeWith(child);
    }
  }

  /**
   * Puts the children one below the other, left or right of a vertical bus down from the node's
   * center; each edge leaves the bus horizontally.
   */
  private void placeStack(Node root, RotatedSubtreeShape rootShape, boolean left) {
    BorderLine bus = new BorderLine(rootShape.getConnectorX());
    BorderLine south = new BorderLine(rootShape.getMaxY());
    for (Edge e = root.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      RotatedSubtreeShape child = getSubtreeShape(e.target());
      child.placeSouthOf(south, verticalDistance);
      if (left) {
        child.placeWestOf(bus, horizontalDistance);
      } else {
        child.placeEastOf(bus, horizontalDistance);
      }
      child.mergeSouthBorderInto(south, 0);
      AbstractPointRouter.ChildEdgeRouter router = createChildEdgeRouter(e, child);
      if (left) {
        router.routeEast(0);
      } else {
        router.routeWest(0);
      }
      router.appendTargetPoints();
      rootShape.mergeWith(child);
    }
  }

  /**
   * Draws the connector of the subtree out to its side that faces the parent.
   */
  private void routeParentEdge(Node root, ParentConnectorDirection direction, RotatedSubtreeShape shape) {
    if (root.firstInEdge() == null) {
      return;
    }
    AbstractPointRouter.ParentEdgeRouter router = createParentEdgeRouter(root, shape);
    switch (direction) {
      case EAST:
        router.routeEast(1);
        break;
      case SOUTH:
        router.routeSouth(1);
        break;
      case WEST:
        router.routeWest(1);
        break;
      default:
        router.routeNorth(1);
        break;
    }
    shape.updateConnectorShape();
  }

  /**
   * Orders out edges by the centers of their targets: along x for children placed side by side,
   * along y for children placed one below the other.
   */
  public static class FromSketchComparator implements Comparator<Object> {
    private final boolean horizontal;

    /**
     * @param horizontal whether the children lie side by side, so that x decides
     */
    public FromSketchComparator(boolean horizontal) {
      this.horizontal = horizontal;
    }

    public int compare(Object o1, Object o2) {
      Node n1 = ((Edge) o1).target();
      Node n2 = ((Edge) o2).target();
      LayoutGraph graph = (LayoutGraph) n1.getGraph();
      return horizontal
          ? Double.compare(graph.getCenterX(n1), graph.getCenterX(n2))
          : Double.compare(graph.getCenterY(n1), graph.getCenterY(n2));
    }
  }
}
