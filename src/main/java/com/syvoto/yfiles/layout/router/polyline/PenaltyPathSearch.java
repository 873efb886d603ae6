/*
 * Adds a cost, equal to the current edge's minimum node to edge distance penalty, to path steps
 * that start in, enter or leave the distance band of a node other than the edge's end nodes. Band
 * membership of each cell comes from the list that NodeObstacleBuilder stores under
 * NODES_IN_NODE_TO_EDGE_DISTANCE_KEY. initializeCurrentEdge must run before any cost method,
 * because it caches the end nodes, the combined target cell bounds and the edge's port candidates
 * that every check reads. Start entrances, single moves and whole-cell moves all share
 * isPenalizedTransition to decide whether a step is penalized.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.Arrays;
import java.util.List;

/**
 * Path search extension that penalizes path segments violating the minimum node to edge distance.
 */
class PenaltyPathSearch extends PathSearchExtension
{
  /**
   * Cost added once per violated rule, read per edge from its penalty settings; a value of zero or
   * less turns every check off through hasPenalty.
   */
  private double minNodeToEdgePenalty;
  private Node sourceNode;
  private Node targetNode;
  /**
   * Bounds of the combined target cell; a node counts as close to the target when these bounds lie
   * fully inside its enlarged box.
   */
  private YRectangle targetBounds;
  private GroupingSupport grouping;
  // flag that prevents unnecessary cost calculations
  private boolean hasPenalty;
  private EdgePortCandidates edgePortCandidates;
  /**
   * True when some free target candidate has a direction other than ANY; calculateAllCosts then
   * skips the penalty and uses the inherited costs.
   */
  private boolean directedPorts;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    sourceNode = null;
    targetNode = null;
    targetBounds = null;
    grouping = null;
    edgePortCandidates = null;
    directedPorts = false;
  }

  @Override
  protected void initialize(final PathSearchConfiguration config) {
    super.initialize(config);
    grouping = config.getGrouping();
  }

  @Override
  protected void initializeCurrentEdge(final PathSearchContext ctx) {
    super.initializeCurrentEdge(ctx);
    minNodeToEdgePenalty = ctx.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimumNodeToEdgeDistancePenalty();
    hasPenalty = minNodeToEdgePenalty > 0;
    if (hasPenalty) {
      Edge currentEdge = getContext().getCurrentEdge();
      sourceNode = currentEdge.source();
      targetNode = currentEdge.target();
      targetBounds = ctx.getCombinedTargetCell().getBounds();
      edgePortCandidates = getConfiguration().getEdgePortCandidates(currentEdge);
      directedPorts = hasDirectedPortCandidate(edgePortCandidates);
    }
  }

  private static boolean hasDirectedPortCandidate(EdgePortCandidates candidates) {
    // Only free candidates at the target end are inspected; null entries are skipped, and an empty
    // list yields false.
    for (PortCandidate candidate : (List<PortCandidate>) (List) candidates.getFreeCandidates(false)) {
      if (candidate != null) {
        if (candidate.getDirection().value() != PortDirections.ANY.value()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected double calculateStartEntranceCost(final CellEntrance entrance) {
    double additionalCosts = 0;
    // An entrance without a previous entrance has no transition to judge, so it costs nothing;
    // otherwise the two checks add up to at most twice the penalty.
    if (hasPenalty && entrance.getPreviousEntrance() != null) {
      if (cellHasOtherNode(entrance.getCell())) {
        additionalCosts += minNodeToEdgePenalty;
      }

      if (isPenalizedTransition(entrance.getPreviousEntrance(), entrance.getCell(), entrance.getEnterInterval())) {
        additionalCosts += minNodeToEdgePenalty;
      }
    }

    return additionalCosts;
  }

  private boolean cellHasOtherNode(final PartitionCell cell) {
    // Only the first non-group node in the cell's band that is neither end node is tested; later
    // band nodes are never looked at, even when the first one is excused.
    Node unrelatedNode = null;
    // check if the start cell was within a node to edge distance band
    for (final Node node : (List<Node>) (List) getNodeToEdgeDistanceNodes(cell)) {
      if (!grouping.isGroupNode(node) && node != sourceNode && node != targetNode) {
        unrelatedNode = node;
        break;
      }
    }
    if (unrelatedNode != null && !containsPortCandidate(unrelatedNode) && !isWithinNodeDistance(unrelatedNode)) {
      return true;
    }
    return false;
  }

  @Override
  void calculateAllCosts(final CellEntrance enterEntrance,
                                  final PartitionCell targetCell,
                                  final OrthogonalInterval[] exitIntervals,
                                  final EdgeCellInfo[] targetCellInfo,
                                  final double[] turnings,
                                  final double[] reservedDistances) {
    double additionalCost = 0;
    // With directed target ports the whole-cell penalty is skipped and the inherited calculation
    // fills the arrays.
    if (directedPorts) {
      super.calculateAllCosts(enterEntrance, targetCell, exitIntervals, targetCellInfo, turnings, reservedDistances);
      return;
    }

    // No target interval is passed, so the port-direction check in isPenalizedTransition is
    // skipped and every exit interval gets the same value.
    if (hasPenalty && isPenalizedTransition(enterEntrance, targetCell, null)) {
      additionalCost = minNodeToEdgePenalty;
    }
    if (additionalCost > 0) {
      // Every slot of turnings is overwritten with the penalty; with no penalty the array is left
      // as it came in, and the other arrays are not touched on this path.
      Arrays.fill(turnings, additionalCost);
    }
    logValue("punish minimal node to edge distance", additionalCost, false);
  }

  @Override
  protected double calculateCosts(final CellEntrance enterEntrance,
                                  final PartitionCell targetCell,
                                  final OrthogonalInterval targetInterval,
                                  final EdgeCellInfo info,
                                  final double costsSoFar) {
    double additionalCost = 0;

    // Unlike calculateAllCosts, the interval is passed, so entering the band of a node close to
    // the target stays free when a target candidate lies in that interval's direction.
    if (hasPenalty && isPenalizedTransition(enterEntrance, targetCell, targetInterval)) {
      additionalCost = minNodeToEdgePenalty;
    }
    traceValue("punish minimal node to edge distance", additionalCost, false);
    return additionalCost;
  }

  private boolean isPenalizedTransition(final CellEntrance enterEntrance, final PartitionCell targetCell,
                                        final OrthogonalInterval targetInterval) {
    // the cell the entrance is entered by
    final PartitionCell sourceCell = enterEntrance.getCell();
    final List<Object> sourceCellNodes = getCellNodes(sourceCell);
    final List<Object> sourceNodesBands = getNodeToEdgeDistanceNodes(sourceCell);
    final List<Object> targetNodesBands = getNodeToEdgeDistanceNodes(targetCell);

    // First case: entering the band of a node that the source cell is not banded by; it is
    // penalized outright when the node is far from the target and holds no fixed target candidate.
    Node unrelatedNode = findNodeToAvoid(sourceNodesBands, targetNodesBands, sourceCellNodes);

    if (unrelatedNode != null && !isWithinNodeDistance(unrelatedNode) && !containsPortCandidate(unrelatedNode)) {
      return true;
    }
    // A node whose enlarged box holds the target bounds may be approached only through an interval
    // with a target candidate in its direction; calls with a null interval skip this.
    if (unrelatedNode != null && isWithinNodeDistance(unrelatedNode) && targetInterval != null) {
      // moving from near to another node to a near area with a port candidate is allowed else not
      if (!edgePortCandidates.hasCandidateInDirection(targetInterval, false)) {
        return true;
      }
    }

    // Second case: leaving the band of a node that the target cell neither lies in the band of nor
    // contains.
    unrelatedNode = findUnrelatedNode(sourceNodesBands, targetNodesBands, getCellNodes(targetCell));

    // leaving the distance band of another node
    if (unrelatedNode != null) {
      // Leaving is only penalized for nodes tied to the target, by proximity or by holding a fixed
      // target candidate, and only once the path has left the pure source or pure target area.
      if (isWithinNodeDistance(unrelatedNode) || containsPortCandidate(unrelatedNode)) {
        // penalize only if the path has left the source and target areas
        if (!entranceChainTouchesEnds(enterEntrance)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks whether all cells of the entrance chain belong to the source area or all of them belong to the
   * target area.
   *
   * @param enterEntrance the last entrance of the chain
   * @return true if all cells of the chain are source cells or lie in the distance band of the source node,
   *         or all are target cells or lie in the distance band of the target node
   */
  private boolean entranceChainTouchesEnds(final CellEntrance enterEntrance) {
    boolean sourceFound = true;
    boolean targetFound = true;
    final PathSearchContext ctx = getContext();
    CellEntrance toCheck = enterEntrance;
    // The &= keeps a flag false once one cell falls outside that end's area, and the walk stops
    // when both are false; for example, a last cell that is neither an end cell nor in either end
    // node's band ends the walk at once with false.
    while ((sourceFound || targetFound) && toCheck != null) {
      PartitionCell cell = toCheck.getCell();
      sourceFound &= ctx.isSourceCell(cell) || getNodeToEdgeDistanceNodes(cell).contains(sourceNode);
      targetFound &= ctx.isTargetCell(cell) || getNodeToEdgeDistanceNodes(cell).contains(targetNode);
      toCheck = toCheck.getPreviousEntrance();
    }
    return sourceFound || targetFound;
  }

  /**
   * Checks if the bounds of the combined target cell lie within the node's bounds enlarged by the minimum node
   * to edge distance and its halo.
   *
   * @param unrelatedNode the node to check
   * @return true if the target bounds are contained in the enlarged node bounds
   */
  private boolean isWithinNodeDistance(final Node unrelatedNode) {
    return isContainedInNodeHalo(targetBounds, unrelatedNode);
  }

  /**
   * Checks if the bounds of the given node contain the location of one of the target port candidates.
   */
  private boolean containsPortCandidate(final Node sourceNode) {
    // The parameter shadows the field sourceNode, so the node tested is the argument; fixed target
    // candidates are checked against its plain bounding box without distance or halo, and with
    // none the result is false.
    List<PortCandidate> fixedCandidates = (List<PortCandidate>) (List) edgePortCandidates.getFixedCandidates(false);

    if (!fixedCandidates.isEmpty()) {
      YRectangle bounds = getConfiguration().getGraph().getBoundingBox(sourceNode);
      for (PortCandidate candidate : fixedCandidates) {
        boolean contains = bounds.contains(edgePortCandidates.getPoint(candidate, false));
        if (contains) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isContainedInNodeHalo(YRectangle targetBounds, final Node node) {
    // Example: a node at (10, 20) sized 30 by 40, distance 5 and halo left 2, top 3, right 4,
    // bottom 1 gives a box at (3, 12) sized 46 by 54, which must hold the whole target rectangle.
    final double nodeDistance = getConfiguration().getEdgeRouter().getMinimumNodeToEdgeDistance();
    final YRectangle nodeBounds = getConfiguration().getGraph().getBoundingBox(node);
    final NodeHalo halo = NodeHalo.getHalo(getConfiguration().getGraph(), node);
    final YRectangle haloBounds = new YRectangle(
        nodeBounds.getX() - nodeDistance - halo.left, nodeBounds.getY() - nodeDistance - halo.top,
        nodeBounds.getWidth() + 2 * nodeDistance + halo.left + halo.right, nodeBounds.getHeight() + 2 *
            nodeDistance + halo.top + halo.bottom);
    return haloBounds.contains(targetBounds);
  }

  /**
   * Finds a non-group node in whose distance band the target cell lies but the source cell does not.
   *
   * @param sourceCellNodeToEdgeDistanceNodes the nodes in whose distance band the source cell lies
   * @param targetCellNodeToEdgeDistanceNodes the nodes in whose distance band the target cell lies
   * @param sourceCellNodes the nodes of the source cell
   * @return the found node or <code>null</code>
   */
  private Node findNodeToAvoid(final List<Object> sourceCellNodeToEdgeDistanceNodes,
                               final List<Object> targetCellNodeToEdgeDistanceNodes,
                               final List<Object> sourceCellNodes) {
    Node unrelatedNode = null;
    // Returns the first match only; a node that also belongs to the source cell is taken only when
    // that cell holds the edge's source node and the target cell lies in more than one band.
    for (Node node : (List<Node>) (List) targetCellNodeToEdgeDistanceNodes) {
      if (!grouping.isGroupNode(node) && !sourceCellNodeToEdgeDistanceNodes.contains(node)) {
        if (!sourceCellNodes.contains(node)) {
          unrelatedNode = node;
          break;
        }
        else if (sourceCellNodes.contains(sourceNode) && targetCellNodeToEdgeDistanceNodes.size() > 1) {
          unrelatedNode = node;
          break;
        }
      }
    }
    return unrelatedNode;
  }

  /**
   * Finds a non-group node in whose distance band the source cell lies but which is neither in the distance
   * band nor among the nodes of the target cell.
   *
   * @param sourceCellNodeToEdgeDistanceNodes the nodes in whose distance band the source cell lies
   * @param targetCellNodeToEdgeDistanceNodes the nodes in whose distance band the target cell lies
   * @param targetCellNodes the nodes of the target cell
   * @return the found node or <code>null</code>
   */
  private Node findUnrelatedNode(final List<Object> sourceCellNodeToEdgeDistanceNodes,
                                 final List<Object> targetCellNodeToEdgeDistanceNodes,
                                 final List<Object> targetCellNodes) {
    Node unrelatedNode = null;
    // Returns the first match in band list order, or null when every band node is a group node or
    // is still present at the target cell.
    for (Node node : (List<Node>) (List) sourceCellNodeToEdgeDistanceNodes) {
      if (!grouping.isGroupNode(node) && !targetCellNodeToEdgeDistanceNodes.contains(node) &&
          !targetCellNodes.contains(node)) {
        unrelatedNode = node;
        break;
      }
    }
    return unrelatedNode;
  }

  /**
   * Reads the list NodeObstacleBuilder stores when a cell is finalized: nodes whose enlarged box
   * covers the cell, excluding the cell's own nodes.
   */
  private List<Object> getNodeToEdgeDistanceNodes(final PartitionCell cell) {
    @SuppressWarnings("unchecked")
    final List<Object> nodesInNodeToEdgeDistance =
        (List<Object>) cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
    return nodesInNodeToEdgeDistance;
  }

  /**
   * Reads the nodes stored under NODES_KEY, which the finder methods use to tell a node's own cell
   * from its band.
   */
  private List<Object> getCellNodes(final PartitionCell cell) {
    @SuppressWarnings("unchecked")
    final List<Object> nodesInNodeToEdgeDistance =
        (List<Object>) cell.getData(PartitionCellKeys.NODES_KEY);
    return nodesInNodeToEdgeDistance;
  }
}
