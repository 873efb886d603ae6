/*
 * Adds a bend cost to the path search while the current cell holds nodes within the node-to-edge
 * distance, using the bend penalty from the current edge's penalty settings. initializeCurrentEdge
 * reads that penalty and the combined target cell bounds. addBendPenalty fetches the cell's node
 * list and delegates to the base class only when bends are penalized and the list is non-empty.
 * calculateCosts then decides per routing type whether the bend is charged: a node excuses a bend
 * only when it stands in the way or blocks the next cell, and never when it encloses the target
 * bounds.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirection;

import java.util.Iterator;
import java.util.List;

class NodeToEdgeDistanceExtension extends PathSearchExtension
{
  private double bendPenalty;
  private boolean penalizeBends;
  private List<Object> nodesInDistance;
  private YRectangle combinedTargetBounds;

  @Override
  protected void cleanUp()
  {
    super.cleanUp();
    this.nodesInDistance = null;
    this.combinedTargetBounds = null;
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);

    this.bendPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getBendsInNodeToEdgeDistancePenalty();
    // A zero or negative penalty switches the whole extension off for this edge.
    this.penalizeBends = (this.bendPenalty > 0.0D);
    this.combinedTargetBounds = context.getCombinedTargetCell().getBounds();
  }

  @Override
  void addBendPenalty(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] nextIntervals, EdgeCellInfo[] edgeCellInfos, double[] bendPenalties, double[] segmentPenalties)
  {
    if (!this.penalizeBends) {
      traceSkippedCosts("punish bends in node to edge distance", 0.0D, false);
      return;
    }
    // Stored in a field because calculateCosts reads this list; it is only assigned here, so it
    // describes the current entrance's cell.
    this.nodesInDistance = getNodesInNodeToEdgeDistance(currentEntrance.getCell());

    if (this.nodesInDistance.isEmpty()) {
      traceSkippedCosts("punish bends in node to edge distance", 0.0D, false);
      return;
    }
    super.addBendPenalty(currentEntrance, nextCell, nextIntervals, edgeCellInfos, bendPenalties, segmentPenalties);
  }

  @Override
  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval nextInterval, EdgeCellInfo edgeCellInfo, double segmentPenalty)
  {
    byte type = (byte)edgeCellInfo.getType().value();
    double result = 0.0D;

    // Ending or going straight never costs anything here, while a straight run that still bends is
    // always charged.
    if ((type == RoutingType.END.value()) || (type == RoutingType.STRAIGHT.value())) {
      result = 0.0D;
    }
    else if (type == RoutingType.STRAIGHT_BENDING.value()) {
      result = this.bendPenalty;
    }
    else if (type == RoutingType.U_TURN.value()) {
      // A U-turn is charged as soon as one listed node is near the target or does not lie ahead
      // across the whole entry interval; it stays free only if every node is ahead and in the way.
      for (Iterator it = this.nodesInDistance.iterator(); it.hasNext(); ) {
        Node currentNode = (Node)it.next();
        if ((!isNodeNearTarget(currentNode)) && (
          isNodeInWay(currentEntrance.getEnterInterval(), currentEntrance.getEnterDirection(), currentNode))) {
          continue;
        }
        result = this.bendPenalty;
        break;
      }
    } else {
      boolean bendsPenalized = false;
      // Other routing types also accept a node that blocks the next cell as an excuse; the flag
      // stops the loop at the first node that gives no excuse.
      for (Iterator it = this.nodesInDistance.iterator(); (!bendsPenalized) && (it.hasNext()); ) {
        Node currentNode = (Node)it.next();
        if ((!isNodeNearTarget(currentNode)) && (
          (isNodeInWay(currentEntrance.getEnterInterval(), currentEntrance.getEnterDirection(), currentNode)) || 
          (isNodeBlockingCell(edgeCellInfo, currentNode)))) {
          continue;
        }
        bendsPenalized = true;
        result = this.bendPenalty;
      }
    }

    traceCosts("punish bends in node to edge distance", result, false);
    return result;
  }

  private boolean isNodeInWay(OrthogonalInterval edgeInterval, Direction direction, Node node)
  {
    // The tail side is the side an edge moving in the given direction meets first, e.g. the left
    // side at x for RIGHT.
    OrthogonalInterval nodeInterval = getNodeSideInterval(node, direction, true);

    // Example: an edge entering rightwards at x=10 over y 5..8 meets a node at x=20 spanning y
    // 0..30; its left side at 20 is ahead of 10 and 0..30 covers 5..8, so the node is in the way.
    return (isBeforeInterval(nodeInterval, edgeInterval, direction)) && (edgeInterval.coveredBy(nodeInterval));
  }

  private boolean isBeforeInterval(OrthogonalInterval baseInterval, OrthogonalInterval pointInterval, Direction direction) {
    // True when the base interval lies at or beyond the point interval along the direction, with
    // 1e-6 slack; for RIGHT and DOWN beyond means a larger coordinate, for LEFT and UP a smaller
    // one.
    if ((direction == Direction.RIGHT) || (direction == Direction.DOWN)) {
      return baseInterval.getLocation() > pointInterval.getLocation() - 1.0E-006D;
    }
    return baseInterval.getLocation() < pointInterval.getLocation() + 1.0E-006D;
  }

  private boolean isNodeBlockingCell(EdgeCellInfo edgeCellInfo, Node node)
  {
    Direction enterDirection = edgeCellInfo.getEnterDirection();
    // The head side is the far side of the node along the direction of travel.
    OrthogonalInterval nodeInterval = getNodeSideInterval(node, enterDirection, false);
    // If the cell is entered at or past the node's far side, the node lies behind the entry and
    // cannot block.
    if (isBeforeInterval(edgeCellInfo.getEnterInterval(), nodeInterval, enterDirection)) {
      return false;
    }

    // An overlapping entry interval means the node meets the edge right where it enters the cell.
    if (edgeCellInfo.getEnterInterval().intersects(nodeInterval, 1.0E-006D)) {
      return true;
    }

    Direction exitDirection = edgeCellInfo.getExitDirection();
    OrthogonalInterval exitNodeInterval = getNodeSideInterval(node, exitDirection, false);

    // Otherwise the node blocks only when the exit interval lies at or past the node's far side in
    // the exit direction.
    return isBeforeInterval(edgeCellInfo.getExitInterval(), exitNodeInterval, exitDirection);
  }

  private OrthogonalInterval getNodeSideInterval(Node node, Direction direction, boolean isTail)
  {
    INodeLayout nodeLayout = getConfiguration().getGraph().getNodeLayout(node);

    // The interval spans the node's extent across the direction and sits at the tail or head
    // coordinate along it; the last argument is true only for the RIGHT and LEFT cases, whose
    // interval spans y.
    if (direction.equals(Direction.RIGHT))
    {
      return new OrthogonalInterval(nodeLayout.getY(), nodeLayout.getY() + nodeLayout.getHeight(), nodeLayout.getX() + (isTail ? 0.0D : nodeLayout.getWidth()), true);
    }if (direction.equals(Direction.LEFT))
    {
      return new OrthogonalInterval(nodeLayout.getY(), nodeLayout.getY() + nodeLayout.getHeight(), nodeLayout.getX() + (isTail ? nodeLayout.getWidth() : 0.0D), true);
    }if (direction.equals(Direction.DOWN))
    {
      return new OrthogonalInterval(nodeLayout.getX(), nodeLayout.getX() + nodeLayout.getWidth(), nodeLayout.getY() + (isTail ? 0.0D : nodeLayout.getHeight()), false);
    }

    // Any other direction is handled as UP, whose tail is the bottom side at y plus height and
    // whose head is the top side.
    return new OrthogonalInterval(nodeLayout.getX(), nodeLayout.getX() + nodeLayout.getWidth(), nodeLayout.getY() + (isTail ? nodeLayout.getHeight() : 0.0D), false);
  }

  private boolean isNodeNearTarget(Node node)
  {
    return isNodeWithinBounds(this.combinedTargetBounds, node);
  }

  private boolean isNodeWithinBounds(YRectangle bounds, Node node) {
    YRectangle nodeBounds = getConfiguration().getGraph().getBoundingBox(node);
    // The node's bounding box is widened by 1e-6 on each side, so a target rectangle touching its
    // border still counts as inside.
    YRectangle intersection = new YRectangle(nodeBounds.getX() - 1.0E-006D, nodeBounds.getY() - 1.0E-006D, nodeBounds.getWidth() + 2.0E-006D, nodeBounds.getHeight() + 2.0E-006D);

    // True only when the widened node box contains the whole combined target bounds.
    return intersection.contains(bounds);
  }

  /**
   * Returns the combined target cell of the given extension's current edge, on whose border the
   * port intervals lie.
   */
  static PartitionCell getCell(NodeToEdgeDistanceExtension extension) {
    return extension.getContext().getCombinedTargetCell();
  }

  /**
   * Returns the direction in which an edge enters a node through the given side.
   */
  static Direction toDirection(com.syvoto.yfiles.layout.PortSide side) {
    // An edge attached on a node's north side enters it moving down, and likewise for the other
    // sides; other values yield null.
    switch (side) {
      case NORTH:
        return Direction.DOWN;
      case SOUTH:
        return Direction.UP;
      case EAST:
        return Direction.LEFT;
      case WEST:
        return Direction.RIGHT;
      default:
        return null;
    }
  }

  private static List<Object> getNodesInNodeToEdgeDistance(PartitionCell cell) {
    // The list is whatever the cell stores under this key, cast without a check.
    return (List)cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private static class PortCandidateIntervals
  {
    public final OrthogonalInterval[] intervals;
    public final Direction[] directions;
    private final NodeToEdgeDistanceExtension extension;

    /**
     * For ANY direction this builds one interval per side, in the order north, south, east, west,
     * each with its entering direction; otherwise it builds a single interval whose direction
     * comes from the candidate's port constraint side.
     */
    public PortCandidateIntervals(NodeToEdgeDistanceExtension extension, PortCandidate portCandidate, PortPointResolver portPointResolver)
    {
      this.extension = extension;
      // The resolved location is only needed, and only computed, for fixed candidates.
      YPoint location = portCandidate.isFixed() ? portPointResolver.calculateLocation(portCandidate, false) : null;

      if (portCandidate.getDirection().value() == PortDirection.ANY.value()) {
        this.intervals = new OrthogonalInterval[4];
        this.directions = new Direction[4];
        this.intervals[0] = createPortInterval(PortDirection.NORTH.value(), portCandidate.isFixed(), location);
        this.directions[0] = Direction.DOWN;
        this.intervals[1] = createPortInterval(PortDirection.SOUTH.value(), portCandidate.isFixed(), location);
        this.directions[1] = Direction.UP;
        this.intervals[2] = createPortInterval(PortDirection.EAST.value(), portCandidate.isFixed(), location);
        this.directions[2] = Direction.LEFT;
        this.intervals[3] = createPortInterval(PortDirection.WEST.value(), portCandidate.isFixed(), location);
        this.directions[3] = Direction.RIGHT;
      } else {
        this.intervals = new OrthogonalInterval[] { createPortInterval(portCandidate.getDirection().value(), portCandidate.isFixed(), location) };
        this.directions = new Direction[] { NodeToEdgeDistanceExtension.toDirection(portCandidate.toPortConstraint().getSide()) };
      }
    }

    private final OrthogonalInterval createPortInterval(int direction, boolean isFixed, YPoint fixedPoint) {
      // A fixed candidate gives a zero-length interval at the port's x or y on the matching border
      // of the combined target cell; e.g. a fixed north port at x=40 gives 40..40 at the cell's
      // min y.
      if (isFixed) {
        if (direction == PortDirection.NORTH.value())
          return new OrthogonalInterval(fixedPoint.getX(), fixedPoint.getX(), NodeToEdgeDistanceExtension.getCell(this.extension).getMinY(), false);
        if (direction == PortDirection.SOUTH.value())
          return new OrthogonalInterval(fixedPoint.getX(), fixedPoint.getX(), NodeToEdgeDistanceExtension.getCell(this.extension).getMaxY(), false);
        if (direction == PortDirection.EAST.value())
          return new OrthogonalInterval(fixedPoint.getY(), fixedPoint.getY(), NodeToEdgeDistanceExtension.getCell(this.extension).getMaxX(), true);
        if (direction == PortDirection.WEST.value()) {
          return new OrthogonalInterval(fixedPoint.getY(), fixedPoint.getY(), NodeToEdgeDistanceExtension.getCell(this.extension).getMinX(), true);
        }
      }
      else
      {
        // A candidate that is not fixed may use the whole border on that side.
        if (direction == PortDirection.NORTH.value())
          return NodeToEdgeDistanceExtension.getCell(this.extension).createBorderInterval(PartitionCell.PartitionCellBorder.NORTH);
        if (direction == PortDirection.SOUTH.value())
          return NodeToEdgeDistanceExtension.getCell(this.extension).createBorderInterval(PartitionCell.PartitionCellBorder.SOUTH);
        if (direction == PortDirection.EAST.value())
          return NodeToEdgeDistanceExtension.getCell(this.extension).createBorderInterval(PartitionCell.PartitionCellBorder.EAST);
        if (direction == PortDirection.WEST.value()) {
          return NodeToEdgeDistanceExtension.getCell(this.extension).createBorderInterval(PartitionCell.PartitionCellBorder.WEST);
        }
      }
      // Any direction other than the four sides gives null.
      return null;
    }
  }
}
