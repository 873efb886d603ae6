/*
 * Adds an edge-crossing cost to the path search: the number of crossings the current edge would
 * make with edges already recorded in a cell, times the edge's crossing penalty. The penalty is
 * read once per edge in initializeCurrentEdge, and only a positive value turns the work on. In
 * that case the extension registers itself as an entrance update listener and unregisters on
 * cancel or finalize under the same test. calculateCosts gets its count from countCrossings, which
 * asks each other edge's crossing model in the entered cell. Pair records saved on an edge cell
 * info are passed to later entrances by onEntranceUpdate, where findEdgePair looks them up again.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A PathSearchExtension implementation that considers crossing penalties.
 */
class CrossingPenaltyExtension extends PathSearchExtension implements EntranceUpdateListener {

  /**
   * The edge crossing penalty of the current edge.
   */
  private double crossingPenalty;

  /**
   * Initializes the current edge.
   */
  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    // The per-edge penalty is the shared state that hasCrossingPenalty and calculateCosts read, so
    // it must be set before the listener test below.
    crossingPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getEdgeCrossingPenalty();
    if (hasCrossingPenalty()) {
      // Removal in cancelCurrentEdge and finalizeCurrentEdge uses the same test, so add and remove
      // stay paired only while crossingPenalty is unchanged between them.
      context.getPathSearch().addEntranceUpdateListener(this);
    }
  }

  /**
   * Cancels the current edge.
   */
  @Override
  protected void cancelCurrentEdge(PathSearchContext context) {
    super.cancelCurrentEdge(context);
    if (hasCrossingPenalty()) {
      getContext().getPathSearch().removeEntranceUpdateListener(this);
    }
  }

  /**
   * Finalizes the current edge.
   */
  @Override
  protected void finalizeCurrentEdge(PathSearchContext context) {
    super.finalizeCurrentEdge(context);
    if (hasCrossingPenalty()) {
      getContext().getPathSearch().removeEntranceUpdateListener(this);
    }
  }

  private boolean hasCrossingPenalty() {
    // A zero or negative penalty disables every crossing computation in this extension.
    return crossingPenalty > 0.0d;
  }

  /**
   * Calculates the costs for the given entrance.
   */
  @Override
  void calculateAllCosts(CellEntrance entrance, PartitionCell nextCell, OrthogonalInterval periphery,
                                    EdgeCellInfo[] segments, double[] entranceCosts, double result[]) {

    if (!hasCrossingPenalty()) {
      // With no penalty, a zero crossing cost is logged instead of computing per-segment costs.
      logValue("crossing cost", 0.0d, false);
      if (guard == 0) return;
    }

    super.calculateAllCosts(entrance, nextCell, periphery, segments, entranceCosts, result);
  }

  /**
   * Calculates the costs for the given entrance.
   * @param entrance the entrance to calculate the costs for
   * @param nextCell the next cell of the path search
   * @param periphery the current periphery interval
   * @param enterCosts the edge cell info of the current edge
   * @param limit a limit (upper bound) to the calculated costs
   * @return the calculated costs
   */
  @Override
  protected double calculateCosts(CellEntrance entrance, PartitionCell nextCell, OrthogonalInterval periphery,
                                 EdgeCellInfo enterCosts, double limit) {

    EdgeCellInfo costs = enterCosts;
    int crossingCount;
    Interval previousPeriphery;
    Interval currentPeriphery;

    // Straight routing whose enter and exit intervals cover different ranges means the periphery
    // narrowed inside a cell the edge entered orthogonally, so earlier counts may be out of date.
    if (costs != null && (byte) costs.getType().value() == (byte) RoutingType.STRAIGHT.value() &&
            !costs.getEnterInterval().hasSameRange(costs.getExitInterval())) {

      // For a change of periphery on a cell where this edge (orthogonally) entered,
      // we have to calculate the crossings for prior (enter) and current periphery.
      // However, the same holds true for consecutive (orthogonal) partition cells
      // where this edge entered orthogonally.
      previousPeriphery = costs.getEnterInterval().getRange();
      // The narrowed periphery is used as both enter and exit range for the entered cell.
      currentPeriphery = periphery.getRange();

      // first handle the current cells cost (most simple case)...
      crossingCount = countCrossings(entrance, costs, currentPeriphery, currentPeriphery, false);

      // ... now handle the corresponding previous partition cells
      // therefore search the first previous partition cell where the same edge
      // entered orthogonally ...
      boolean found = true;
      // From here the loop walks back along the chain of previous entrances and their edge cell
      // infos, stopping at the first null.
      EdgeCellInfo previousCosts = entrance.getPreviousEdgeCellInfo();
      CellEntrance previousEnterCosts = entrance.getPreviousEntrance();

      while (found && previousEnterCosts != null && previousCosts != null) {
        Interval prevEnter = previousPeriphery;
        Interval prevExit = currentPeriphery;

        // found stays true while earlier cells are straight. The first non-straight cell is still
        // processed, with both peripheries reset to its enter range, and then the loop ends.
        found = (byte) previousCosts.getType().value() == (byte) RoutingType.STRAIGHT.value();
        if (!found) {
          Interval enterRange = previousCosts.getEnterInterval().getRange();
          previousPeriphery = enterRange;
          currentPeriphery = enterRange;
        }

        // This is the crossing count the earlier cell had with the old periphery.
        int previousCrossingCount2 = countCrossings(previousEnterCosts, previousCosts, previousPeriphery, prevEnter, false);

        // and this cells cost
        int currentCrossingCount2 = countCrossings(previousEnterCosts, previousCosts, currentPeriphery, prevExit, false);

        // The old count of the earlier cell is swapped for its count under the new periphery.
        // Example: 2 crossings here, and an earlier cell with 3 before and 1 after, give 2 - 3 + 1
        // = 0.
        crossingCount = crossingCount - previousCrossingCount2 + currentCrossingCount2;

        // previousCosts is taken from the entrance before it steps back, so both move back one step together.
        previousCosts = previousEnterCosts.getPreviousEdgeCellInfo();
        previousEnterCosts = previousEnterCosts.getPreviousEntrance();
        if (guard != 0) break;
      }

      if (guard != 0) {
        previousPeriphery = enterCosts.getEnterInterval().getRange();
        currentPeriphery = enterCosts.getExitInterval().getRange();
        crossingCount = countCrossings(entrance, enterCosts, previousPeriphery, currentPeriphery, true);
      }
    } else {
      // In every other case the crossings are counted once for the cell's enter and exit ranges,
      // and pair records are saved for reuse.
      previousPeriphery = enterCosts.getEnterInterval().getRange();
      currentPeriphery = enterCosts.getExitInterval().getRange();
      crossingCount = countCrossings(entrance, enterCosts, previousPeriphery, currentPeriphery, true);
    }

    // The subtractions above can make the total negative; it is clamped, so -1 becomes 0.
    crossingCount = Math.max(crossingCount, 0);
    // Example: 3 crossings with a penalty of 2.0 give a cost of 6.0.
    double costs2 = crossingCount*crossingPenalty;
    traceValue("crossing cost", costs2, false);
    return costs2;
  }

  /**
   * Counts the crossings at the given entrance.
   * @param entrance the entrance where the crossings should be counted
   * @param segments the edge cell info of the current edge
   * @param enterPeriphery the periphery where the current edge enters this cell
   * @param exitPeriphery the periphery where the current edge could exit this cell
   * @param saveCrossingGroupPairs if true, the valid edge pair records are saved at the given edge cell info
   * @return the number of crossings on this cell
   */
  private int countCrossings(CellEntrance entrance, EdgeCellInfo segments, Interval enterPeriphery, Interval exitPeriphery, boolean saveCrossingGroupPairs) {
    int crossingCount = 0;
    PartitionCell cell = entrance.getCell();
    // These are the infos of the other edges recorded in the cell. If there are none, or the list
    // is null, the count is 0 and nothing is saved.
    YList otherEdgeRecords = cell.getRoutingData().getEdgeCellInfos();
    if (otherEdgeRecords != null && !otherEdgeRecords.isEmpty()) {
      ArrayList validGroupPairs = new ArrayList(otherEdgeRecords.size());
      // A segment group pair is counted only the first time it appears in this cell. Infos without
      // a pair are always counted, so shared crossings are not added twice.
      HashSet checkedGroupPairs = new HashSet();
      for (ListCell otherEdgeRecordCell = otherEdgeRecords.firstCell(); otherEdgeRecordCell != null;
            otherEdgeRecordCell = otherEdgeRecordCell.succ()) {
        EdgeCellInfo cellInfo2 = (EdgeCellInfo)otherEdgeRecordCell.getInfo();
        //can there be a crossing ...
        CrossingModel.EdgePairRecord pairRecord = findEdgePair(entrance, getContext().getCurrentEdge(), cellInfo2.getEdge());
        CrossingModel.CrossingResult crossingResult = cellInfo2.getCrossingModel().calculateCrossings(
                segments, pairRecord, enterPeriphery, exitPeriphery);
        SegmentGroupPair segmentPair = cellInfo2.getSegmentGroupPair();
        if (guard != 0) return crossingCount;
        //.. and has not been counted yet?
        if (segmentPair == null || checkedGroupPairs.add(segmentPair)) {
          crossingCount += crossingResult.getCrossingCount();
        }
        // Pair records returned by the crossing model are collected so they can be stored on the
        // segments below.
        if (crossingResult.hasEdgePairRecord()) {
          validGroupPairs.add(crossingResult.getEdgePairRecord());
        }
        if (guard != 0) break;
      }
      //provide the valid pairs for reuse in subsequent steps
      if (saveCrossingGroupPairs && !validGroupPairs.isEmpty()) {
        // The periphery-revision branch passes false, so its trial counts never overwrite the
        // records already stored.
        segments.edgePairRecords = validGroupPairs;
      }
    }
    return crossingCount;
  }

  /**
   * Returns the EdgePairRecord describing the given edge pair.
   * @return the EdgePairRecord describing the given edge pair;
   * the result may be null if the pair is not in the cache
   */
  private CrossingModel.EdgePairRecord findEdgePair(CellEntrance entrance, Edge e1, Edge e2) {
    ArrayList records = entrance.edgePairRecords;
    if (records != null && !records.isEmpty()) {
      for (int i = 0; i < records.size(); i++) {
        CrossingModel.EdgePairRecord pair = (CrossingModel.EdgePairRecord)records.get(i);
        // Edges are compared by identity, with the current edge first; a record for the reversed
        // order does not match.
        if (pair.getFirstEdge() == e1 && pair.getSecondEdge() == e2) return pair;
        if (guard != 0) return null;
      }
    }
    return null;
  }

  /**
   * Implementation of the {@link EntranceUpdateListener} interface.
   */
  @Override
  public void onEntranceUpdate(final CellEntrance entrance, PathSearchContext context, EntranceChange change) {
    // On any change other than removal, the entrance takes the pair record list from its previous
    // edge cell info. The list is shared, not copied, so later lookups by findEdgePair reuse what
    // countCrossings saved.
    if ((byte) change.value() != (byte) EntranceChange.REMOVED.value()) {
      if (entrance.getPreviousEntrance() != null && entrance.getPreviousEdgeCellInfo() != null) {
        entrance.edgePairRecords = entrance.getPreviousEdgeCellInfo().edgePairRecords;
      }
    }
  }

}
