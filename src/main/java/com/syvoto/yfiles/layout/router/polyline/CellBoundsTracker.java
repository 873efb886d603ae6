package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the segments registered at a partition cell and the resulting bounds. These bounds can then be used
 * by path search algorithms to check for routes intersecting the cell.
 */
class CellBoundsTracker {
  private final PartitionCell cell;
  private final Grid grid;
  private YList edgeInfos;
  private YList verticalSegments;
  private YList horizontalSegments;
  private double margin;
  private List<Object> verticalIntervals;
  private List<Object> horizontalIntervals;

  private static final int LEFT = 0;
  private static final int TOP = 1;
  private static final int RIGHT = 2;
  private static final int BOTTOM = 3;

  // LEFT, TOP, RIGHT, BOTTOM
  private double[] extremes;
  // LEFT, TOP, RIGHT, BOTTOM
  private double[] bounds;
  private boolean[] dirty;
  // LEFT, TOP, RIGHT, BOTTOM neighbor cells
  private ArrayList[] neighborCells;

  /**
   * Creates a new instance of CellBoundsTracker for the given partition cell. If a grid is given, the
   * margin is rounded up to a multiple of the grid spacing.
   */
  CellBoundsTracker(PartitionCell cell, double margin, Grid grid) {
    this.cell = cell;
    this.grid = grid;
    // Rounds the margin up to whole grid steps, e.g. spacing 10 and margin 15 give 20, so margins
    // stay on grid lines.
    this.margin = grid != null ? (grid.getSpacing() * Math.ceil(margin / grid.getSpacing())) : margin;

    // Starts each extreme at its least restrictive value: min sides at the lowest double and max
    // sides at the highest. The first non-forced setBound on any side therefore always counts as a
    // change.
    extremes = new double[]{
        -1.7976931348623157e+308,
        -1.7976931348623157e+308,
        Double.MAX_VALUE,
        Double.MAX_VALUE
    };

    // LEFT, TOP, RIGHT, BOTTOM
    bounds = new double[]{cell.getMinX(), cell.getMinY(), cell.getMaxX(), cell.getMaxY()};
    // No side starts dirty, so bounds stay at the cell's own edges until a neighbor marks a side.
    dirty = new boolean[4]; // false, false, false, false
  }

  final YList getVerticalSegments() {
    if (verticalSegments == null) {
      verticalSegments = new YList();
    }
    return verticalSegments;
  }

  final YList getHorizontalSegments() {
    if (horizontalSegments == null) {
      horizontalSegments = new YList();
    }
    return horizontalSegments;
  }

  private static int oppositeSide(int side) {
    // Maps LEFT(0) to RIGHT(2) and TOP(1) to BOTTOM(3). This relies on the order of the side
    // constants.
    return ((side + 2) % 4);
  }

  private static boolean isMinSide(int side) {
    // LEFT and TOP are the min sides only because their constants are 0 and 1.
    return (side <= TOP);
  }

  private static boolean isHorizontalSide(int side) {
    return (side == TOP || side == BOTTOM);
  }

  private ArrayList[] getNeighborCells() {
    if (neighborCells != null) {
      return neighborCells;
    }

    // Built once on first use; later calls return the cached arrays.
    neighborCells = new ArrayList[4];

    // determine bounding box of partition neighbors
    YRectangle areaOfInterest = new YRectangle(
        cell.getMinX() - margin,
        cell.getMinY() - margin,
        cell.getWidth() + 2.0 * margin,
        cell.getHeight() + 2.0 * margin
    );

    Collection nearCells = cell.getPartition().getCells(areaOfInterest);

    // Determine neighbor cells for each of the 4 sides (LEFT, TOP, RIGHT, BOTTOM)
    for (Iterator e = nearCells.iterator(); e.hasNext();) {
      PartitionCell otherCell = (PartitionCell) e.next();
      if (cell == otherCell) {
        continue;
      }

      // LEFT, TOP, RIGHT, BOTTOM
      if (cell.getMinX() >= otherCell.getMaxX()) {
        addNeighbor(otherCell, LEFT);
      }
      if (cell.getMaxX() <= otherCell.getMinX()) {
        addNeighbor(otherCell, RIGHT);
      }
      if (cell.getMinY() >= otherCell.getMaxY()) {
        addNeighbor(otherCell, TOP);
      }
      if (cell.getMaxY() <= otherCell.getMinY()) {
        addNeighbor(otherCell, BOTTOM);
      }
    }

    return neighborCells;
  }

