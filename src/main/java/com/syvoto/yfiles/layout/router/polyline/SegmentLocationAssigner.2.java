package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Orders the segments of a channel and assigns locations to them. The segments are kept apart from
 * each other, snapped to the grid where possible and spread over their free ranges.
 */
class SegmentLocationAssigner {
  private boolean applyOffsets = true;

  /** Tolerance used when comparing locations. */
  private static final double EPSILON = 1.0E-6d;

  /**
   * Constant defining the default distance of an edge to its neighboring segments.
   */
  private static final double DEFAULT_SPACING = 2.5d;

  private final Channel channel;

  private final boolean vertical;
  private final Grid grid;
  private final NeighborLookup neighborhood;
  private final AbortHandler abortHandler;

  private Graph graph;
  private INodeMap indexMap;
  private Node[] nodes;
  private PathSearchConfiguration configuration;


  /** caches the minimum distance of each segment to its neighboring segments */
  private double[] separations;

  /**
   * Creates a new assigner for the given channel.
   * @param channel The channel information.
   * @param configuration The current router configuration.
   */
  SegmentLocationAssigner(Channel channel, PathSearchConfiguration configuration) {
    this.channel = channel;
    this.configuration = configuration;
    this.vertical = channel.isVertical();
    this.grid = configuration.getEdgeRouter().getGrid();
    this.neighborhood = new NeighborLookup(this);
    this.abortHandler = AbortHandler.getFromGraph(configuration.getGraph());
  }

  /**
   * Returns whether stretched segment locations will be offset from next to each other so that
   * overlaps are not likely to occur. Default: {@code true}.
   */
  public boolean isApplyOffsets() {
    return applyOffsets;
  }

  /**
   * Specifies whether stretched segment locations will be offset from next to each other so that
   * overlaps are not likely to occur. Default: {@code true}.
   */
  public void setApplyOffsets(boolean applyOffsets) {
    this.applyOffsets = applyOffsets;
  }

  /**
   * Improves the order of the channel's segments by trying the swaps suggested by the current
   * result. This process is repeated until no more improvements can be reached.
   * 
   * @return The best search result found.
   */
  public SearchResult optimizeOrder() {
    final Channel segs = this.channel;
    final List orderedSegs = segs.c();

    SearchResult best = this.computeBestSolution(false);
    boolean improvement = true;

    AbortHandler abortHandler = AbortHandler.getFromGraph(this.configuration.getGraph());

    // Stops as soon as one full pass over the suggested swaps brings no better result, or the
    // layout is aborted.
    while (best.hasSwapCandidates() && improvement && !abortHandler.check()) {
      improvement = false;
      ArrayList ranges = best.swaps;

      // the swaps of the ranges are tried one after the other until one improves the result
      int nextRangeIndex = 1;
      SwapRange nextRange = (SwapRange) ranges.get(0);
      // Ranges whose endIndex and endTarget are both -1 have nothing to try and are skipped.
      while (nextRange != null && !nextRange.hasSwap()) {
        nextRange = nextRangeIndex < ranges.size() ? (SwapRange) ranges.get(nextRangeIndex++) : null;        
      }
      if (nextRange == null) {
        break;
      }


      do {
        int startIndex = 0;
        int endIndex = 0;

        // An endTarget of -1 means only the move of this segment down to endIndex is tried;
        // otherwise the segment at startTarget is moved up to endTarget.
        if (nextRange.endTarget < 0) {
          startIndex = nextRange.startIndex;
          endIndex = nextRange.endIndex;
        } else if (nextRange.startTarget < nextRange.endTarget) {
            startIndex = nextRange.startTarget;
            endIndex = nextRange.endTarget;
        }
        // Moves one segment within the order list; the same index pair undoes it below, so both
        // moves must use identical indices.
        orderedSegs.add(endIndex, orderedSegs.remove(startIndex));

        SearchResult calculation = this.computeBestSolution(false);
        if (calculation.isBetterThan(best)) {
          best = calculation;
          improvement = true;
          break;
        }

        // swap back
        orderedSegs.add(startIndex, orderedSegs.remove(endIndex));

        // find next swap candidate in a later segment range
        nextRange = nextRangeIndex < ranges.size() ? (SwapRange) ranges.get(nextRangeIndex++) : null;
        while (nextRange != null && !nextRange.hasSwap()) {
          nextRange = nextRangeIndex < ranges.size() ? (SwapRange) ranges.get(nextRangeIndex++) : null;          
        }
      } while (nextRange != null);
    }
    return best;
  }

  /**
   * Computes segment locations for the current segment order with increasingly strict requirements
   * and returns the most suitable result.
   * 
   * @param useWeights Whether the less strict result is returned when the stricter one contains
   *           infeasible locations.
   * @return Returns a new search result object with calculation attributes.
   * 
   */
  private SearchResult computeBestSolution(boolean useWeights) {
    this.computeSeparations();
    this.initGraph();

    // Each pass tightens the rules: no weights, then default spacing, then per-segment
    // separations, then grid snapping; r1 is returned at once when it already proposes
    // reorderings.
    SearchResult r1 = this.buildSolution(null, false, false);
    if (r1.swaps.size() != 0) {
      return r1;
    }

    SearchResult r2 = this.buildSolution(null, false, true);
    if (r2.isFeasible()) {
      return useWeights ? r1 : r2;
    }

    SearchResult r3 = this.buildSolution(null, true, true);
    if (this.grid == null || r3.isFeasible()) {
      // With useWeights set, the stricter result is traded for the next weaker one once the flag
      // checked by isFeasible() is set.
      return useWeights && r3.isFeasible() ? r2 : r3;
    }

    SearchResult r4 = this.buildSolution(this.grid, true, true);

    if (useWeights && r4.isFeasible()) {
      return r3;
    }

    return r4;
  }

