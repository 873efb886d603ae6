package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A path search extension which adds penalties to path segments that run too near to
 * other parallel edges.
 */
class EdgeDistancePenaltyExtension extends PathSearchExtension {
    //settings
    private boolean shareCellCostData = true;
    
    //stored per-edge data
    private boolean minDistancePenaltyActive;
    private double edgeToEdgePenalty;
    private OrthogonalInterval[] borderIntervals;
    private ArrayList uTurnIntervals;
    private ArrayList intervalCache;
    
    //per-recursion data 
    private double[] straightCosts;
    private double[] borderCosts;
    private double[] intervalCosts;
    private double[] cellCosts;
    private boolean[] occupiedFlags;
    private int costIndex;
    private ArrayList occupiedIntervals;
    private int[] occupiedIndices;
    private double[] adjustedCosts;
    private double[] previousCosts;
    
    /**
     * Returns whether the extension shares its cost information between simultaneous
     * runs of the generic search algorithm. For more details see {@link #setShareCellCosts(boolean)}
     */
    public boolean isShareCellCosts() {
        return shareCellCostData;
    }
    
    /**
     * Specifies whether the extension shares its cost information between simultaneous
     * runs of the generic search algorithm. Entrances that follow a straight predecessor
     * take over the shared entrance of their predecessor, so that the collected interval
     * information for each cell is passed on instead of being computed again.
     */
    public void setShareCellCosts(final boolean shareCellCostData) {
        this.shareCellCostData = shareCellCostData;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initialize(final PathSearchConfiguration pathSearchConfig) {
        super.initialize(pathSearchConfig);
        straightCosts = new double[15];
        borderCosts = new double[1];
        intervalCosts = new double[15];
        cellCosts = new double[15];
        occupiedFlags = new boolean[15];
        borderIntervals = new OrthogonalInterval[1];
        uTurnIntervals = new ArrayList(15);
        occupiedIntervals = new ArrayList(15);
        occupiedIndices = new int[15];        
        adjustedCosts = new double[15];
        previousCosts = new double[15];
        intervalCache = new ArrayList(15);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initializeCurrentEdge(final PathSearchContext context) {
        super.initializeCurrentEdge(context);
        
        EdgeLayoutDescriptor current = context.getCurrentEdgeLayoutDescriptor();
        
        //store edge-to-edge distance penalty property in member var
        edgeToEdgePenalty =
                current.getPenaltySettings().getMinimumEdgeToEdgeDistancePenalty();
        
        //store whether min. distance should be observed or not
        final boolean hasGrid = getConfiguration().getEdgeRouter().getGrid() != null;
        // The penalty is only active when it has a positive weight and there is a distance to
        // keep, either an explicit minimum distance or a grid.
        minDistancePenaltyActive =
                edgeToEdgePenalty > 0
                && (current.getMinimumEdgeToEdgeDistance() > 0 || hasGrid);
    }
    
    /**
     * {@inheritDoc}
     * Clears the previously allocated data structures.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        straightCosts = null;
        borderCosts = null;
        intervalCosts = null;
        cellCosts = null;
        occupiedFlags = null;
        borderIntervals = null;
        uTurnIntervals = null;
        occupiedIntervals = null;
        occupiedIndices = null;
        adjustedCosts = null;
        previousCosts = null;
        intervalCache = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    void calculateIntervalCosts(
            final CellEntrance entrance,
            final PartitionCell cell,
            final OrthogonalInterval[] intervals,
            final EdgeCellInfo[] infos,
            final double[] costs,
            final double[] finischedCostsV) {
        
        //no penalties if minimum distances should not be observed
        //or there is no enter direction
        if (!minDistancePenaltyActive || entrance.getEnterDirection() == null) {
            recordIntervalsCost(
                    "min edge dist penalty",
                    0,
                    false);
            
            return;
        }
        
        //allocate new cost arrays if they are too small
        if (intervalCosts.length < intervals.length) {
            final int newLength = Math.max(intervalCosts.length + 10, intervals.length);
            intervalCosts = new double[newLength];
            cellCosts = new double[newLength];
            occupiedFlags = new boolean[newLength];
            straightCosts = new double[newLength];
            occupiedIntervals = new ArrayList(newLength);
            occupiedIndices = new int[newLength];        
            adjustedCosts = new double[newLength];
            previousCosts = new double[newLength];
            if (PathSearchExtension.controlFlag != 0) {
                Arrays.fill(occupiedFlags, false);
            }
        }
        else {
            //clear crossing information
            Arrays.fill(occupiedFlags, false);
        }
        
        //see setShareCellCosts for info on cost sharing
        List oldEntranceIntervalsCellMap = null;
        List newEntranceIntervalsCellMap = null;
        // The shared map holds the intervals gathered so far per cell, for both the previous cell
        // and the target cell; without sharing, both lists stay null and the flag-based check is
        // used.
        if (shareCellCostData && entrance.sharedEntrance != null) {
            oldEntranceIntervalsCellMap = (List)
                    entrance.sharedEntrance.cellIntervals.get(entrance.getCell());
            newEntranceIntervalsCellMap = (List)
                    entrance.sharedEntrance.cellIntervals.get(cell);
        }
        
        //store the cell of the entrance for frequent usage
        PartitionCell previousCell = entrance.getCell();
        
        //mark straight line bend intervals
        //store crossing costs for invidual target intervals
        //(only needed for straight/straight_bending lines)
        RoutingType si0Type = infos[0].getType();
        if (si0Type == RoutingType.STRAIGHT || si0Type == RoutingType.STRAIGHT_BENDING) {
            markOccupiedIntervals(entrance, cell, intervals, infos, occupiedFlags);
            computeCrossingCosts(entrance, intervals, infos, occupiedFlags, straightCosts);
        }
        
        // Pure bends never touch the far border, so the border cost is computed only for the other
        // types and borderCosts keeps its older value otherwise.
        if (si0Type != RoutingType.BENDING) {
            //compute border interval
            borderIntervals[0] =
                    borderIntervalOf(previousCell, intervals[0].isVertical());
            
            //set border penalties
            computeEdgeDistancePenalties(previousCell, borderIntervals, oldEntranceIntervalsCellMap, null, borderCosts);
        }
        
        if (si0Type == RoutingType.U_TURN) {
            //retrieve u turn intervals (all intervals from old cell, plus
            //enter interval)
            uTurnIntervals.clear();
            if (oldEntranceIntervalsCellMap != null) {
                uTurnIntervals.addAll(oldEntranceIntervalsCellMap);
            }
            uTurnIntervals.add(entrance.getEnterInterval());
            
            //replace
            oldEntranceIntervalsCellMap = uTurnIntervals;
        }
        
        //compute costs for intervals in old cell/target cell
        computeEdgeDistancePenalties(previousCell, intervals, oldEntranceIntervalsCellMap, occupiedFlags, intervalCosts);
        computeEdgeDistancePenalties(cell, intervals, newEntranceIntervalsCellMap, occupiedFlags, cellCosts);
       
        //reset the index which will be used to access the cost arrays
        costIndex = 0;
        
        super.calculateIntervalCosts(entrance, cell, intervals, infos, costs, finischedCostsV);
    }

    /**
     * Checks for each cell interval whether other edge segments are found in the area
     * of the interval. The results are stored in the boolean array.
     */
    private void markOccupiedIntervals(final CellEntrance prevEntrance,
                                       final PartitionCell cell,
                                       final OrthogonalInterval[] intervals,
                                       final EdgeCellInfo[] edgeCellInfos,
                                       final boolean[] occupied
                                       ) {
        int routingType, straightType;
        
        //get the segment information for the current edge
        final ClickInputState obstacles = getConfiguration().getClickInputState(
                getContext().getCurrentEdge());
        
        //first pass: check the straight intervals
        if (!prevEntrance.isInitial()
                && obstacles.getSegments(true).size() > 0) {
            // First pass: for straight intervals only, search the area between the previous cell
            // and the target for segments of other edges.
            for (int i = 0; i < intervals.length; ++i) {
                routingType = (byte) edgeCellInfos[i].getType().value();
                straightType = (byte) RoutingType.STRAIGHT.value();
                if (PathSearchExtension.controlFlag != 0) {
                    break;
                }
                if (routingType == straightType) {
                    final OrthogonalInterval interval = intervals[i];
                    final List obstructingSegments = obstacles.findSegments(
                            obstacles.createSearchArea(prevEntrance.getCell(), cell, interval, true));
                    occupied[i] = obstructingSegments.size() > 0;                        
                }
            }
        }
        
        //second pass: check all intervals
        if (obstacles.getSegments(false).size() <= 0) {
            //no obstacles in this cell
            return;
        }
        for (int i = 0; i < intervals.length; ++i) {
            final OrthogonalInterval interval = intervals[i];
            final List obstructingSegments = obstacles.findSegments(
                    obstacles.createSearchArea(prevEntrance.getCell(), cell, interval, false));
            // The second pass ORs in its result so marks from the straight pass are kept.
            occupied[i] = occupied[i] | (obstructingSegments.size() > 0);
            if (PathSearchExtension.controlFlag != 0) {
                break;
            }
        }
    }
    
    /**
     * Computes, for each cell interval as target interval, the crossing penalty costs. The results
     * are stored in the given array.
     * @param prevEntrance the previous cell entrance
     */
    private void computeCrossingCosts(
            final CellEntrance prevEntrance,
            final OrthogonalInterval[] intervals,
            final EdgeCellInfo[] infos,
            final boolean[] occupied,
            final double[] costs) {
        int routingType, straightType;
        
        //clear occupied interval storage
        occupiedIntervals.clear();
        
        //fill storage with zeros
        Arrays.fill(costs, 0.0);
        
        //find occupied intervals
        final double enterSize = prevEntrance.getEnterInterval().getSize();
        
        for (int i = 0; i < intervals.length; ++i) {
            routingType = (byte) infos[i].getType().value();
            straightType = (byte) RoutingType.STRAIGHT.value();
            if (PathSearchExtension.controlFlag != 0) {
                break;
            }
            if (routingType == straightType) {
                // A straight candidate narrower than the enter interval means the edge is
                // squeezed; only such candidates that are already occupied become crossing
                // candidates.
                if (enterSize > intervals[i].getSize()) {
                    if (occupied[i]) {
                        //we remember where the occupied intervals come from in occupiedIndices
                        occupiedIndices[occupiedIntervals.size()] = i;
                        occupiedIntervals.add(intervals[i]);
                    }
                }
            }
        }
        if (occupiedIntervals.isEmpty()) {
            //no occurring crossing cases
            return;
        }
        
        //convert the list of occupied intervals to an array and add the enter interval as last element.
        final int count = occupiedIntervals.size();
        final int length = count + 1;
        
        //clear adjustedCosts array
        Arrays.fill(adjustedCosts, 0.0);
        
        // The array is taken from a cache keyed by length and reused across calls, so its content
        // is only valid until the next call with the same length.
        final OrthogonalInterval[] crossingIntervals = getIntervalArray(length);
        {
            for (int i = 0; i < count; ++i) {
                crossingIntervals[i] = (OrthogonalInterval) occupiedIntervals.get(i);
                if (PathSearchExtension.controlFlag != 0) {
                    break;
                }
            }
            // The enter interval goes last, at index count, so previousCosts[count] below is the
            // penalty of the interval the edge actually used.
            crossingIntervals[count] = prevEntrance.getEnterInterval();
        }
        
        //compute crossing cost for each occupied interval
        CellEntrance currentEntrance = prevEntrance;
        EdgeCellInfo previousInfo = currentEntrance.getPreviousEdgeCellInfo();
        // Walks back along the edge's own path: each step re-rates the crossing intervals against
        // the cell entered earlier, replacing the penalty that the enter interval (last array
        // slot) got there with each candidate's own. The walk stops after the first non-STRAIGHT
        // step, since only a straight run carries the crossing back.
        while (previousInfo != null) {
            //reset costs
            Arrays.fill(previousCosts, 0.0);
            
            //compute costs for the opposite interval
            computeEdgeDistancePenalties(previousInfo.getCell(), crossingIntervals, currentEntrance.enterIntervals, null, previousCosts);
            //get costs for the opposite interval
            final double oldOppPenalty = previousCosts[count];
            
            {
                for (int k = 0; k < length; ++k) {
                    //subtract old penalty, add new penalty for respective interval
                    adjustedCosts[k] -= oldOppPenalty;
                    adjustedCosts[k] += previousCosts[k];
                    if (PathSearchExtension.controlFlag != 0) {
                        break;
                    }
                }
            }
           
            //follow edge and loop
            if ((byte) previousInfo.getType().value() != (byte) RoutingType.STRAIGHT.value()) {
                break;
            }
            
            currentEntrance = currentEntrance.getPreviousEntrance();
            previousInfo = currentEntrance.getPreviousEdgeCellInfo();
        }
        
        //store costs for each occupied interval
        for (int i = 0; i < count; ++i) {
            // adjustedCosts is indexed by position in occupiedIntervals, so occupiedIndices maps
            // each entry back to its slot in the cell's interval array; slots not listed keep the
            // zero filled in above.
            costs[occupiedIndices[i]] = adjustedCosts[i];
            if (PathSearchExtension.controlFlag != 0) {
                break;
            }                
        }
    }

    @Override
    protected double calculateCosts(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval, EdgeCellInfo info, double maxCost) {
        //get cost array index
        final int index = costIndex++;
        
        // The cost in the target cell applies to every routing type, so it is checked against
        // maxCost first to skip the remaining lookups.
        double cost = cellCosts[index];
        if (cost > maxCost) {
            //return early if the cost already exceeds the given limit
            recordCost(
                    "min edge dist penalty",
                    cost,
                    false);
            return cost;
        }
        switch (info.getType()) {
            case U_TURN:
            case STRAIGHT_BENDING:
                //standard cost plus border cost
                cost = cost + intervalCosts[index] + borderCosts[0];
                if (PathSearchExtension.controlFlag != 0) {
                    break;
                }
                recordCost(
                        "min edge dist penalty",
                        cost,
                        false);
                return cost;
            case BENDING:
                break;
            case STRAIGHT:
                //get crossing cost
                cost += straightCosts[index];
                recordCost(
                        "min edge dist penalty",
                        cost,
                        false);
                return cost;
            default:
                recordCost(
                        "min edge dist penalty",
                        cost,
                        false);
                return cost;
        }
        
        //standard cost
        cost += intervalCosts[index];
        if (PathSearchExtension.controlFlag == 0) {
            recordCost(
                    "min edge dist penalty",
                    cost,
                    false);
            return cost;
        }
        cost += straightCosts[index];
        recordCost(
                "min edge dist penalty",
                cost,
                false);
        return cost;
    }

    /**
     * Fills the given array with penalty costs according to the distances between the given
     * intervals and the collected edge information.
     *
     * @param cell
     * @param intervals The rectangular intervals of edge segments.
     * @param entryIntervals The source intervals starting at this cell for which the penalties should be computed.
     * @param occupied A boolean array, each 'true' entry specifies an ingoing crossing interval for a target interval with the same index.
     * @param costs The costs array to be filled with penalty costs according to the distances.
     */
    protected void computeEdgeDistancePenalties(final PartitionCell cell,
                                           final OrthogonalInterval[] intervals,
                                           final List<Object> entryIntervals,
                                           final boolean[] occupied,
                                           final double[] costs) {
        
        //Retrieve the tracker which contains information about the obstacles in the cell.
        final CellBoundsTracker boundsTracker =
                cell.getBoundsTracker();
        
        // Intervals already recorded for this cell take precedence; only when none exist are the
        // occupied flags used to decide which intervals are blocked.
        final boolean[] blockedEntries =
            ((entryIntervals != null) && (!entryIntervals.isEmpty()))
            ? boundsTracker.findBlockedByEntries(intervals, entryIntervals)
            : boundsTracker.findBlockedByFlags(intervals, occupied);

        int i = 0;
        while (i < intervals.length) {
            //entry or any other obstacle might block an interval.
            costs[i] = blockedEntries[i] ? 0 : edgeToEdgePenalty;
            ++i;
            if (PathSearchExtension.controlFlag != 0) {
                break;
            }                
        }
    }
    
    @Override
    protected double calculateHeuristicCosts(CellEntrance entrance) {
        //special treatment for parallel cheap straight edges
        if (minDistancePenaltyActive
                && shareCellCostData
        && entrance.getPreviousEdgeCellInfo() != null) {
            final int previousType = (byte) entrance.getPreviousEdgeCellInfo().getType().value();
            // A straight step continues in the same shared entrance as its predecessor, so the
            // cell map is reused without copying and only its enter intervals are gathered.
            if (previousType == (byte) RoutingType.STRAIGHT.value()
                    || previousType == (byte) RoutingType.STRAIGHT_BENDING.value()) {
                //get shared cell map etc.
                entrance.sharedEntrance = entrance.getPreviousEntrance().sharedEntrance;
                entrance.enterIntervals = collectEnterIntervals(entrance.getPreviousEdgeCellInfo(), entrance.sharedEntrance);
                if (PathSearchExtension.controlFlag == 0) {
                    return 0.0d; //heuristic costs 0
                }
            }

            //store the shared cell map that was used at the previous step
            final CellEntrance prevSharedEntrance = entrance.getPreviousEntrance().sharedEntrance;
                
            //check if there is a previous shared cell map
            if ((prevSharedEntrance != null)) {
                //copy the map
                entrance.cellIntervals = new HashMap(prevSharedEntrance.cellIntervals);
            }
            else {
                //create new map
                entrance.cellIntervals = new HashMap();
            }
        
            //store and add current entrance as future shared entrance,
            //also add all segment intervals between previous entrance of this
            //edge and the previous shared entrance (if the two are not equal,
            //we are stepping over a non-shared cell)
            entrance.sharedEntrance = entrance;
            CellEntrance previousEntrance = entrance.getPreviousEntrance();
            // Cells passed since the last shared entrance are not in the copied map yet, so their
            // enter intervals are added here while walking back to it; an entrance with no
            // previous info ends the walk.
            while (previousEntrance != prevSharedEntrance) {
                final EdgeCellInfo previousInfo = previousEntrance.getPreviousEdgeCellInfo();
                if (PathSearchExtension.controlFlag != 0) {
                    return 0.0;
                }                
                if (previousInfo == null) {
                    break;
                }
                entrance.cellIntervals.put(
                        previousEntrance.getPreviousEdgeCellInfo().getCell(),
                        previousEntrance.enterIntervals);
                previousEntrance = previousEntrance.getPreviousEntrance();
            }
        
            //compute other cell intervals at this entrance (there might be
            //more entrance intervals than just the one for the previous cell
            //if we are stepping over a non-shared cell)
            entrance.enterIntervals = collectEnterIntervals(entrance.getPreviousEdgeCellInfo(), prevSharedEntrance);
        
            //store entrance intervals for the cell for which we have just
            //computed them
            entrance.cellIntervals.put(entrance.getPreviousEdgeCellInfo().getCell(), entrance.enterIntervals);

            return 0.0;//heuristic costs are 0
        }
        return 0.0;//heuristic costs are 0
    }

    private ArrayList collectEnterIntervals(final EdgeCellInfo previousEdgeCellInfo, final CellEntrance prevSharedEntrance) {
        //compute common list for all intervals involved here
        final byte edgeCellType = (byte) previousEdgeCellInfo.getType().value();
        ArrayList previousEntranceIntervals = null;
        if (prevSharedEntrance != null) {
            previousEntranceIntervals = (ArrayList) prevSharedEntrance.cellIntervals
                    .get(previousEdgeCellInfo.getCell());
        }
        final int oldCount = previousEntranceIntervals != null
                ? previousEntranceIntervals.size() : 0;
        // One new interval for a straight pass (just the enter interval); up to three for the
        // other types: enter, exit and, except for bends, the border.
        final int newCount = (edgeCellType == (byte) RoutingType.STRAIGHT.value())
                                    ? 1
                                    : 3;
                
        //create new list that contains previous shared entrance intervals (if they exist)
        final ArrayList collectedEntranceIntervals = new ArrayList(oldCount + newCount);
        
        {
            if (previousEntranceIntervals != null) {
                int i = 0;
                while (i < previousEntranceIntervals.size()) {
                    {
                        collectedEntranceIntervals.add(previousEntranceIntervals.get(i));
                    }
                    ++i;
                    if (PathSearchExtension.controlFlag != 0) {
                        break;
                    }                
                }
            }                
            collectedEntranceIntervals.add(previousEdgeCellInfo.getEnterInterval());
        }
        if (edgeCellType == (byte) RoutingType.STRAIGHT.value()) {
            //we just entered the cell
            return collectedEntranceIntervals;
        }
        
        //add exit interval
        collectedEntranceIntervals.add(previousEdgeCellInfo.getExitInterval());
        if (edgeCellType == (byte) RoutingType.BENDING.value()) {
            //ignore border interval
            return collectedEntranceIntervals;
        }
        
        // The border is picked by the orientation of the enter interval, the same rule
        // calculateIntervalCosts applies.
        collectedEntranceIntervals.add(borderIntervalOf(
                previousEdgeCellInfo.getCell(),
                previousEdgeCellInfo.getEnterInterval().isVertical()));
        return collectedEntranceIntervals;
    }
    
    /**
     * {@inheritDoc}
     * Removes the references to other entrances to avoid excess memory usage.
     */
    @Override
    protected void finalizeEdges(PathSearchContext context) {
        //we clear the shared cell map to avoid memory leaks
        
        //find the entrances of the paths of the
        //edges and clear their data
        final IEdgeCursor edges = context.getEdges();
        // Entrances keep links to shared entrances and interval maps of earlier steps; clearing
        // them on each finalized path lets that chain be freed.
        for (; edges.ok(); edges.next()) {
            final Path currentPath = context.getPathSearch().
                    getFinalizedPath(edges.edge());
            
            if (currentPath != null) {
                final List pathSegments = currentPath.getEntrances();
                
                for (int i = 0; i < pathSegments.size(); ++i) {
                    final CellEntrance segment = (CellEntrance)pathSegments.get(i);
                    
                    //release shared cell map
                    segment.cellIntervals = null;
                    
                    //clear entrance intervals
                    segment.enterIntervals = null;
                
                    //release shared entrance
                    segment.sharedEntrance = null;
                    
                    if (PathSearchExtension.controlFlag != 0) {
                        break;
                    }                
                }
            }                
            if (PathSearchExtension.controlFlag != 0) {
                break;
            }                
        }
    }

    /**
     * Constructs an orthogonal interval between start and endpoint of the corresponding border
     * for the specified enter direction and cell.
     * @param vertical whether the north border (vertical) or the west border is used
     */
    private OrthogonalInterval borderIntervalOf(final PartitionCell cell,
            final boolean vertical) {
        return cell.createBorderInterval(
                vertical
                      ? PartitionCell.PartitionCellBorder.NORTH
                      : PartitionCell.PartitionCellBorder.WEST);
    }

    /**
     * Returns a cached array with the specified number of entries.
     */
    private OrthogonalInterval[] getIntervalArray(int length) {
        int size = intervalCache.size();
        // The list is padded with nulls up to index length so that get and set at that index are
        // valid.
        while (size <= length) {
            intervalCache.add(null);
            ++size;
            if (PathSearchExtension.controlFlag != 0) {
                break;
            }                
        }
        OrthogonalInterval[] result = (OrthogonalInterval[]) intervalCache.get(length);
        if (result == null) {
            result = new OrthogonalInterval[length];
            intervalCache.set(length, result);
        }
        return result;
    }
    
    /**
     * Comparator for double/int-pairs. The primary field is the double which is used to order the
     * pairs (close new eps-equality). The secondary field is the integer which is ordered in
     * descending order. This Comparator reverses the ordering of points with eps-equal coordinates
     * for maximum tie breaking.
     */
    private static final class PenaltyComparator implements Comparator {
        public PenaltyComparator() {
        }

        @Override
        public final int compare(Object first, Object second) {
            int result = 0;
            final CoordinateIndexPair firstPair = (CoordinateIndexPair) first;
            final CoordinateIndexPair secondPair = (CoordinateIndexPair) second;
            // Positions closer than 1.0E-06 count as equal; then the larger index sorts first,
            // e.g. (2.0, 3) comes before (2.0000001, 1).
            if (Math.abs(firstPair.position - secondPair.position) < 1.0E-06) {
                result = Comparators.compare(secondPair.index, firstPair.index);
            }
            else {
                result = Comparators.compare(firstPair.position, secondPair.position);
            }
            return result;
        }
    }
    
    /**
     * Helper class for sorting positions with additional index.
     */
    private static class CoordinateIndexPair {
        //the coordinate
        public double position;
        
        //the respective index of that coordinate
        public int index;
        
        /**
         * Creates a new CoordinateIndexPair.
         */
        public CoordinateIndexPair(double position, int index) {
            this.position = position;
            this.index = index;
        }
    }
}