  private void addNeighbor(PartitionCell neighbor, int side) {
    ArrayList neighborArr = neighborCells[side];
    if (neighborArr == null) {
      neighborArr = new ArrayList(3);
      neighborCells[side] = neighborArr;
    }
    neighborArr.add(neighbor);
  }

  private double sideCoordinate(PartitionCell otherCell, int side) {
    switch (side) {
      case LEFT:
        return otherCell.getMinX();
      case TOP:
        return otherCell.getMinY();
      case RIGHT:
        return otherCell.getMaxX();
    }
    return otherCell.getMaxY();
  }


  /**
   * @return YList<EdgeCellInfo>
   */
  public YList getEdgeInfos() {
    return edgeInfos;
  }

  YList getEdgeCellInfos() {
    return edgeInfos;
  }

  /**
   * Same as {@link #checkIntervalsAgainst(OrthogonalInterval[], List)}.
   */
  boolean[] findBlockedByEntries(OrthogonalInterval[] states, List<Object> toCheck) {
    return checkIntervalsAgainst(states, toCheck);
  }

  /**
   * Same as {@link #checkIntervals(OrthogonalInterval[], boolean[])}.
   */
  boolean[] findBlockedByFlags(OrthogonalInterval[] states, boolean[] fromSketch) {
    return checkIntervals(states, fromSketch);
  }

  /*
   * Checks for each of the given horizontal/vertical intervals if it does not intersect a registered segment.
   */
  public boolean[] checkIntervals(OrthogonalInterval[] states, boolean[] fromSketch) {
    boolean[] canUse = new boolean[states.length];
    // The states must not be empty, and all of them are taken to have the orientation of the first
    // one.
    boolean intervalsHorizontal = (!states[0].isVertical());
    // Bounds are refreshed first, because a changed bound drops the cached merged list and forces
    // it to be rebuilt below.
    invalidateLists(intervalsHorizontal);

    // Merge the registered segments into the set of blocked intervals
    if (intervalsHorizontal) {
      // intervals are horizontal
      if (verticalIntervals == null) {
        // The merged list is rebuilt only when it is null. It is cleared by invalidateLists and by
        // registering or unregistering segments.
        addInterval(new Interval(bounds[LEFT], bounds[RIGHT]), true);
      }
    } else {
      if (horizontalIntervals == null) {
        addInterval(new Interval(bounds[TOP], bounds[BOTTOM]), false);
      }
    }

    for (int i = 0; i < states.length; i++) {
      List segments = intervalsHorizontal ? verticalIntervals : horizontalIntervals;
      boolean rsp = fromSketch != null && fromSketch[i];
      canUse[i] = isIntervalFree(states[i], segments, rsp);
    }
    return canUse;
  }

  /*
   * Checks for each of the given intervals if it does not intersect the registered segments together with
   * those intervals of toCheck that have the same orientation as the given intervals.
   */
  public boolean[] checkIntervalsAgainst(OrthogonalInterval[] states, List<Object> toCheck) {
    // Note that the flag is true when the states are vertical.
    boolean intervalsHorizontal = states[0].isVertical();

    // Merge the registered segments and the additional intervals into one list
    YList segments;
    if (intervalsHorizontal) {
      // intervals are vertical
      segments = verticalSegments;
    } else {
      // intervals are horizontal
      segments = horizontalSegments;
    }

    if (segments != null) {
      // Works on a copy so that the intervals of toCheck never enter the registered segment list.
      segments = new YList(segments);
    } else {
      segments = new YList();
    }

    for (Iterator i = toCheck.iterator(); i.hasNext();) {
      OrthogonalInterval opposite = (OrthogonalInterval) i.next();
      boolean vertical = opposite.isVertical();
      if (vertical == intervalsHorizontal) {
        insertSorted(new SegmentSlot(opposite, grid), segments);
      }
    }
    invalidateLists(!intervalsHorizontal);
      
    Interval range = intervalsHorizontal ? new Interval(bounds[TOP], bounds[BOTTOM])
        : new Interval(bounds[LEFT], bounds[RIGHT]);

    List sorted = mergeIntervals(range, segments, !intervalsHorizontal);

    boolean[] canUse = new boolean[states.length];

    for (int i = 0; i < states.length; i++) {
      canUse[i] = isIntervalFree(states[i], sorted, false);
    }
    return canUse;
  }