  /**
   * Assigns a location to each segment in the current order, from the lowest to the highest one.
   * 
   * @param grid The grid that should be used, or {@code null}.
   * @param keepSpacing Specifies if the minimum distances of the segments should be considered.
   * @param applyWeights Specifies if the default spacing to lower neighbors should be considered.
   * @return Returns a new search result object with calculation attributes.
   * 
   */
  private SearchResult buildSolution(Grid grid, boolean keepSpacing, boolean applyWeights) {
    LocationCandidate[] candidates = new LocationCandidate[this.channel.segmentCount()];
    int rank = 0;
    boolean infeasible = false;

    ArrayList swaps = new ArrayList();

    double[] positions = new double[this.channel.segmentCount()];
    boolean[] atBound = new boolean[this.channel.segmentCount()];
    for (int i = 0; i < this.channel.segmentCount(); i++) {
      abortHandler.check();
      LocationCandidate can =
          this.computeCandidate(i, positions, grid, keepSpacing, applyWeights, this.neighborhood);
      positions[i] = can.getPosition();
      atBound[i] = can.isAtBoundary();
      candidates[i] = can;
      rank += can.getRank();
      if (can.isInfeasible()) {
        infeasible = true;
      }

      // A range of swaps is only built for candidates that fell short of the best rank this pass
      // can give, or for infeasible ones.
      if (this.isAcceptable(can, grid, keepSpacing, applyWeights)) {
        swaps.add(this.createSwapRange(i, positions, atBound, grid, keepSpacing, applyWeights,
            can.getRank()));
      }
    }

    int quality = 0;
    if (applyWeights) {
      // Quality grows with strictness of the pass: 1 for default spacing only, 2 for separations
      // without grid, 3 for grid-snapped; 0 when weights are off.
      quality = !keepSpacing ? 1 : grid == null ? 2 : 3;
    }

    return new SearchResult(candidates, quality, rank, infeasible, swaps);
  }

  private boolean isAcceptable(LocationCandidate candidate, Grid grid, boolean keepSpacing,
      boolean applyWeights) {
    if (candidate.isInfeasible()) {
      return true;
    }
    // A candidate is accepted as is when it reached the strongest limit the current pass allows,
    // so no reordering is tried for it.
    if (candidate.isGridSnapped() || (candidate.isMaxLimited() && (grid == null || candidate.isFixed2()))
        || (candidate.isMinLimited() && !keepSpacing) || candidate.isLowerBound() && !applyWeights) {
      return false;
    }
    return true;
  }

  private SwapRange createSwapRange(int index, double[] positions, boolean[] atBound, Grid grid,
      boolean keepSpacing, boolean applyWeights, int rank) {
    Interval maxRange = this.channel.getSegment(index).getLocationRange();
    double globalMaxPos = maxRange.getMax();

    // find the first segment placed at or above the maximum location, limiting search area
    int upperLimit = index;
    // Only positions below the first segment already placed at or above this segment's maximum are
    // worth trying.
    for (int lowerLimit = 0; lowerLimit < index; lowerLimit++) {
      if (positions[lowerLimit] >= globalMaxPos) {
        upperLimit = lowerLimit;
        break;
      }
    }

    // find the highest position at which this segment gets a better rank
    int startTarget = 0;
    int startIndex;
    // Walks down from upperLimit and stops at the first position where this segment would get a
    // better rank than now.
    for (startIndex = upperLimit; startIndex >= 1; startIndex--) {
      LocationCandidate npc1 =
          this.computeCandidate(startIndex, positions, grid, keepSpacing, applyWeights,
              new SwappedNeighborMap(this, index, startIndex));
      if (npc1.getRank() > rank) {
        startTarget = startIndex;
        if (!npc1.isAtBoundary()) {
          // continue down to the next segment that lies at the lower end of its range
          for (int i = startIndex - 1; i >= 0; i--) {
            startTarget = i;
            if (atBound[i]) {
              break;
            }
          }
        }
        break;
      }
    }

    // first position in [startTarget, startIndex] where moving this segment lowers the cost
    int endIndex;
    for (endIndex = startTarget; endIndex <= startIndex; endIndex++) {
      abortHandler.check();
      int swappedCost =
          this.computeCost(positions, endIndex, index, grid, keepSpacing, applyWeights,
              new SwappedNeighborMap(this, index, endIndex));
      int currentCost = this.computeCost(positions, endIndex, index, grid, keepSpacing, applyWeights,
          this.neighborhood);
      if (swappedCost > currentCost) {
        break;
      }
    }
    // -1 marks that no position in [startTarget, startIndex] gives a cost at least as high as the
    // current one.
    if (endIndex > startIndex) {
      endIndex = -1;
    }

    // first position above startTarget to which moving the segment at startTarget lowers the cost
    int minWeight = this.computeCost(positions, startTarget, index, grid, keepSpacing, applyWeights,
        this.neighborhood);
    int endTarget;
    for (endTarget = startTarget + 1; endTarget <= index; endTarget++) {
      int majorWeight =
          this.computeCost(positions, startTarget, index, grid, keepSpacing, applyWeights,
              new SwappedNeighborMap(this, startTarget, endTarget));
      if (majorWeight > minWeight) {
        break;
      }
    }
    // -1 marks that no move of the startTarget segment up to index raised the cost.
    if (endTarget > index) {
      endTarget = -1;
    }
    return new SwapRange(index, endIndex, startTarget, endTarget);
  }

