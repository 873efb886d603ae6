package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Comparator;

/**
 * This class is a placer that places subtrees to the left and the right of their parent node.
 * The side can be specified for each subtree using the {@link #LEFT_RIGHT_DPKEY LEFT_RIGHT_DPKEY} data provider.
 * If not specified, the sides alternate from one subtree to the next.
 * <p>
 * Optionally the last subtree of a node is placed below it.
 * </p>
 * <p>
 * The distances and the used main orientation can be modified by the user.
 */
public class LeftRightPlacer
  extends AbstractRotatableNodePlacer
{

  private boolean lastOnBottomPlacementEnabled = true;
  private double horizontalDistance = 20;
  private double verticalDistance = 20;

  public static final Object LEFT_RIGHT_DPKEY = "y.layout.tree.LeftRightPlacer.LEFT_RIGHT_DPKEY";


  /**
   * Creates a new instance of this class with orientation {@link AbstractRotatableNodePlacer.Matrix#DEFAULT}.
   */
  public LeftRightPlacer() {
    this(AbstractRotatableNodePlacer.Matrix.DEFAULT);
  }

  public LeftRightPlacer(AbstractRotatableNodePlacer.Matrix defaultModificationMatrix) {
    super(defaultModificationMatrix);
  }

  /**
   * Gets the horizontal distance between a subtree and its parent node.
   */
  public double getHorizontalDistance() {
    return horizontalDistance;
  }

  /**
   * Sets the horizontal distance between a subtree and its parent node.
   */
  public void setHorizontalDistance(double horizontalDistance ) {
    this.horizontalDistance = horizontalDistance;
  }

  /**
   * Gets the vertical distance between a subtree and its parent node.
   */
  public double getVerticalDistance() {
    return verticalDistance;
  }

  /**
   * Sets the vertical distance between a subtree and its parent node.
   */
  public void setVerticalDistance(double verticalDistance ) {
    this.verticalDistance = verticalDistance;
  }

  /**
   * Sets the value for {@link #getHorizontalDistance() horizontalDistance} and {@link #getVerticalDistance() verticalDistance}.
   * @param spacing the <code>spacing</code> to set
   * @see #getVerticalDistance()
   * @see #getHorizontalDistance()
   */
  @Override
  public void setSpacing(double spacing) {
    super.setSpacing(spacing);
    setHorizontalDistance(spacing);
    setVerticalDistance(spacing);
  }

  @Override
  public void determineChildConnectors(final Node rootNode, final IDataMap connectors) {
    // The graph field is only valid during this call and is cleared in the finally block even if a
    // step throws.
    graph = (LayoutGraph) rootNode.getGraph();
    try {
      // place subtrees alternating on left and right side of the parent node
      final int lastOutIndex = rootNode.outDegree() - 1;
      int index = 0;
      boolean placeRight = true;
      final IDataProvider ldp = graph.getDataProvider(LEFT_RIGHT_DPKEY);
      for (Edge e = rootNode.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        final Node child = e.target();

        if (ldp != null) {
          placeRight = ldp.getBool(child);
        }

        ParentConnectorDirection c = null;
        if (lastOnBottomPlacementEnabled && index == lastOutIndex) {
          // the last subtree is placed below the parent node
          c = ParentConnectorDirection.NORTH;
        } else if (placeRight) {
          c = ParentConnectorDirection.EAST;
        } else {
          c = ParentConnectorDirection.WEST;
        }
        // This alternation must match the one in placeSubtree, or connectors and placement
        // disagree.
        placeRight = !placeRight;
        connectors.set(child, translateDirectionToReal(c));
        ++index;
      }
    } finally {
      graph = null;
    }
  }

  @Override
  protected ParentConnectorDirection determineChildConnector(final Node node) {
    // Connectors are assigned by determineChildConnectors for all children at once, so this
    // single-child hook must not be reached.
    throw new IllegalStateException("Should not be called");
  }

  protected SubtreeShapeRotated placeSubtree(final Node rootNode,
                                             final ParentConnectorDirection rootConnector) {
    final SubtreeShapeRotated shape = createRootNodeShape(rootNode);
    final SubtreeShapeRotated eastPriorityShape = createRootNodeShape(rootNode);

    if (rootNode.outDegree() == 0) {
      routeParentEdge(rootNode, rootConnector, shape);
      // A leaf has no children to place, so the root shape that got the parent route is returned.
      return shape;
    }

    final Edge es = rootNode.firstOutEdge();
    // Guard for an out-degree above zero with no first out-edge; the bare root shape is returned.
    if (es == null) {
      return shape;
    }

    final IDataProvider ldp = graph.getDataProvider(LEFT_RIGHT_DPKEY);

    // bounds of the source points of all out-edges
    double so = Double.NEGATIVE_INFINITY;
    double n = Double.POSITIVE_INFINITY;
    double ww = Double.POSITIVE_INFINITY;
    double ww2 = Double.NEGATIVE_INFINITY;

    for (Edge e = es; e != null; e = e.nextOutEdge()) {
      final YPoint p = getSourcePointAbs(e);
      if (n > p.getY()) {
        n = p.getY();
      }
      if (ww > p.getX()) {
        ww = p.getX();
      }
      if (ww2 < p.getX()) {
        ww2 = p.getX();
      }
    }
    // Both side borders start at the root shape's extent, so the first subtree on each side is
    // stacked under the root node itself.
    final BorderLine left = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, eastPriorityShape.getMaxY());
    final BorderLine right = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, eastPriorityShape.getMaxY());
    // The side subtrees are pushed horizontally away from these borders at the leftmost and
    // rightmost source points, keeping each of them clear of every out-edge's source point.
    final BorderLine childrenLeft = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, ww);
    final BorderLine childrenRight = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, ww2);

    // place subtrees alternating on left and right side of the parent node
    final int lastOutIndex = rootNode.outDegree() - 1;
    int index = 0;
    boolean placeRight = true;
    for (final IEdgeCursor ec = rootNode.getOutEdgeCursor(); ec.ok(); ec.next(), ++index) {

      final Edge e = ec.edge();
      final Node child = e.target();

      if (ldp != null) {
        // A data provider overrides the alternation for each child; without one, children
        // alternate starting on the right.
        placeRight = ldp.getBool(child);
      }

      final SubtreeShapeRotated childShape = createSubtreeShape(child);
      final AbstractPointRouter.ChildEdgeRouter router;
      if (lastOnBottomPlacementEnabled && index == lastOutIndex) {

        // Move the child shape to be in line with the connector point of the parent node.
        childShape.moveEast(getSourcePointAbs(e).getX() - childShape.getConnectorX());
        // Place the child below the subtrees on both sides.
        childShape.moveNorth(Math.min(childShape.getDistance((byte) ParentConnectorDirection.NORTH.value(), left), childShape.getDistance((byte) ParentConnectorDirection.NORTH.value(), right)) - verticalDistance);

        router = createChildEdgeRouter(e, childShape);
        childShape.updateConnectorShape();
        router.appendTargetPoints();
      } else {
        if (placeRight) {
          childShape.placeWestOf(childrenLeft, horizontalDistance);
          router = createChildEdgeRouter(e, childShape);
          router.routeEast(0);
          childShape.updateConnectorShape();
          // The child is stacked under the subtrees already on its side, and afterwards merged
          // into that side's border so the next child on this side goes below it.
          childShape.placeSouthOf(left, verticalDistance);
          router.appendTargetPoints();
          childShape.mergeSouthBorderInto(left);
        } else {
          childShape.placeEastOf(childrenRight, horizontalDistance);
          router = createChildEdgeRouter(e, childShape);
          router.routeWest(0);
          childShape.updateConnectorShape();
          childShape.placeSouthOf(right, verticalDistance);
          router.appendTargetPoints();
          childShape.mergeSouthBorderInto(right);
        }
        // The bottom subtree does not flip the side, but it is always the last child, so nothing
        // follows it.
        placeRight = !placeRight;
      }

      // The lowest child top seen so far; together with the source point bounds it gives the
      // connector box set after the loop.
      so = Math.max(so, childShape.getConnectorY());
      shape.mergeWith(childShape);
    }

    // Width and height come from the source point bounds: for x from 10 to 50, n at 0 and so at
    // 80, this sets a 40 by 80 box at (10, 0).
    shape.addBounds(ww, n, ww2 - ww, so - n);

    routeParentEdge(rootNode, rootConnector, shape);
    return shape;
  }

  /**
   * A root with no incoming edge has no parent edge to route; otherwise bends are added depending
   * on the connector side and the port constraint side.
   */
  private void routeParentEdge(Node rootNode, ParentConnectorDirection c, SubtreeShapeRotated shape) {
    final Edge e = rootNode.firstInEdge();
    if (e == null) {
      return;
    }
    final PortConstraint rsrc = getPortConstraint(rootNode);
    final AbstractPointRouter.ParentEdgeRouter router = createParentEdgeRouter(rootNode, shape);
    switch (c) {
      case NORTH:
        switch (rsrc.getSide()) {
          case EAST:
            router.routeEast(0, true);
            break;
          case SOUTH:
            router.routeSouth(0, true);
            router.routeEast(0, true);
            break;
          case WEST:
            router.routeWest(0, true);
            break;
          default:
            break;
        }
        break;
      case EAST:
        switch (rsrc.getSide()) {
          case NORTH:
            router.routeNorth(0, true);
            break;
          case SOUTH:
            router.routeSouth(0, true);
            break;
          case WEST:
            router.routeWest(0, true);
            router.routeNorth(1, true);
            break;
          default:
            break;
        }
        break;
      case SOUTH:
        switch (rsrc.getSide()) {
          case NORTH:
            router.routeNorth(0, true);
            router.routeWest(1, true);
            break;
          case SOUTH:
            router.routeSouth(0, true);
            router.routeEast(1, true);
            break;
          case WEST:
            router.routeWest(1, true);
            break;
          default:
            // With no matching constraint side, a south connector still gets one bend to the east.
            router.routeEast(1, true);
            break;
        }
        break;
      case WEST:
        switch (rsrc.getSide()) {
          case NORTH:
            router.routeNorth(0, true);
            break;
          case EAST:
            router.routeEast(0, true);
            router.routeNorth(0, true);
            break;
          case SOUTH:
            router.routeSouth(0, true);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    shape.updateConnectorShape();
  }

  /**
   * Returns whether the last child of a node should always be routed to the south.
   */
  public boolean isLastOnBottomPlacementEnabled() {
    return lastOnBottomPlacementEnabled;
  }

  /**
   * Specifies whether the last child of a node should always be routed to the south.
   */
  public void setLastOnBottomPlacementEnabled(boolean lastOnBottomPlacement) {
    lastOnBottomPlacementEnabled = lastOnBottomPlacement;
  }

  @Override
  public Comparator createComparator() {
    return new ChildOrderComparator(this);
  }

  /**
   * Edge comparator based on the positions of their target nodes.
   */
  private final static class ChildOrderComparator implements Comparator {

    private final LeftRightPlacer placer;

    public ChildOrderComparator(final LeftRightPlacer placer) {
      this.placer = placer;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
      final Node n1 = ((Edge) o1).target();
      final Node n2 = ((Edge) o2).target();
      final LayoutGraph graph = (LayoutGraph) n1.getGraph();
      // offset of the second target's center from the first one's, translated by the placer's matrix
      YPoint p = new YPoint(graph.getCenterX(n2) - graph.getCenterX(n1), graph.getCenterY(n2) - graph.getCenterY(n1));
      p = translatePoint(placer.modificationMatrix, p);
      // Orders only by the translated y offset: a target with larger translated y sorts first, and
      // equal y counts as equal.
      return p.getY() == 0 ? 0 : (p.getY() > 0 ? -1 : 1);
    }
  }

  public static final class LeftRightDataProvider
    extends DataProviderAdapter
  {
    private IDataProvider dataProvider;

    public LeftRightDataProvider(final IDataProvider dataProvider) {
      this.dataProvider = dataProvider;
    }

    @Override
    public boolean getBool( final Object dataHolder) {
      final Node child = (Node) dataHolder;
      // Expects the child to have an incoming edge; a root node passed here has no parent.
      final Node parent = child.firstInEdge().source();
      final LayoutGraph graph = (LayoutGraph) child.getGraph();
      final INodeLayout childLayout = graph.getNodeLayout(child);
      final INodeLayout parentLayout = graph.getNodeLayout(parent);
      // position of the parent relative to the child
      final YPoint p = new YPoint(parentLayout.getX() - childLayout.getX(), parentLayout.getY()
          - childLayout.getY());
      // The wrapped provider must map the parent to its placer; any other value yields false, so
      // the child goes on the west side.
      final Object r0 = dataProvider.get(parent);
      if (r0 instanceof AbstractRotatableNodePlacer) {
        final AbstractRotatableNodePlacer p0 = (AbstractRotatableNodePlacer) r0;
        // true if the offset translated by the parent's placer matrix has a positive x
        return translatePoint(p0.getModificationMatrix(), p).getX() > 0;
      } else {
        return false;
      }
    }

  }

}