  /*
   * Checks for a single interval, clipped to the bounds of the cell, if it does not intersect one of the
   * given blocked intervals.
   * @param interval the interval that is to be checked
   * @param segments the ordered blocked intervals
   * @param fromSketch is true if the interval must not be snapped to the grid
   * @return true if the interval is free
   */
  private boolean isIntervalFree(OrthogonalInterval interval, List<Object> segments,
      boolean fromSketch) {
    boolean horizontal = !interval.isVertical();

    Interval range = interval.getRange();

    // Intervals that come from a sketch keep their exact range.
    if (grid != null && !fromSketch) {
      range = grid.getGridRange(range, horizontal);
      // snap the given interval to the grid
    }

    // the range is null if it can't be snapped to the grid, then we need to reject the interval.
    if (range == null) {
      return false;
    }

    // clip the range to the bounds of the cell
    double margin1 = Math.max(range.getMin(), (horizontal ? bounds[LEFT] : bounds[TOP]));
    double margin2 = Math.min(range.getMax(), (horizontal ? bounds[RIGHT] : bounds[BOTTOM]));
    if (margin1 > margin2) {
      // the clipped range is empty
      return false;
    }

    // The blocked intervals are ordered ascending. The first one ending after the clipped start
    // decides the result, and no later interval is looked at.
    for (Iterator i = segments.iterator(); i.hasNext();) {
      Interval pivot0 = (Interval) i.next();
      if (pivot0.getMax() > margin1) {
        if (pivot0.getMin() < margin1 && pivot0.getMax() > margin2) {
          return false;
        } else {
          return true;
        }
      }
    }
    return true;
  }


  private void invalidateLists(boolean horizontal) {
    /* update the bounds of the given orientation and drop the
     * merged intervals of that orientation if a bound changed */
    // LEFT, TOP, RIGHT, BOTTOM
    if (horizontal &&
        (updateBound(LEFT) | updateBound(RIGHT))) {
      verticalIntervals = null;
    }
    if (!horizontal &&
        (updateBound(TOP) | updateBound(BOTTOM))) {
      horizontalIntervals = null;
    }
  }

  /**
   * Updates the bounds of this cell for the given side from the extremes of the neighbor cells on that side.
   * Returns true if the bound changed.
   */
  private boolean updateBound(int side) {
    // Only sides that a neighbor marked dirty are recomputed.
    if (!dirty[side]) {
      return false; // nothing to do
    }

    double bound = sideCoordinate(cell, side);

    // Set bound to nearest extreme
    ArrayList neighbors = getNeighborCells()[side];
    if (neighbors != null) {
      for (int i = 0; i < neighbors.size(); i++) {
        PartitionCell neighbor = (PartitionCell) neighbors.get(i);
        double bound2 = neighbor.getCellBoundsTracker().extremes[side];
        if (isMinSide(side)) {
          bound = Math.max(bound, bound2);
        } else {
          bound = Math.min(bound, bound2);
        }
      }
    }

    // If there's a change, store it and report it
    if (bounds[side] != bound) {
      bounds[side] = bound;
      dirty[side] = false;
      return true;
    }
    return false;
  }


  /**
   * Registers the segments of the given edge at this partition cell.
   */
  public void addEdgeInfo(EdgeCellInfo info) {
    EdgeRegistration rsp = new EdgeRegistration(this, info);
    rsp.register();
    storeEdgeInfo(rsp, info.getEdge());
  }