  private int computeCost(double[] positions, int x, int index, Grid grid, boolean keepSpacing,
      boolean applyWeights, NeighborLookup nMapper) {
    // Only the positions below x are copied; entries from x upward are recomputed in order,
    // because each candidate reads the one just below it.
    double[] newPos = new double[positions.length];
    for (int i = 0; i < x; i++) {
      newPos[i] = positions[i];
    }

    int sum = 0;
    for (int i = x; i <= index; i++) {
      LocationCandidate nc1 =
          this.computeCandidate(i, newPos, grid, keepSpacing, applyWeights, nMapper);
      newPos[i] = nc1.getPosition();
      sum += nc1.getRank();
    }
    return sum;
  }

  private LocationCandidate computeCandidate(int index, double[] positions, Grid grid,
      boolean keepSpacing, boolean applyWeights, NeighborLookup neighbors) {
    // The lookup maps an order slot to the segment that occupies it, so swapped orders can be
    // evaluated without changing the channel.
    int segmentIndex = neighbors.getSegmentIndex(index);
    SegmentInfo si = this.channel.getSegment(segmentIndex);
    boolean fixedOrStrong = isFixedOrStrong(si);
    byte sourceRank = (byte) (fixedOrStrong ? 1 : 0);
    double minSeparation = keepSpacing ? this.separations[segmentIndex]
        : applyWeights ? DEFAULT_SPACING : 0;
    double minpos = si.getLocationRange().getMin();
    double maxpos = si.getLocationRange().getMax();

    // segments determined by the lower neighbors
    double lowerpos = index > 0 ? positions[index - 1] : -Double.MAX_VALUE;
    // A lower neighbor above this segment's maximum makes the slot infeasible, unless a fixed or
    // strong segment exceeds its maximum only by less than EPSILON.
    if (lowerpos > maxpos) {
      if (fixedOrStrong && lowerpos < maxpos + EPSILON) {
        return new LocationCandidate(maxpos, (byte) (LocationCandidate.FLAG_LOWER_BOUND | sourceRank),
            false);
      }

      return new LocationCandidate(lowerpos, (byte) (LocationCandidate.FLAG_INFEASIBLE | sourceRank),
          false);
    }
    sourceRank |= LocationCandidate.FLAG_LOWER_BOUND;

    // Without weights the segment sits directly at the lower neighbor's position, or at its own
    // minimum if that is higher.
    if (!applyWeights) {
      return minpos > lowerpos ? new LocationCandidate(minpos, sourceRank, true)
          : new LocationCandidate(lowerpos, sourceRank, false);
    }

    double mlowerpos = Math.max(lowerpos, minpos);
    double maxPosition = -Double.MAX_VALUE;
    double stdEdgeOffset = -Double.MAX_VALUE;

    List lowerNeighbors = neighbors.getLowerNeighbors(index);
    if (!lowerNeighbors.isEmpty()) {
      for (Iterator neighborIndex = lowerNeighbors.iterator(); neighborIndex.hasNext();) {
        int neighbor = ((Number) neighborIndex.next()).intValue();
        double neighborPos = positions[neighbors.getMappedIndex(neighbor)];

        if (neighborPos > maxPosition) {
          maxPosition = neighborPos;
        }

        // the effective distance is the maximum of this segment's distance and the neighbor's
        // distance
        double edgeDistance = Math.max(keepSpacing ? this.separations[neighbor] : applyWeights
            ? DEFAULT_SPACING : 0, minSeparation);

        double offset = neighborPos + edgeDistance;
        if (offset > stdEdgeOffset) {
          stdEdgeOffset = offset;
        }
      }
    }

    // keep the default spacing to the highest lower neighbor
    double stretchFreePos = Math.max(lowerpos, maxPosition + DEFAULT_SPACING);
    // If even the default spacing does not fit below the maximum, the candidate stays at the plain
    // lower bound and rank 0.
    if (stretchFreePos > maxpos) {
      return new LocationCandidate(mlowerpos, sourceRank, false);
    }
    sourceRank |= LocationCandidate.FLAG_MIN_LIMITED;

    if (!keepSpacing) {
      return minpos > stretchFreePos ? new LocationCandidate(minpos, sourceRank, true)
          : new LocationCandidate(stretchFreePos, sourceRank, false);
    }

    mlowerpos = Math.max(stretchFreePos, mlowerpos);

    // keep the minimum distances to all lower neighbors
    maxPosition = Math.max(lowerpos, stdEdgeOffset);

    // True when the segment's own minimum already lies above every required neighbor distance, so
    // it rests at its range minimum.
    boolean atBoundary = minpos > maxPosition;

    if (maxPosition > maxpos) {
      return new LocationCandidate(mlowerpos, sourceRank, false);
    }

    sourceRank |= LocationCandidate.FLAG_MAX_LIMITED;

    // find a nicely aligned position now if possible
    if (grid != null && !fixedOrStrong) {
      // Fixed or strong segments are never moved to the grid; others snap to the next grid line at
      // or above the required position.
      double alignedPos = Math.max(maxPosition, mlowerpos);
      double newPos = grid.b(alignedPos, new Interval(alignedPos, Double.MAX_VALUE), this.vertical);

      // When the next grid line is beyond the maximum, the unsnapped position is kept without the
      // grid flag.
      return newPos > maxpos ? new LocationCandidate(alignedPos, sourceRank, atBoundary)
          : new LocationCandidate(newPos,
              (byte) (sourceRank | LocationCandidate.FLAG_GRID_SNAPPED), atBoundary);
    }

    // handle crease
    return atBoundary ? new LocationCandidate(minpos, sourceRank, true)
        : new LocationCandidate(maxPosition, sourceRank, false);
  }

