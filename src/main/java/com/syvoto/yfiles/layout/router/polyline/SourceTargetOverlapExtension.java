/*
 * Handles edges whose source and target areas overlap by accepting a target entrance only after
 * the path has passed through a cell that does not touch the target. For each edge,
 * initializeCurrentEdge tests the overlap and caches the target's x and y ranges, plus those
 * ranges widened by the minimum node-to-edge distance and the target's halo. It also registers
 * this object as an entrance listener, and cancelCurrentEdge or finalizeCurrentEdge removes it
 * again. The listener marks entrances as outside the target, and the mark carries forward to every
 * later entrance. Before that point, entrances heading toward the target within the widened range
 * get a heuristic penalty.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.List;

/**
 * A {@link PathSearchExtension} which handles edges whose source and target nodes overlap
 * by penalizing entrances that approach the target node and by marking entrances that lie outside the target node's cells.
 */
class SourceTargetOverlapExtension extends PathSearchExtension implements EntranceUpdateListener {
  /**
   * Holds the result of boundsOverlap for the current edge; it switches every other part of this
   * extension on or off.
   */
  private boolean sourceTargetOverlap;
  private final static double EPSILON = 1e-6;
  /**
   * Read once per run from the edge router and used to widen the target ranges.
   */
  private double minNodeToEdgeDistance;
  private Interval targetXRange;
  private Interval targetYRange;
  private Interval expandedTargetXRange;
  private Interval expandedTargetYRange;
  /**
   * Set only when the bounds overlap, so it keeps the value of an earlier edge otherwise.
   */
  private double overlapPenalty;

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    minNodeToEdgeDistance = getConfiguration().getEdgeRouter().getMinimumNodeToEdgeDistance();
  }

  @Override
  protected void cleanUp() {
    super.cleanUp();
    targetXRange = null;
    targetYRange = null;
    expandedTargetXRange = null;
    expandedTargetYRange = null;
  }

  /**
   * Determines whether the source and target nodes overlap and registers as entrance update listener.
   * @param context the context of the current path search
   */
  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    // Computed before the listener is registered, since onEntranceUpdate branches on it.
    sourceTargetOverlap = boundsOverlap();

    if (sourceTargetOverlap) {
      YRectangle targetBounds = context.getCombinedTargetCell().getBounds();
      NodeHalo targetNodeHalo = NodeHalo.getHalo(getConfiguration().getGraph(), context.getCurrentEdge().target());

      targetXRange = new Interval(targetBounds.getX(), targetBounds.getX() + targetBounds.getWidth());
      targetYRange = new Interval(targetBounds.getY(), targetBounds.getY() + targetBounds.getHeight());

      //Target xRange and yRange expanded by the required minimum node to edge distance.
      expandedTargetXRange = new Interval(targetBounds.getX() - minNodeToEdgeDistance - targetNodeHalo.left,
        targetBounds.getX() + targetBounds.getWidth() + minNodeToEdgeDistance + targetNodeHalo.right);
      expandedTargetYRange = new Interval(targetBounds.getY() - minNodeToEdgeDistance - targetNodeHalo.top,
        targetBounds.getY() + targetBounds.getHeight() + minNodeToEdgeDistance + targetNodeHalo.bottom);
      // The penalty is capped at twice the bend penalty: with a distance penalty of 50 and a bend
      // penalty of 10, it is 20.
      overlapPenalty = Math.min(context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimumNodeToEdgeDistancePenalty(),
        2.0 * context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getBendPenalty());
    }

    // The listener is registered even without overlap; in that case onEntranceUpdate marks every
    // entrance as outside at once.
    context.getPathSearch().addEntranceUpdateListener(this);
  }

  /**
   * Unregisters from being notified about entrance updates.
   * @param context the context of the current path search
   */
  @Override
  protected void cancelCurrentEdge(PathSearchContext context) {
    super.cancelCurrentEdge(context);
    // Unregistering here and in finalizeCurrentEdge pairs with the registration in
    // initializeCurrentEdge, whichever way the edge ends.
    getContext().getPathSearch().removeEntranceUpdateListener(this);
  }

  /**
   * Unregisters from being notified about entrance updates.
   * @param context the context of the current path search
   */
  @Override
  protected void finalizeCurrentEdge(PathSearchContext context) {
    super.finalizeCurrentEdge(context);
    getContext().getPathSearch().removeEntranceUpdateListener(this);
  }

  @Override
  protected double calculateHeuristicCosts(CellEntrance newEntrance) {
    // Only entrances whose predecessor is not yet marked outside are penalized; once the path has
    // left the target area, approaching the target is free.
    if (sourceTargetOverlap && (newEntrance.getPreviousEntrance() == null || !(newEntrance.getPreviousEntrance().isOutsideTarget()))) {
      // A penalty needs all three conditions: the cell touches the target, the move heads toward
      // the target's side, and the enter interval lies within the widened range across the move.
      if (targetNodeInCell(newEntrance.getCell())) {
        if (isEnteringTargetSide(newEntrance)) {
          if (isWithinExpandedTarget(newEntrance)) {
            logHeuristicValue("HEUR Punish intersecting source and target", overlapPenalty, true);
            //Penalize approaching target.
            return overlapPenalty;
          }
        }
      }
    }

    return 0.0;
  }

  /**
   * Returns true, if the entrance is at the side that the target node is on.
   * @param newEntrance the entrance to check
   * @return true, if the entrance is at the side that the target node is on; false, otherwise
   */
  private boolean isEnteringTargetSide(CellEntrance newEntrance) {
    // RIGHT or DOWN moves toward larger coordinates, so the entrance counts while its location has
    // not passed the target's max; LEFT or UP must not lie below the min. Example: moving RIGHT at
    // x=120 with a target spanning 100 to 140 counts, but at x=150 it does not.
    Direction dir = newEntrance.getEnterDirection();

    Interval targetSide = dir.isHorizontal() ? targetXRange : targetYRange;

    if (dir == Direction.RIGHT || dir == Direction.DOWN) {
      return newEntrance.getEnterInterval().getLocation() <= targetSide.getMax();
    } else {
      return newEntrance.getEnterInterval().getLocation() >= targetSide.getMin();
    }
  }

  /**
   * Returns true, if the entrance is within expandedTarget.
   * @param newEntrance the entrance to check
   * @return true, if the entrance is within expandedTarget; false, otherwise
   */
  private boolean isWithinExpandedTarget(CellEntrance newEntrance) {
    Direction dir = newEntrance.getEnterDirection();
    // The enter interval runs across the direction of motion, so a horizontal move checks the y
    // range and a vertical move checks the x range.
    Interval expandedTarget = dir.isHorizontal() ? expandedTargetYRange : expandedTargetXRange;

    // EPSILON lets an interval that ends exactly on the widened border still count as covered.
    return newEntrance.getEnterInterval().getRange().coveredBy(expandedTarget, EPSILON);
  }

  /**
   * Handler for entrance updates. Marks entrances whose previous entrance is marked or whose cell does not contain the target node.
   * @param entrance the entrance that has been updated
   * @param context the context of the current path search
   * @param updateReason the reason why the entrance has been updated
   */
  @Override
  public void onEntranceUpdate(CellEntrance entrance, PathSearchContext context, EntranceChange updateReason) {
    // Without overlap, every entrance is marked at once, so the target checks never restrict the
    // search.
    if (!sourceTargetOverlap) {
      entrance.setOutsideTarget(true);
      return;
    }

    // Reasons are compared by value; for any other reason, the entrance's mark is left unchanged.
    if (updateReason.getValue() == EntranceChange.ADDED.getValue() || updateReason.getValue() == EntranceChange.CHANGED.getValue()) {
      CellEntrance previousEntrance = entrance.getPreviousEntrance();

      // Once the path has left, every later entrance stays outside, even if it comes back to cells
      // around the target.
      if (previousEntrance != null && previousEntrance.isOutsideTarget()) {
        //Entrances following a marked entrance are marked as well
        entrance.setOutsideTarget(true);
        return;
      }

      if (!targetNodeInCell(entrance.getCell())) {
        entrance.setOutsideTarget(true);
      }
    }
  }

  /**
   * See {@link com.syvoto.yfiles.layout.router.polyline.PathSearchExtension#isValidTargetEntrance(CellEntrance)}.
   * @param newEntrance the entrance to consider
   * @return true if newEntrance is a valid target entrance, false otherwise
   */
  @Override
  protected boolean isValidTargetEntrance(CellEntrance newEntrance) {
    boolean hasPreviousEdgeCellInfo = newEntrance.getPreviousEdgeCellInfo() != null;
    // An entrance with no previous edge cell info is rejected, whether or not the nodes overlap.
    return (!sourceTargetOverlap || newEntrance.isOutsideTarget()) && hasPreviousEdgeCellInfo;
  }

  private boolean boundsOverlap() {
    YRectangle sourceBounds = getContext().getCombinedSourceCell().getBounds();
    YRectangle targetBounds = getContext().getCombinedTargetCell().getBounds();

    // The comparisons are strict but widened by EPSILON, so rectangles that only touch count as
    // overlapping: a source ending at x=100 next to a target starting at x=100 gives 100 > 100 -
    // 1e-6.
    return sourceBounds.x + sourceBounds.width > targetBounds.x - EPSILON  //Check overlap in x direction
      && sourceBounds.y + sourceBounds.height > targetBounds.y - EPSILON   //Check overlap in y direction
      && sourceBounds.x < targetBounds.x + targetBounds.width + EPSILON     //Check overlap in x direction
      && sourceBounds.y < targetBounds.y + targetBounds.height + EPSILON;   //Check overlap in y direction
  }

  private boolean targetNodeInCell(PartitionCell cell) {
    List nodesInNodeToEdgeDistance = getNodesInNodeToEdgeDistance(cell);
    List nodesInCell = getCellNodes(cell);
    Node target = getContext().getCurrentEdge().target();

    // The target counts as present in a cell even when only its node-to-edge distance zone reaches
    // into it.
    return nodesInNodeToEdgeDistance.contains(target) || nodesInCell.contains(target);
  }

  private List getNodesInNodeToEdgeDistance(PartitionCell cell) {
    return (List)cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List getCellNodes(PartitionCell cell) {
    return (List)cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