  private static void storeEdgeInfo(EdgeRegistration rsp, Edge edge) {
    // The map holds a list of registrations per edge. The list is created with capacity 5 when an
    // edge is first seen.
    IEdgeMap edgeMap = (IEdgeMap) edge.getGraph().getDataProvider(EdgeRouter.CELL_REGISTRATIONS_DPKEY);
    ArrayList edgeInfoList = (ArrayList) edgeMap.get(edge);
    if (edgeInfoList == null) {
      edgeInfoList = new ArrayList(5);
      edgeMap.set(edge, edgeInfoList);
    }
    edgeInfoList.add(rsp);
  }

  /**
   * Inserts a segment into a given list that is sorted by the maximum and then by the minimum of the ranges.
   *
   * @param slot SegmentSlot from which the location will be inserted in the sorted set
   * @return The ListCell describing the inserted segment
   */
  final ListCell insertSorted(SegmentSlot slot, YList segments) {
    // The order is ascending by max, then by min. A range equal to an existing one goes after it.
    // Example: for [2,5],[1,6], inserting [3,5] gives [2,5],[3,5],[1,6].
    Interval range = slot.range;
    double insert0 = range.getMin();
    double insert1 = range.getMax();

    ListCell cell = segments.firstCell();
    Interval pivot = cell != null
        ? ((SegmentSlot) cell.getInfo()).range : null;

    while (pivot != null) {
      if (pivot.getMax() < insert1) {
        // the new segment belongs behind pivot
        cell = cell.succ();
        pivot = cell != null ? ((SegmentSlot) cell.getInfo()).range : null;
      } else if (pivot.getMax() == insert1) {
        if (pivot.getMin() <= insert0) {
          // the new segment belongs behind pivot
          cell = cell.succ();
          pivot = cell != null ? ((SegmentSlot) cell.getInfo()).range : null;
        } else {
          // same max, but pivot starts later
          if (cell != null) {
            return segments.insertBefore(slot, cell);
          } else {
            return segments.addLast(slot);
          }
        }
      } else {
        //pivot max > insert max
        if (cell != null) {
          return segments.insertBefore(slot, cell);
        } else {
          return segments.addLast(slot);
        }
      }
    }
    // the new segment belongs at the end
    return segments.addLast(slot);
  }

  /**
   * Computes the minimum or maximum coordinate of the registered segments that belong to the given side.
   */
  final double computeBound(int side) {
    boolean horizontal = isHorizontalSide(side);
    boolean min = isMinSide(side);
    // With no segments the result is the opposite extreme, e.g. Double.MAX_VALUE for a min side.
    double result = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
    YList segments = horizontal ? verticalSegments : horizontalSegments;
    if (segments != null) {
      for (Iterator i = segments.iterator(); i.hasNext(); ) {
        SegmentSlot segment = (SegmentSlot) i.next();
        if (min) {
          result = Math.min(result, segment.range.getMin());
        } else {
          result = Math.max(result, segment.range.getMax());
        }
      }
    }
    return result;
  }

  final void setBound(int side, double bound, boolean force) {
    double currentExtreme = extremes[side];
    // A forced call accepts any different value, so the extreme can shrink after a removal.
    // Otherwise the extreme only grows: upward on min sides and downward on max sides.
    boolean changed =
        force ? bound != currentExtreme
            : (isMinSide(side) ? bound > currentExtreme : bound < currentExtreme);
    if (changed) {
      extremes[side] = bound;
      // the neighbors only need an update if the old or new extreme reaches beyond the opposite side
      double constant = sideCoordinate(cell, oppositeSide(side));
      int sign = isMinSide(side) ? 1 : -1;
      if (sign * constant < sign * currentExtreme ||
          sign * constant < sign * bound) {
        markNeighborsDirty(side);
      }
    }
  }

  private void markNeighborsDirty(int side) {
    // An extreme reaching past the opposite side affects the cells beyond it. Those cells
    // recompute the same side of their own bounds.
    ArrayList neighbors = getNeighborCells()[oppositeSide(side)];
    if (neighbors != null) {
      for (int i = 0; i < neighbors.size(); i++) {
        PartitionCell neighbor = (PartitionCell) neighbors.get(i);
        neighbor.getCellBoundsTracker().dirty[side] = true;
      }
    }
  }