  /**
   * Builds a segment intersection graph from the channel.
   */
  private void initGraph() {
    this.graph = new Graph();
    this.indexMap = this.graph.createNodeMap();
    this.graph.addDataProvider("index", this.indexMap);
    this.nodes = new Node[this.channel.segmentCount()];

    for (int i = 0; i < this.channel.segmentCount(); i++) {
      Node newNode = this.graph.createNode();
      this.nodes[i] = newNode;
      this.indexMap.setInt(newNode, i);
    }

    Interval[] ranges = new Interval[this.channel.segmentCount()];
    int i, j;
    for (i = 0; i < this.channel.segmentCount(); i++) {
      SegmentInfo si = this.channel.getSegment(i);
      Interval range = si.getMaxExtension();
      ranges[i] = range;
      Node n = this.nodes[i];
      for (j = 0; j < i; j++) {
        double dist = range.distanceTo(ranges[j]);
        // Two segments are linked when their extensions come closer than the default spacing,
        // except when both are fixed.
        if (dist < DEFAULT_SPACING
            && (!si.isFixed() || !this.channel.getSegment(j).isFixed())) {
          Node newNode = this.nodes[j];
          // Edges always point from the lower order index to the higher, which pickNextSegment
          // relies on when reading in-edges.
          this.graph.createEdge(newNode, n);
        }
      }
    }
  }

  /**
   * Assigns final locations to the channel's segments. The segments with the smallest free extent
   * are placed first and the ranges of the remaining segments are narrowed accordingly.
   */
  public void assignLocations() {
    SearchResult r = this.computeBestSolution(true);
    abortHandler.check();
    double[] minPositions = this.extractPositions(r);
    double[] maxPositions = this.computeMaxPositions(r);
    double[] extents = new double[this.channel.segmentCount()];
    double extent = 0;
    int index = 0;

    // no negative extents
    for (index = 0; index < this.channel.segmentCount(); index++) {
      extent = maxPositions[index] - minPositions[index];
      if (extent < 0) {
        // Negative extents below EPSILON are rounding noise and are collapsed; larger ones fall
        // back to the full location range.
        if (-extent < EPSILON) {
          maxPositions[index] = minPositions[index];
          extent = 0;
        } else {
          Interval fitPos = this.channel.getSegment(index).getLocationRange();
          minPositions[index] = fitPos.getMin();
          maxPositions[index] = fitPos.getMax();
          extent = maxPositions[index] - minPositions[index];
        }
      }
      extents[index] = Math.max(0, extent);
    }

    abortHandler.check();
    BinaryHeap.Cell[] cells = new BinaryHeap.Cell[this.channel.segmentCount()];
    BinaryHeap heap = this.buildHeap(extents, cells);

    // Segments are placed smallest extent first, so the most constrained ones get their location
    // before the free ones narrow them.
    while (!heap.f()) {
      // extract smallest element
      BinaryHeap.Cell smallest = heap.d();
      heap.b(smallest);
      index = ((Number) smallest.getKey()).intValue();
      // Clearing the cell marks the segment as placed, so later range updates no longer reorder it
      // in the heap.
      cells[index] = null;

      double center = this.pickNextSegment(index, minPositions, maxPositions, extents);

      SegmentInfo curSeg = this.channel.getSegment(index);
      center = this.clampToLocation(index, center, minPositions, maxPositions, r);

      Interval siRange = curSeg.getLocationRange();

      // A location outside the allowed range by more than EPSILON is replaced by that range's
      // center.
      if (siRange.getMin() > center + EPSILON || siRange.getMax() + EPSILON < center) {
        // fall back to the center of the allowed range
        center = siRange.getCenter();
      }

      this.channel.setCurrentLocation(curSeg, center);

      maxPositions[index] = center;
      minPositions[index] = center;
      extents[index] = 0;

      double[] nMaxPositions = new double[this.channel.segmentCount()];
      for (int i = 0; i < this.channel.segmentCount(); i++) {
        nMaxPositions[i] = maxPositions[i];
      }

      // The placed segment caps the maximum of all segments below it; only lowered maxima are
      // written back and resorted.
      if (index > 0) {
        this.propagateMin(nMaxPositions, index - 1, r);
        for (int i = 0; i < index; i++) {
          if (nMaxPositions[i] < maxPositions[i]) {
            maxPositions[i] = nMaxPositions[i];
            extents[i] = maxPositions[i] - minPositions[i];
            if (cells[i] != null) {
              heap.b(cells[i], Integer.valueOf(i));
            }
          }
        }
      }

      nMaxPositions = new double[this.channel.segmentCount()];
      for (int i = 0; i < this.channel.segmentCount(); i++) {
        nMaxPositions[i] = minPositions[i];
      }     

      // Likewise it raises the minimum of every segment above it.
      if (index < this.channel.segmentCount() - 1) {
        this.propagateMax(nMaxPositions, index + 1, r);
        for (int i = index + 1; i < this.channel.segmentCount(); i++) {
          if (nMaxPositions[i] > minPositions[i]) {
            minPositions[i] = nMaxPositions[i];
            extents[i] = maxPositions[i] - minPositions[i];
            if (cells[i] != null) {
              heap.b(cells[i], Integer.valueOf(i));
            }
          }
        }
      }
    }
  }

