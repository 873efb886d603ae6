/*
 * Adds path search costs that push self-loops toward routes with enough bends, charging a penalty
 * taken from the edge's penalty settings. initializeCurrentEdge stores, for each edge, whether it
 * is a self-loop, the penalty value, and whether both ends have direction-restricted port
 * candidates. The cost methods read this state, so they must run after it.
 * calculateStartEntranceCost charges the penalty at the start when only the target side is
 * restricted and the start direction matches a target candidate. calculateCosts charges it in the
 * target cell when fewer than three bends were made.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.Iterator;
import java.util.List;

/**
 * Adds a selfloop penalty for the last bend before a port candidate at the same side.
 */

class SelfLoopPenaltyExtension extends PathSearchExtension {

  private boolean selfLoop;
  private double selfLoopPenalty;
  private boolean bothSidesRestricted;

  protected void initializeCurrentEdge(PathSearchContext context) {
    Edge edge = context.getCurrentEdge();
    // For an edge that is not a self-loop, the early return leaves selfLoopPenalty and
    // bothSidesRestricted unchanged. calculateStartEntranceCost and calculateEntranceCosts check
    // selfLoop before they use them.
    selfLoop = edge.isSelfLoop();
    if (!selfLoop) {
      return;
    }
    EdgeLayoutDescriptor d = context.getCurrentEdgeLayoutDescriptor();
    selfLoopPenalty = d.getPenaltySettings().getSingleSideSelfLoopPenalty();
    PathSearchPortCandidates candidates = getConfiguration().getPathSearchPortCandidates(edge);
    if (candidates != null) {
      List source = candidates.getUsableCandidates(true);
      List target = candidates.getUsableCandidates(false);
      // This is true only if each side has at least one candidate with a direction other than ANY,
      // and in that case calculateEntranceCosts skips the penalty.
      bothSidesRestricted = hasRestrictedPorts(source) && hasRestrictedPorts(target);
    } else {
      bothSidesRestricted = false;
    }

  }

  protected double calculateStartEntranceCost(CellEntrance previous) {
    if (!selfLoop) {
      return 0;
    }
    double cost = 0;
    Edge edge = getContext().getCurrentEdge();
    PathSearchPortCandidates candidates = getConfiguration().getPathSearchPortCandidates(edge);
    if (candidates != null) {
      List source = candidates.getUsableCandidates(true);
      List target = candidates.getUsableCandidates(false);
      // Applies only when the source side is unrestricted and the target side is restricted. The
      // first target candidate whose direction matches the start entrance's enter direction sets
      // the cost and ends the loop, so several matches still charge one penalty.
      if (!hasRestrictedPorts(source) && hasRestrictedPorts(target)) {
        for (Iterator iter = target.iterator(); iter.hasNext();) {
          PortCandidate pc = (PortCandidate) iter.next();
          if (isDirectionAllowed(pc.getDirection().value(), previous.getEnterDirection())) {
            cost = selfLoopPenalty;
            break;
          }
        }
      }
    }
    return cost;
  }

  // maps the single port direction bits to the matching enter direction
  private boolean isDirectionAllowed(int directions, Direction direction) {
    // Only the four single values map to one enter direction; for example, value 4 accepts only
    // RIGHT. Any other value, including combined bits, accepts every direction.
    switch (directions) {
    case 1:
      return direction == Direction.UP;
    case 2:
      return direction == Direction.DOWN;
    case 4:
      return direction == Direction.RIGHT;
    case 8:
      return direction == Direction.LEFT;
    default:
      return true;
    }
  }

  private boolean hasRestrictedPorts(List candidates) {
    if (candidates != null) {
      for (Iterator iter = candidates.iterator(); iter.hasNext();) {
        PortCandidate portCandidate = (PortCandidate) iter.next();
        PortDirections directions = portCandidate.getDirection();
        // One candidate with a direction other than ANY is enough to make the whole list
        // restricted. A null or empty list counts as unrestricted.
        if (directions.value() != PortDirections.ANY.value()) {
          return true;
        }
      }
    }
    return false;
  }

  void calculateEntranceCosts(CellEntrance entrance, PartitionCell targetCell, OrthogonalInterval[] target,
         EdgeCellInfo[] info, double[] targetPositionMin, double[] targetPositionMax) {
    double cost = 0;
    // Passes to the base cost calculation only for a self-loop with a nonzero penalty that is not
    // restricted on both sides and is entering its target cell. In every other case only a zero
    // cost is logged.
    if (selfLoop) {
      if (selfLoopPenalty != 0d && !bothSidesRestricted) {
        if (getContext().isTargetCell(targetCell)) {
          super.calculateEntranceCosts(entrance, targetCell, target, info, targetPositionMin,
              targetPositionMax);
          return;
        }
      }
    }
    logCost("missing selfloop bend penalty", cost, false);

  }

  protected double calculateCosts(CellEntrance entrance, PartitionCell targetCell,
                                  OrthogonalInterval target, EdgeCellInfo info, double lastLength) {
    double cost = 0d;
    if (getContext().isTargetCell(targetCell)) {
      // Fewer than three bends counted back along the path draws the penalty. For example, two
      // BENDING steps give 2 and are penalised, while one BENDING plus one U_TURN give 3 and are
      // not.
      int bends = countBends(entrance);
      if (bends < 3) {
        cost = selfLoopPenalty;
      }
    }
    traceCost("missing selfloop bend penalty", cost, false);
    return cost;
  }

  private int countBends(CellEntrance entrance) {
    int result = 0;
    CellEntrance previous = entrance;
    // Walks back through the chain of entrances until one has no predecessor or no edge cell info.
    // Along the way it adds 1 for each BENDING and 2 for each U_TURN or STRAIGHT_BENDING, and
    // other types add nothing.
    while (previous.getPreviousEntrance() != null
        && previous.getPreviousEdgeCellInfo() != null) {
      EdgeCellInfo info = previous.getPreviousEdgeCellInfo();
      previous = previous.getPreviousEntrance();
      switch (info.getType()) {
      case BENDING:
        {
          // pointing into the cell in direction 90 degrees from the
          // previous segment
          result += 1;
          break;
        }
      case U_TURN:
        {
          // pointing into the cell in direction 180 degrees from
          // the previous segment
          result += 2;
          break;
        }
      case STRAIGHT_BENDING:
        {
          // pointing into the cell in direction 180 degrees from
          // the previous segment
          result += 2;
          break;
        }
      default:
        {
          break;
        }
      }
    }
    return result;
  }

}