  /**
   * Computes the blocked intervals within the given range and stores them for the given orientation.
   */
  private void addInterval(Interval interval, boolean horizontal) {
    List intervals = mergeIntervals(interval,
        horizontal ? horizontalSegments : verticalSegments,
        horizontal);
    if (horizontal) {
      verticalIntervals = intervals;
    } else {
      horizontalIntervals = intervals;
    }
  }

  /*
   * Creates an ordered list of pairwise disjoint blocked intervals for those segments whose available room
   * is smaller than two times margin.
   * Invariant pairwise disjoint means that the intervals may have the same end points (interval = [s,t] and [t,u]
   * are pairwise disjoint but not [s,t] and [t-1,u]).
   */
  private List<Object> mergeIntervals(Interval range, List<Object> segments, boolean horizontal) {
    if (segments == null || segments.isEmpty()) {
      // Without segments the shared empty list is returned, and callers must not modify it.
      return Collections.EMPTY_LIST;
    }

    YList result = new YList();

    Interval snappedRange = grid != null ? grid.getGridRange(range, horizontal) : range;
    if (snappedRange == null) {
      // A range that cannot be snapped is blocked completely, widened by the margin on both ends.
      result.add(new Interval(range.getMin() - margin, range.getMax() + margin));
      return result;
    }

    adjustIntervals(segments, snappedRange, horizontal);

    // merge segments
    for (Iterator i = segments.iterator(); i.hasNext(); ) {
      SegmentSlot next = (SegmentSlot) i.next();
      // Only slots narrower than twice the margin are blocked. The blocked span is [end-margin,
      // start+margin]. Example: margin 10, start 20 and end 25 give [15,30].
      if (next.end - next.start < 2.0 * margin) {
        // the segment cannot keep the margin on both sides
        double lower = next.end - margin;
        double upper = next.start + margin;

        ListCell sc0 = null;
        ListCell s0 = result.firstCell();

        while (s0 != null) {
          Interval s = (Interval) s0.getInfo();
          // The result stays ordered and disjoint. Intervals that only touch at an end point stay
          // separate, because the tests use >= and <=.
          if (s.getMin() >= upper) {
            sc0 = s0;
            break;
          }

          if (s.getMax() <= lower) {
            s0 = s0.succ();
            continue;
          }

          // merge overlapping interval
          lower = Math.min(lower, s.getMin());
          upper = Math.max(upper, s.getMax());

          // Every overlapping interval is absorbed into the new one and removed from the list.
          ListCell sc1 = s0;
          s0 = s0.succ();
          result.removeCell(sc1);
        }

        Interval newValue = new Interval(lower, upper);
        if (sc0 != null) {
          result.insertBefore(newValue, sc0);
        } else {
          result.addLast(newValue);
        }
      }
    }
    return result;
  }

  /**
   * Assigns to each segment a start and an end coordinate within the given range such that consecutive
   * segments keep the margin, rounded to the grid.
   */
  private void adjustIntervals(List<Object> segments, Interval snappedRange, boolean horizontal) {
    // assign start coordinates in order of increasing minimum coordinates
    YList queue = new YList(segments);
    double currentVal = snappedRange.getMin();

    // First pass: starts are assigned greedily from the range minimum upward. The queue is
    // refilled afterwards for the second pass over the ends.
    while (true) {
      if (queue.isEmpty()) {
        queue = new YList(segments);
        break;
      }
      SegmentSlot next = removeMinFrom(queue, currentVal);
      currentVal = Math.max(currentVal, next.range.getMin());
      next.start = currentVal;
      // Example: margin 10, spacing 10 and origin 0. A start of 12 makes the next candidate 22,
      // which is rounded up to 30.
      currentVal = roundUpToGrid(currentVal + margin, horizontal);
    }

    // Analogously, For ending coordinates
    currentVal = snappedRange.getMax();
    while (!queue.isEmpty()) {
      SegmentSlot next = removeMaxFrom(queue, currentVal);
      currentVal = Math.min(currentVal, next.range.getMax());
      next.end = currentVal;
      // Mirrors the first pass, going downward from the range maximum and rounding down.
      currentVal = roundDownToGrid(currentVal - margin, horizontal);
    }
  }