  private void computeSeparations() {
    this.separations = new double[this.channel.segmentCount()];
    for (int i = 0; i < this.channel.segmentCount(); i++) {
      this.separations[i] = this.channel.getSegment(i).e();
    }
  }

  private static boolean isFixedOrStrong(SegmentInfo segInfo) {
    return segInfo.isFixed() || segInfo.isAtStrongPortConstraint();
  }

  private double[] extractPositions(SearchResult state) {
    double[] positions = new double[this.channel.segmentCount()];
    for (int i = 0; i < this.channel.segmentCount(); i++) {
      positions[i] = state.segments[i].getPosition();
    }
    return positions;
  }

  private double[] computeMaxPositions(SearchResult state) {
    double[] maxPositions = new double[this.channel.segmentCount()];
    // Starts at the highest segment so each maximum is derived from the already computed one above
    // it.
    this.propagateMin(maxPositions, maxPositions.length - 1, state);
    return maxPositions;
  }

  private void propagateMin(double[] maxPositions, int startIndex, SearchResult state) {
    for (int i = startIndex; i >= 0; i--) {
      LocationCandidate candidate = state.segments[i];
      // Fixed candidates keep their range maximum regardless of the neighbors.
      if (candidate.isFixed2()) {
        maxPositions[i] = this.channel.getSegment(i).getLocationRange().getMax();
      } else {
        double lowerPos = Double.MAX_VALUE;
        if (i < this.channel.segmentCount() - 1) {
          lowerPos = this.upperBoundFrom(i, maxPositions[i + 1], maxPositions, state);
        }
        lowerPos = Math.min(lowerPos, this.channel.getSegment(i).getLocationRange().getMax());
        if (candidate.isGridSnapped()) {
          Interval fitPos = new Interval(-Double.MAX_VALUE, lowerPos);
          // Grid-snapped segments are moved to a grid line at or below the bound so they stay
          // snapped.
          lowerPos = this.grid.b(lowerPos, fitPos, this.vertical);
        }
        maxPositions[i] = lowerPos;
      }
    }
  }

  private void propagateMax(double[] minPositions, int startIndex, SearchResult state) {
    for (int i = startIndex; i < this.channel.segmentCount(); i++) {
      LocationCandidate candidate = state.segments[i];
      if (candidate.isFixed2()) {
        minPositions[i] = this.channel.getSegment(i).getLocationRange().getMin();
      } else {
        double lowerPos = -Double.MAX_VALUE;
        if (i > 0) {
          lowerPos = this.lowerBoundFrom(i, minPositions[i - 1], minPositions, state);
        }
        lowerPos = Math.max(lowerPos, this.channel.getSegment(i).getLocationRange().getMin());
        if (candidate.isGridSnapped()) {
          Interval fitPos = new Interval(lowerPos, Double.MAX_VALUE);
          lowerPos = this.grid.b(lowerPos, fitPos, this.vertical);
        }
          minPositions[i] = lowerPos;
      }
    }
  }

  private double lowerBoundFrom(int index, double lowerPos, double[] positions, SearchResult state) {
    // Only segments placed with all neighbor separations are pushed above their lower neighbors.
    if (!state.segments[index].isMaxLimited()) {
      return lowerPos;
    }

    double offset = this.separations[index];
    for (Iterator lowerNeighborIndex = this.neighborhood.getLowerNeighbors(index).iterator(); lowerNeighborIndex
        .hasNext();) {
      int lowerNeighbor = ((Number) lowerNeighborIndex.next()).intValue();
      lowerPos =
          Math.max(lowerPos,
              positions[lowerNeighbor] + Math.max(offset, this.separations[lowerNeighbor]));
    }

    return lowerPos;
  }

  private double upperBoundFrom(int index, double upperPos, double[] positions, SearchResult state) {
    double offset = this.separations[index];
    for (Iterator neighborIndex = this.neighborhood.getUpperNeighbors(index).iterator(); neighborIndex
        .hasNext();) {
      int upperNeighbor = ((Number) neighborIndex.next()).intValue();
      // Only upper neighbors placed with full separations lower this bound.
      if (state.segments[upperNeighbor].isMaxLimited()) {
        upperPos =
            Math.min(upperPos,
                positions[upperNeighbor] - Math.max(offset, this.separations[upperNeighbor]));
      }
    }
    return upperPos;
  }

  private BinaryHeap buildHeap(double[] values, BinaryHeap.Cell[] cells) {
    BinaryHeap heap = new BinaryHeap(this.channel.segmentCount(), new PositionComparator(values));
    for (int i = 0; i < this.channel.segmentCount(); i++) {
      cells[i] = heap.b(Integer.valueOf(i), this.channel.getSegment(i));
    }
    return heap;
  }