  /**
   * Removes from queue a segment with minimal min coordinate, stopping at the first one found whose min
   * coordinate is not larger than bound.
   */
  private SegmentSlot removeMinFrom(YList queue, double bound) {
    // Picks in list order. It returns the first running minimum that is at or below bound, which
    // need not be the overall smallest. An empty queue is never passed.
    ListCell resultCell = null;
    double currentVal = Double.MAX_VALUE;
    ListCell nextCell = queue.firstCell();
    while (nextCell != null) {
      SegmentSlot next = (SegmentSlot) nextCell.getInfo();
      Interval r = next.range;
      if (r.getMin() < currentVal) {
        resultCell = nextCell;
        currentVal = next.range.getMin();
        if (currentVal <= bound) {
          break;
        }
      }
      nextCell = nextCell.succ();
    }

    return (SegmentSlot) queue.removeCell(resultCell);
  }

  /**
   * Mirror of removeMinFrom. It scans from the tail and stops at the first running maximum that is
   * at or above bound.
   */
  private SegmentSlot removeMaxFrom(YList queue, double bound) {
    ListCell resultCell = null;
    double currentVal = -Double.MAX_VALUE;
    ListCell nextCell = queue.lastCell();
    while (nextCell != null) {
      SegmentSlot next = (SegmentSlot) nextCell.getInfo();
      Interval r = next.range;
      if (r.getMax() > currentVal) {
        resultCell = nextCell;
        currentVal = next.range.getMax();
        if (currentVal >= bound) {
          break;
        }
      }
      nextCell = nextCell.pred();
    }
    return (SegmentSlot) queue.removeCell(resultCell);
  }


  private double roundUpToGrid(double value, boolean horizontal) {
    if (grid != null) {
      double min = horizontal ? grid.getOriginX() : grid.getOriginY();
      // Example: origin 5, spacing 10 and value 17 give 5 + ceil(1.2) * 10 = 25.
      return min + Math.ceil((value - min) / grid.getSpacing()) * grid.getSpacing();
    }
    return value;
  }

  private double roundDownToGrid(double value, boolean horizontal) {
    if (grid != null) {
      double min = horizontal ? grid.getOriginX() : grid.getOriginY();
      return min + Math.floor((value - min) / grid.getSpacing()) * grid.getSpacing();
    }
    return value;
  }

  /**
   * Model class for a segment slot registered at this cell. A slot counts the segments that use it.
   */
  static class SegmentSlot {
    final Interval range;
    SegmentGroup group;
    double start;
    double end;
    /**
     * Counts the registrations sharing this slot. The creating registration accounts for the
     * initial 1.
     */
    int count;

    SegmentSlot(CellSegmentInfo info, Grid grid) {
      Interval infoLocationRange = info.getLocationRange();
      range = grid != null && grid.isAligned(infoLocationRange, info.isVertical()) ? grid.getGridRange(
          infoLocationRange, info.isVertical()) : infoLocationRange;
      count = 1;
    }

    SegmentSlot(OrthogonalInterval dir, Grid grid) {
      Interval infoLocationRange = dir.getRange();
      range = grid != null && grid.isAligned(infoLocationRange, !dir.isVertical()) ? grid.getGridRange(
          infoLocationRange, !dir.isVertical()) : infoLocationRange;
      count = 1;
    }
  }


  static class EdgeRegistration {
    private final EdgeCellInfo info;
    private final CellBoundsTracker owner;
    private ListCell node;

    /**
     * the list cells of the slots used by the segments of the edge, in segment order
     */
    private List<Object> cellNodes;

    EdgeRegistration(CellBoundsTracker owner, EdgeCellInfo eci) {
      this.owner = owner;
      info = eci;
    }

    void register() {
      // Re-registering first removes the old registration, so slot counts are not increased twice.
      if (node != null) {
        unregister();
      }

      if (owner.edgeInfos == null) {
        owner.edgeInfos = new YList();
      }

      YList infos = info.getCellSegmentInfos();
      node = owner.edgeInfos.addLast(info);
      // cellNodes runs parallel to the segment infos. unregister walks both in step, so the length
      // and order must match.
      cellNodes = new ArrayList<>(infos.size());

      for (Iterator it = infos.iterator(); it.hasNext(); ) {
        CellSegmentInfo rsi = (CellSegmentInfo) it.next();
        // Vertical segments go into the horizontalSegments list and horizontal ones into
        // verticalSegments.
        addSegment(rsi, rsi.isVertical() ? owner.getHorizontalSegments() : owner.getVerticalSegments());

        Interval range = rsi.getLocationRange();
        if (rsi.isVertical()) {
          // A vertical segment spanning x [a,b] pushes the LEFT extreme to b+margin and the RIGHT
          // extreme to a-margin. Example: [40,50] with margin 5 gives 55 and 35.
          owner.setBound(LEFT, range.getMax() + owner.margin, false);
          owner.setBound(RIGHT, range.getMin() - owner.margin, false);
        } else {
          owner.setBound(TOP, range.getMax() + owner.margin, false);
          owner.setBound(BOTTOM, range.getMin() - owner.margin, false);
        }

        // The merged list that depends on the changed segment list is dropped so it is rebuilt on
        // the next check.
        if (rsi.isVertical()) {
          owner.verticalIntervals = null;
        } else {
          owner.horizontalIntervals = null;
        }
      }
    }

    private void addSegment(CellSegmentInfo edgeInfo, YList segments) {
      // check if a segment with the group exists
      SegmentGroup segmentGroup = edgeInfo.getSegmentGroup();
      // Segments of the same group share one slot, found by a linear scan, and only its count
      // rises.
      if (segmentGroup != null) {
        for (ListCell slotNode = segments.firstCell(); slotNode != null;
             slotNode = slotNode.succ()) {
          SegmentSlot slot = (SegmentSlot) slotNode.getInfo();
          if (slot.group == segmentGroup) {
            // found, escaping
            slot.count++;
            cellNodes.add(slotNode);
            return;
          }
        }
      }
      // the group was not registered yet, creating a new one
      SegmentSlot newSlot = new SegmentSlot(edgeInfo, owner.grid);
      newSlot.group = segmentGroup;
      ListCell node = owner.insertSorted(newSlot, segments);
      cellNodes.add(node);
    }

    /**
     * @return Edge
     */
    public Edge getEdge() {
      return info.getEdge();
    }

    /**
     * @return EdgeCellInfo
     */
    public EdgeCellInfo getInfo() {
      return info;
    }

    void unregister() {
      if (node == null) {
        return;
      }
      // Clearing node makes a second unregister return early.
      owner.edgeInfos.removeCell(node);
      node = null;

      YList infos = info.getCellSegmentInfos();
      Iterator it = cellNodes.iterator();
      for (ICursor cit = infos.cursor(); cit.ok(); cit.next()) {
        CellSegmentInfo rsi = (CellSegmentInfo) cit.current();
        ListCell sc = (ListCell) it.next();
        SegmentSlot slot = (SegmentSlot) sc.getInfo();
        slot.count--;
        // A slot is removed only when its last user leaves. The extremes are then recomputed and
        // forced, because they may shrink.
        if (slot.count == 0) {
          if (rsi.isVertical()) {
            owner.horizontalSegments.removeCell(sc);
            owner.verticalIntervals = null;
            double low = owner.computeBound(LEFT) - owner.margin;
            owner.setBound(RIGHT, low, true);
            double high = owner.computeBound(RIGHT) + owner.margin;
            owner.setBound(LEFT, high, true);
          } else {
            owner.verticalSegments.removeCell(sc);
            owner.horizontalIntervals = null;
            double low = owner.computeBound(TOP) - owner.margin;
            owner.setBound(BOTTOM, low, true);
            double high = owner.computeBound(BOTTOM) + owner.margin;
            owner.setBound(TOP, high, true);
          }
        }
      }
      cellNodes = null;
    }
  }
}