  /**
   * Computes a location for a segment by distributing the range between the closest lower and upper
   * segments without free extent according to the number of overlapping segments in between.
   * 
   * @param index The index of the segment.
   * @param minPos The current minimum positions.
   * @param maxPos The current maximum positions.
   * @param extent The calculated extent of all segments.
   * @return Returns the proposed position for the segment.
   */
  private double pickNextSegment(int index, double[] minPos, double[] maxPos, double[] extent) {
    double minPosition = minPos[index];
    double maxPosition = maxPos[index];

    // find the closest lower segment without free extent
    int minIndex = index;
    int minAdjacent;
    // Walks down until a segment without free extent is found; if none exists, minPosition ends at
    // segment 0 and minAdjacent at -1.
    for (minAdjacent = index - 1; minAdjacent >= 0; minAdjacent--) {
      minPosition = minPos[minAdjacent];
      minIndex = minAdjacent;
      if (extent[minAdjacent] <= EPSILON) {
        break;
      }
    }

    // find the closest upper segment without free extent
    int maxIndex = index;
    int maxAdjacent;
    for (maxAdjacent = index + 1; maxAdjacent < this.channel.segmentCount(); maxAdjacent++) {
      maxPosition = maxPos[maxAdjacent];
      maxIndex = maxAdjacent;
      if (extent[maxAdjacent] <= EPSILON) {
        break;
      }
    }

    int[] indexes = new int[this.channel.segmentCount()];

    // length of the longest chain of overlapping segments up to each segment
    for (int i = minIndex; i <= maxIndex; i++) {
      IEdgeCursor edges = this.nodes[i].getInEdgeCursor((Edge) null);
      while (edges.ok()) {
        int prevIndex = this.indexMap.getInt(((Edge) edges.current()).source());
        if (prevIndex >= minIndex) {
          indexes[i] = Math.max(indexes[i], indexes[prevIndex] + 1);
        }
        edges.next();
      }
      if (i > 0) {
        indexes[i] = Math.max(indexes[i], indexes[i - 1]);
      }
    }

    double maxWeight = indexes[maxIndex];
    double minWeight = indexes[index];

    if (this.applyOffsets) {
      // Open ends count as half a slot, so segments are not placed flush against an unbounded
      // border.
      maxWeight += maxAdjacent == this.channel.segmentCount() ? 0.5 : 0d;
      maxWeight += minAdjacent == -1 ? 0.5 : 0d;

      minWeight += minAdjacent == -1 ? 0.5 : 0d;
    }

    if (maxWeight == 0) {
      // With no overlapping chain the segment takes the middle of the free interval.
      return minPosition + ((maxPosition - minPosition) / 2.0d);
    } 
    // Example: interval 0 to 30 with maxWeight 3 and minWeight 1 gives position 10.
    return minPosition + ((maxPosition - minPosition) / maxWeight * minWeight);
  }

  /**
   * Restricts a proposed location to the segment's current range and the distances to its
   * neighbors and aligns it to the grid if possible.
   * 
   * @param segIndex The segment index in question.
   * @param center The proposed pos by the alignment heuristic.
   * @param minPos The current minimum positions.
   * @param maxPos The current maximum positions.
   * @param state The current search result.
   * @return Returns the adjusted location.
   */
  private double clampToLocation(int segIndex, double center, double[] minPos, double[] maxPos,
      SearchResult state) {
    LocationCandidate nc = state.segments[segIndex];
    Interval fit = new Interval(minPos[segIndex], maxPos[segIndex]);

    if (nc.isGridSnapped()) {
      return this.grid.b(center, fit, this.vertical);
      
    }
    double bestCenter = fit.getClosest(center);
    double lowerBound = this.lowerBoundFrom(segIndex, bestCenter, minPos, state);
    double upperBound = this.upperBoundFrom(segIndex, bestCenter, maxPos, state);
    // The neighbor bounds are only applied when they still leave a nonempty interval.
    if (upperBound >= lowerBound) {
      fit = new Interval(lowerBound, upperBound);
      bestCenter = fit.getClosest(bestCenter);
    }
    if (this.grid != null && !nc.isFixed2()) {    
      // A nonnegative level means a grid line of that level fits in the interval.
      int nearestLevel = this.grid.b(fit, vertical, 2);
      if (nearestLevel >= 0) {
        return this.grid.b(bestCenter, fit, this.vertical, nearestLevel);
      }
    }
    return bestCenter;
  }

  private static final class PositionComparator implements Comparator<Object> {
    private final double[] positions;

    public PositionComparator(double[] positions) {
      this.positions = positions;
    }

    @Override
    public final int compare(Object i1, Object i2) {
      int a = ((Number) i1).intValue();
      int b = ((Number) i2).intValue();
      double d1 = this.positions[a];
      double d2 = this.positions[b];
      if (d1 < d2) {
        return -1;
      } else if (d1 > d2) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Small data holder class for a (potential) swap between two segments.
   */
  static class SwapRange {
    int startIndex;
    int endIndex;
    int startTarget;
    int endTarget;

    SwapRange(int range, int newRange, int until, int fromPos) {
      this.startIndex = range;
      this.endIndex = newRange;
      this.startTarget = until;
      this.endTarget = fromPos;
    }

    boolean hasSwap() {
      return this.endIndex != -1 || this.endTarget != -1;
    }
  }

  /**
   * Wrapper class for neighbor lookups in the iterative reordering model.
   */
  static class NeighborLookup {
    private final SegmentLocationAssigner owner;

    NeighborLookup(final SegmentLocationAssigner assigner) {
      this.owner = assigner;
    }

    /**
     * Lookup function without mapping abilities over default channel segments.
     * 
     * @return Always {@code index}.
     */
    public int getSegmentIndex(int index) {
      return index;
    }

    /**
     * Lookup function without mapping abilities over default channel segments.
     */
    public int getMappedIndex(int index) {
      return index;      
    }

    public List<Object> getLowerNeighbors(int index) {
      return this.findNeighbors(index, true);
    }

    public List<Object> getUpperNeighbors(int index) {
      return this.findNeighbors(index, false);
    }

    @SuppressWarnings("unchecked")
    private List<Object> findNeighbors(int index, boolean lower) {
      int segIndex = this.getSegmentIndex(index);
      List<Object> result = null;

      Node n = this.owner.nodes[segIndex];
      for (IEdgeCursor edges = n.getEdgeCursor(); edges.ok(); edges.next()) {
        Edge e = (Edge) edges.current();
        Node neighbor = e.source() != n ? e.source() : e.target();
        int neighborIndex = this.owner.indexMap.getInt(neighbor);
        int mapped = this.getMappedIndex(neighborIndex);
        if ((lower && mapped < index) || (!lower && mapped > index)) {
          if (result == null) {
            result = new ArrayList<Object>(5);
          }
          result.add(Integer.valueOf(neighborIndex));
        }
      }

      // Returns a shared empty list when no neighbor lies on the asked side.
      return result == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(result);
    }
  }

  /**
   * Custom neighbor map for evaluating swapped segment positions.
   */
  static class SwappedNeighborMap extends NeighborLookup {
    private final int[] segmentIndices;
    private final int[] mappedIndices;
    private final SegmentLocationAssigner owner;

    SwappedNeighborMap(SegmentLocationAssigner assigner, int currentIndex, int fromPosition) {
      super(assigner);
      this.owner = assigner;
      // lower is true when the segment at currentIndex is moved down to fromPosition.
      boolean lower = currentIndex > fromPosition;

      this.segmentIndices = new int[this.owner.channel.segmentCount()];
      this.mappedIndices = new int[this.owner.channel.segmentCount()];

      for (int i = 0; i < this.owner.channel.segmentCount(); i++) {
        // Slots outside the swapped span keep their identity mapping.
        if ((i < currentIndex && i < fromPosition) || (i > currentIndex && i > fromPosition)) {
          this.segmentIndices[i] = i;
          this.mappedIndices[i] = i;
        } else if (i != currentIndex && i != fromPosition) {
          // indices between swapping segments differ by 1
          this.segmentIndices[i] = lower ? i - 1 : i + 1;
          this.mappedIndices[i] = lower ? i + 1 : i - 1;
        }
      }
      this.segmentIndices[currentIndex] = lower ? currentIndex - 1 : currentIndex + 1;
      this.mappedIndices[currentIndex] = fromPosition;
      this.segmentIndices[fromPosition] = currentIndex;
      this.mappedIndices[fromPosition] = lower ? fromPosition + 1 : fromPosition - 1;
    }

    @Override
    public int getSegmentIndex(int index) {
      return this.segmentIndices[index];
    }

    @Override
    public int getMappedIndex(int index) {
      return this.mappedIndices[index];
    }
  }
  /**
   * Class holding a calculation status for the segment arrangement.
   */
  static class SearchResult {
    final ArrayList swaps;
    final LocationCandidate[] segments;
    boolean feasible;
    int score;
    int quality;

    SearchResult(LocationCandidate[] segments, int quality, int score, boolean infeasible,
        ArrayList swaps) {
      this.segments = segments;
      this.score = score;
      // The constructor argument is named infeasible but is stored as feasible, so isFeasible()
      // returns true exactly when buildSolution saw an infeasible candidate.
      this.feasible = infeasible;
      this.swaps = swaps;
      this.quality = quality;
    }

    public boolean isBetterThan(SearchResult other) {
      // Quality decides first, then the summed rank, then fewer swap suggestions.
      if (this.quality > other.quality) {
        return true;
      }
      if (this.quality < other.quality) {
        return false;
      }
      if (this.score > other.score) {
        return true;
      }
      if (this.score < other.score) {
        return false;
      }
      return this.swaps.size() < other.swaps.size();
    }

    public boolean hasSwapCandidates() {
      for (int i = 0; i < this.swaps.size(); i++) {
        if (((SwapRange) this.swaps.get(i)).hasSwap()) {
          return true;
        }
      }
      return false;
    }

    public boolean isFeasible() {
      return feasible;
    }
  }

  /**
   * Value object representing the location weight that is assigned to each segment during
   * calculation.
   */
  static class LocationCandidate {
    static final byte FLAG_INFEASIBLE = 32;
    static final byte FLAG_FIXED = 1;
    static final byte FLAG_LOWER_BOUND = 2;
    static final byte FLAG_MIN_LIMITED = 4;
    static final byte FLAG_MAX_LIMITED = 8;
    static final byte FLAG_GRID_SNAPPED = 16;

    private final double position;
    private final byte flags;
    private final boolean atBoundary;
    private final int rank;

    /**
     * Creates a new {@code LocationCandidate} with given parameters.
     * @param position The segment position.
     * @param rank The flags of the candidate, from which its rank is derived.
     * @param atBoundary Specifies whether the position is the minimum of the segment's location
     *           range.
     */
    LocationCandidate(double position, byte rank, final boolean atBoundary) {
      this.position = position;
      this.flags = rank;
      // Rank order is grid-snapped 16, max-limited 15, min-limited 10, else 0, and infeasible is
      // -1000 so one infeasible segment outweighs any sum of good ranks.
      this.rank = this.isInfeasible() ? -1000 : isGridSnapped() ? 16 : isMaxLimited() ? 15 : isMinLimited() ? 10 : 0;
      this.atBoundary = atBoundary;
    }

    /**
     * Whether the calculated location is not a candidate.
     */
    public boolean isInfeasible() {
      return (flags & FLAG_INFEASIBLE) != 0;
    }

    /**
     * Whether the segment is fixed.
     * @return <code>true</code> if it is a fixed location, <code>false</code> otherwise.
     */
    public boolean isFixed2() {
      return (flags & FLAG_FIXED) != 0;
    }

    public boolean isLowerBound() {
      return (flags & FLAG_LOWER_BOUND) != 0;
    }

    public boolean isMinLimited() {
      return (flags & FLAG_MIN_LIMITED) != 0;
    }

    public boolean isMaxLimited() {
      return (flags & FLAG_MAX_LIMITED) != 0;
    }

    /**
     * Whether the location is snapped to the grid.
     */
    public boolean isGridSnapped() {
      return (flags & FLAG_GRID_SNAPPED) != 0;
    }

    /**
     * Returns current segment rank.
     */
    public int getRank() {
      return this.rank;
    }

    public boolean isAtBoundary() {
      return this.atBoundary;
    }

    /**
     * Gets this segment's position.
     * @return The value of the location candidate.
     */
    public double getPosition() {
      return this.position;
    }
  }

  /**
   * Moves segments that prefer a maximum alignment as far up as their overlapping upper neighbors
   * allow and afterwards segments that prefer a minimum alignment as far down as their overlapping
   * lower neighbors allow, snapping to the grid where possible.
   */
  public static final void alignSegments(final Channel channel, PathSearchConfiguration configuration) {
    final boolean vertical = channel.isVertical();
    final Grid grid = configuration.getEdgeRouter().getGrid();
      
    double minDist = 0;
    final int segmentCount = channel.segmentCount();
    int i = segmentCount - 1;
    boolean reverseMode = false;

    // First phase: max aligned segments in descending order, second phase: min aligned segments in
    // ascending order
    while (reverseMode ? i < segmentCount : i >= 0) {
      SegmentInfo seg1 = channel.getSegment(i);

      int minAlignment = (byte) seg1.getPreferredAlignment().value();
      int targetAlignment = (byte) Alignment.MAX.value();

      if (!reverseMode) {
        if (minAlignment == targetAlignment) {
          double p = seg1.getLocationRange().getMax();
          minDist = getMinDistance(seg1, configuration);

          // stay below all upper segments that overlap this segment
          for (int j = i + 1; j < segmentCount; j++) {
            SegmentInfo seg2 = channel.getSegment(j);
            double targetDist = Math.max(minDist, getMinDistance(seg2, configuration));

            // Only upper segments closer than the required distance limit the upward move.
            if (seg1.getMaxExtension().distanceTo(seg2.getMaxExtension()) < targetDist) {
              p = Math.min(p, channel.getCurrentLocation(seg2) - targetDist);
            }
          }
          double oldPos = channel.getCurrentLocation(seg1);
          double newPos = p;
          newPos =
              grid == null || isFixedOrStrong(seg1) ? p : grid.b(new Interval(oldPos, p),
                  vertical) ? grid.b(newPos, new Interval(oldPos, p), vertical) : oldPos;
          // Segments are only ever moved up in this phase, never down.
          if (newPos > oldPos) {
            channel.setCurrentLocation(seg1, newPos);
          }
        }
        i--;
      } else {
        if (minAlignment == (byte) Alignment.MIN.value()) {
          double extent = seg1.getLocationRange().getMin();
          minDist = getMinDistance(seg1, configuration);

          // stay above all lower segments that are closer than the required distance
          for (int j = i - 1; j >= 0; j--) {
            SegmentInfo seg2 = channel.getSegment(j);
            double targetDist = Math.max(minDist, getMinDistance(seg2, configuration));
            // Lower segments closer than the required distance, not only overlapping ones, push
            // this segment up.
            if (seg1.getMaxExtension().distanceTo(seg2.getMaxExtension()) < targetDist) {
              extent = Math.max(extent, channel.getCurrentLocation(seg2) + targetDist);
            }
          }
          double oldPos = channel.getCurrentLocation(seg1);
          double newPos = extent;
          newPos =
              grid == null || isFixedOrStrong(seg1) ? extent : grid.b(new Interval(oldPos, extent),
                  vertical) ? grid.b(newPos, new Interval(oldPos, extent), vertical) : oldPos;
          // In this phase segments are only ever moved down.
          if (newPos < oldPos) {
            channel.setCurrentLocation(seg1, newPos);
          }
        }

        // traverse segments in ascending order
        i++;
      }

      // Switches to the ascending phase once the descending one has passed segment 0.
      if (!reverseMode && i < 0) {
        i = 0;
        reverseMode = true;
      }
    }
  }

  private static double getMinDistance(SegmentInfo seg, PathSearchConfiguration cfg) {
    EdgeRouter router = cfg.getEdgeRouter();
    // Segments without an edge take the largest minimum distance of the edges in their group.
    return seg.getEdge() != null ? router.getEdgeLayoutDescriptor(seg.getEdge())
        .getMinimumEdgeToEdgeDistance() : getGroupMinDistance(seg.getSegmentGroup(), cfg);
  }
  
  private static double getGroupMinDistance(SegmentGroup group, PathSearchConfiguration cfg) {
    if (group == null) 
      return 0;
    
    double d = 0;

    EdgeRouter router = cfg.getEdgeRouter();
    ArrayList stack = new ArrayList();
    stack.add(group);
    while (!stack.isEmpty()) {
      SegmentGroup grp = (SegmentGroup) stack.remove(stack.size()-1);
      
      for (Iterator infos = grp.getSegmentInfos().iterator(); infos.hasNext();) {
        SegmentInfo info = (SegmentInfo) infos.next();
        if (info.getEdge() != null) {
          d = Math.max(d, router.getEdgeLayoutDescriptor(info.getEdge())
              .getMinimumEdgeToEdgeDistance());          
        } else if (info.getSegmentGroup() != null && info.getSegmentGroup() != grp) {
          stack.add(info.getSegmentGroup());
        }
      }
    }

    return d;
  }
}
