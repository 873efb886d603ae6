package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.Direction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Describes a single transition, i.e., a set of edges whose segments with the same index are
 * handled together.
 */
class TransitionEvent {

  /**
   * Edge infos sharing one segment index; the constructor reads element 0, so the list must hold
   * at least one edge.
   */
  final List<Object> edges;
  final int segmentIndex;
  /**
   * Every interval a candidate was built with; mergeGroups uses it to skip creating a second
   * candidate for an overlap range already present.
   */
  final HashSet intervals = new HashSet();
  final boolean vertical;
  final Grid grid;

  TransitionEvent(List<Object> edges, int segmentIndex, Grid grid) {
    this.edges = edges;
    this.segmentIndex = segmentIndex;
    this.grid = grid;

    // Orientation is taken from the first edge only, so all edges of the event are expected to
    // share it at this segment index.
    SegmentInfo firstSegment = ((EdgeInfo) edges.get(0)).getSegmentInfo(segmentIndex);
    this.vertical = firstSegment.isVertical();
  }

  /**
   * Subdivides the current transition event and returns a list of objects of type
   * TransitionEvent.
   * 
   * @return the resulting transition event list
   */
  YList split() {
    // collect all candidates
    YList candidates = partitionByDirection();

    // this maps edges to the cells they are contained in...
    HashMap edgeCells = new HashMap();
    // Costs are computed once up front; afterwards only candidates that lose edges in removeEdges
    // recompute theirs.
    for (ListCell cell = candidates.firstCell(); cell != null; cell = cell.succ()) {
      Candidate candidate = (Candidate) cell.getInfo();
      candidate.updateCost();
      // Build helper map for edge->cell..
      for (Iterator eIt = candidate.edges.iterator(); eIt.hasNext(); ) {
        EdgeInfo e = (EdgeInfo) eIt.next();
        // Each edge maps to every candidate cell that contains it, so choosing one candidate can
        // reach all overlapping ones.
        boolean contained = edgeCells.containsKey(e);
        List l = contained ? (List) edgeCells.get(e) : new YList();
        if (!contained) {
          edgeCells.put(e, l);
        }
        l.add(cell);
      }
    }

    YList result = new YList();
    // Greedy loop: the cheapest candidate is taken, and its edges are withdrawn from every other
    // candidate, so each edge ends up in at most one chosen group.
    while (candidates.size() > 0) {
      ListCell cc = cheapestCell(candidates);
      Candidate candidate = (Candidate) cc.getInfo();

      // remove chosen candidate
      candidates.removeCell(cc);

      // create sub group
      TransitionEvent subGroup = buildSubGroup(candidate, candidates, edgeCells);
      if (subGroup != null) {
        result.add(subGroup);
      }
    }
    return result;
  }

  /**
   * Assigns a segment group to the chosen candidate's segments and returns the follow-up event for
   * the next segment index, or null when fewer than two edges continue.
   */
  private TransitionEvent buildSubGroup(Candidate chosen, YList candidates,
                                        HashMap edgeCells) {
    // cells of the other candidates that share edges with the chosen one
    HashSet neighbours = new HashSet();
    ArrayList untouched = new ArrayList();
    ArrayList edges = new ArrayList();
    // the segments of the chosen candidate form a new segment group
    List segments = new ArrayList(5);
    SegmentGroup newGroup = new SegmentGroup(chosen.range, segments);
    for (Iterator it = chosen.edges.iterator(); it.hasNext(); ) {
      EdgeInfo eInfo = (EdgeInfo) it.next();

      SegmentInfo segment = eInfo.getSegmentInfo(segmentIndex);
      // A lone edge forms no group; it is neither grouped nor carried into the next event.
      boolean hasMoreEdges = chosen.edges.size() > 1;

      // the new group is only assigned if the candidate holds more than one edge
      if (hasMoreEdges) {
        segments.add(segment);
        segment.setSegmentGroup(newGroup);

        // and go over the edge cell info's in which this segment is
        // contained...
        for (Iterator itCellInfo = eInfo.getEdgeCellInfos().iterator(); itCellInfo.hasNext(); ) {
          EdgeCellInfo ecInfo = (EdgeCellInfo) itCellInfo.next();

          // Only cell infos entering or leaving through this segment index get the group; infos
          // with a null interval on that side are skipped.
          if ((ecInfo.getEnterInterval() != null) &&
              (ecInfo.getEnterSegmentIndex() == segmentIndex)) {
            ecInfo.setEnterSegmentGroup(newGroup);
          }

          if ((ecInfo.getExitInterval() != null) && (ecInfo.getExitSegmentIndex() == segmentIndex)) {
            ecInfo.setExitSegmentGroup(newGroup);
          }
        }
      }

      // An edge whose current segment is its last one has nothing to carry into the next event.
      boolean hasNext = eInfo.segmentCount() > (segmentIndex + 1);
      if (hasMoreEdges && hasNext) {
        // The subgroup is part of the edge, and the edge has more
        // parts.
        edges.add(eInfo);
      }

      // The chosen cell itself is already removed from candidates; it is filtered out here by
      // identity.
      List edgeC = (List) edgeCells.get(eInfo);
      for (Iterator it2 = edgeC.iterator(); it2.hasNext(); ) {
        ListCell otherCell = (ListCell) it2.next();
        if (otherCell.getInfo() != chosen) {
          // The set stops a neighbour shared by several edges from being visited twice, and the
          // list keeps the order of first discovery.
          if (neighbours.add(otherCell)) {
            untouched.add(otherCell);
          }
        }
      }
    }

    // A group built from a single-edge candidate stays empty and is not split.
    if (newGroup.getSegmentInfos().size() > 0) {
      newGroup.split();
    }

    for (int i = 0; i < untouched.size(); i++) {
      ListCell otherCell = (ListCell) untouched.get(i);
      Candidate other = (Candidate) otherCell.getInfo();
      // Neighbours emptied completely are dropped; the others keep their remaining edges with a
      // recomputed cost.
      if (other.removeEdges(chosen.edges)) {
        candidates.removeCell(otherCell);
      }
    }

    // A single continuing edge needs no coordination, so no event is created for it.
    if (edges.size() > 1) {
      return new TransitionEvent(edges, segmentIndex + 1, grid);
    } else {
      return null;
    }
  }


  /**
   * Iterates over the event's edges and groups them based on their segment directions.
   * <p>
   * First the edges are split into those whose segment has the same direction as the segment of
   * the first edge and the others. Then the edges are sorted by the location of their interim
   * segments. Afterwards, all equal candidates are assembled to one new one. Finally, the
   * candidates of both directions are merged by their ranges.
   */
  private YList partitionByDirection() {
    // The direction of the first edge becomes the reference; every other direction, whichever it
    // is, goes into the second list.
    Direction baseDirection = null;
    ArrayList sDirList = new ArrayList(edges.size());
    ArrayList eDirList = new ArrayList(edges.size());

    // partition all elements according to their direction.
    for (Iterator it = edges.iterator(); it.hasNext(); ) {
      EdgeInfo edgeInfo = (EdgeInfo) it.next();
      SegmentInfo segmentInfo = edgeInfo.getSegmentInfo(segmentIndex);
      Direction direction = segmentInfo.getDirection();

      if (baseDirection == null) {
        baseDirection = direction;
      }
      if (baseDirection == direction) {
        sDirList.add(edgeInfo);
      } else {
        eDirList.add(edgeInfo);
      }
    }

    // Sorting by minimum ascending, then maximum descending, places equal ranges next to each
    // other, which groupByRange relies on.
    LocationComparator cmp = new LocationComparator(this);
    Comparators.sort(sDirList, cmp);
    Comparators.sort(eDirList, cmp);

    YList sameDirGroup;
    YList diffDirGroup;

    // Group sDirList
    sameDirGroup = groupByRange(sDirList);
    diffDirGroup = groupByRange(eDirList);

    return mergeGroups(sameDirGroup, diffDirGroup);
  }

  /**
   * groups a list of EdgeInfo objects by their segment's interim location.
   * 
   * @param pList
   *           the list of EdgeInfo objects to process
   * @return a list of Candidate objects as a result of the grouping
   */
  private YList groupByRange(ArrayList pList) {
    Candidate last = null;
    YList result = new YList();
    for (int i = 0; i < pList.size(); i++) {
      EdgeInfo edgeInfo = (EdgeInfo) pList.get(i);
      // Only neighbouring entries are compared, so edges with the same range (tolerance 1e-06)
      // merge only because the input list is sorted.
      if (last == null ||
          !last.range.hasSameRange(edgeInfo.getSegmentInfo(segmentIndex).getLocationRange(), 1e-06)) {
        last = new Candidate(this, edgeInfo);
        result.add(last);
      } else {
        last.add(edgeInfo);
      }

    }


    // now let each candidate take the edges of earlier candidates whose range covers its own
    // and add new candidates for partial overlaps.
    for (ListCell i = result.firstCell(); i != null; i = i.succ()) {
      Candidate ci = (Candidate) i.getInfo();
      Interval intervalI = ci.range;

      // Each candidate is compared with all earlier ones; a wider earlier range gives its edges to
      // the narrower one.
      for (ListCell j = result.firstCell(); j != i; j = j.succ()) {
        Candidate cj = (Candidate) j.getInfo();
        Interval intervalJ = cj.range;
        if (intervalI.coveredBy(intervalJ, 1e-06)) {
          ci.addEdges(cj.edges);
        } else if (intervalI.intersects(intervalJ, 1e-06)) {
          // For a partial overlap, the intersection becomes its own candidate holding the edges of
          // both, unless a later candidate already has that exact range.
          Interval interval = Interval.calculateIntersection(intervalI, intervalJ);
          boolean needNewCell = true;
          ListCell next = i.succ();
          while (next != null) {
            Interval nextRange = ((Candidate) next.getInfo()).range;
            // The scan stops at the first later candidate that starts beyond the intersection or
            // ends before it.
            boolean isOutside = nextRange.getMin() > (interval.getMin() + 1e-06) ;
              isOutside = isOutside || nextRange.getMax() < interval.getMax() - 1e-06;
            if (isOutside) {
              break;
            }
            if (nextRange.hasSameRange(interval, 1e-06)){
              needNewCell = false;
              break;
            }
            next = next.succ();
          }

          if (needNewCell) {
            Candidate intersected = new Candidate(this, ci, cj, interval);
            // New candidates are inserted ahead of the list walk, so the outer loop also processes
            // them later on.
            if (next == null) {
              result.addLast(intersected);
            } else {
              result.insertBefore(intersected, next);
            }
          }
        }
      }

    }


    return result;
  }

  /**
   * merges two lists of Candidate objects to cells with same interim segment locations
   * 
   * @param sameDirGroup
   *           the first list of Candidate objects
   * @param diffDirGroup
   *           the second list of Candidate objects
   * @return the merge result
   */
  private YList mergeGroups(YList sameDirGroup, YList diffDirGroup) {
    YList resultList = new YList();

    //
    // now merge the same and the different directions arrays
    //
    ListCell i = diffDirGroup.lastCell();
    // Both lists are walked from their last cells backward.
    while (i != null) {
      Candidate ci = (Candidate) i.getInfo();
      Interval intervalI = ci.range;

      ListCell j = sameDirGroup.lastCell();
      while (j != null) {
        Candidate cj = (Candidate) j.getInfo();
        Interval intervalJ = cj.range;

        // Equal range: the different-direction candidate joins the same-direction one and is not
        // added separately.
        if (intervalJ.hasSameRange(intervalI, 1e-06)) {
          cj.absorb(ci);
          break;
        } else if (intervalI.coveredBy(intervalJ, 1e-06)) {
          // The different-direction candidate lies inside the same-direction range, so it takes
          // those edges and is kept.
          ci.addEdges(cj.edges);
          resultList.add(ci);
          break;
        } else if (intervalJ.coveredBy(intervalI, 1e-06)) {
          cj.addEdges(ci.edges);
        } else if (intervalJ.intersects(intervalI, 1e-06)) {
          Interval interval = Interval.calculateIntersection(intervalJ, intervalI);
          if (!intervals.contains(interval)) {
            resultList.add(new Candidate(this, cj, ci, interval));
          }
        }
        j = j.pred();
        // After a full walk with no equal or enclosing match, the different-direction candidate is
        // kept on its own.
        if (j == null) {
          resultList.add(ci);
        }
      }

      i = i.pred();
    }


    // Same-direction candidates come last; splice moves the cells over, leaving sameDirGroup
    // empty.
    resultList.splice(sameDirGroup);
    return resultList;
  }

  /**
   * Result of this method is the cell with the least cost.
   * 
   * @param container
   *           the containing YList object.
   * @returns the cheapest ListCell of the container YList
   */
  private ListCell cheapestCell( YList container) {
    // When every cost is at least Double.MAX_VALUE, or the list is empty, null is returned.
    double chCost = Double.MAX_VALUE;
    ListCell chosen = null;

    for (ListCell cc = container.firstCell(); cc != null; cc = cc.succ()) {
      Candidate c = (Candidate) cc.getInfo();
      double cost = c.getCost();
      if (cost < chCost) {
        chosen = cc;
        chCost = cost;
      }
    }
    return chosen;
  }

  /**
   * A candidate represents a group of edges which target the same interim destination. A candidate
   * is a part of a transition group. This class provides a cost calculation.
   */
  static class Candidate {
    private static final double UNALIGNED_PENALTY = 1.0;
    private static final double CROWDING_WEIGHT = 5.0;
    YList edges;
    Set edgeSet;
    Interval range;
    double cost;

    private final TransitionEvent owner;

    /**
     * Creates a new candidate object with only one edge. This constructor is used in to create
     * candidates in the TransitionEvent's groupByRange method
     * 
     * @param owner
     *           the TransitionEvent this candidate belongs to
     * @param edgeInfo
     *           the initial edge holding the interim location
     */
    Candidate(TransitionEvent owner, EdgeInfo edgeInfo) {
      this.owner = owner;
      edges = new YList();
      edgeSet = new HashSet();
      edges.add(edgeInfo);
      edgeSet.add(edgeInfo);

      SegmentInfo segmentInfo = edgeInfo.getSegmentInfo(this.owner.segmentIndex);
      range = segmentInfo.getLocationRange();

      // Registers the range so mergeGroups does not build a duplicate intersection candidate.
      this.owner.intervals.add(range);
    }

    Candidate(TransitionEvent owner, Candidate a, Candidate b, Interval interval) {
      this.owner = owner;

      // Starts with a's edges; b's edges are added through the set, so shared edges appear once.
      edges = new YList(a.edges);
      edgeSet = new HashSet(a.edgeSet);

      addEdges(b.edges);

      range = interval;
      this.owner.intervals.add(range);
    }

    /**
     * Adds an edge to the candidates list of edges
     * 
     * @param o
     *           the edge to add
     */
    public void add(EdgeInfo o) {
      // The set guards against duplicates in the ordered list.
      if (edgeSet.add(o)) {
        edges.add(o);
      }
    }

    public void addEdges(YList edgelist) {
      for (Iterator olIt = edgelist.iterator(); olIt.hasNext(); ) {
        add((EdgeInfo) olIt.next());
      }
    }

    public void absorb(Candidate other) {
      // splice empties other's list, so other must not be used after absorbing.
      edges.splice(other.edges);
      edgeSet.addAll(other.edgeSet);
    }

    /**
     * allows for access to the candidate's cost. If no cost is calculated, 0 is returned
     * 
     * @return the currently stored cost.
     */
    public double getCost() {
      return cost;
    }

    /**
     * Calculates the cost for this candidate. It adds the average distance between this
     * candidate's range and the preferred end of each edge's interval, relative to the interval's
     * size. Another part calculates how densely packed this candidate is, and a penalty is added
     * if the range is not aligned to the grid.
     * @see CROWDING_WEIGHT
     */
    final void updateCost() {
      double distSum = 0;
      Candidate cand = this;

      // CROWDING_WEIGHT * (event edges / candidate edges - 1). Example: 6 event edges and 2 in the
      // candidate give 5 * (3 - 1) = 10; a candidate holding all edges gives 0.
      double packedness = (CROWDING_WEIGHT * (((owner.edges.size() / (double) edges.size())) - 1));
      // A penalty of 1.0 when a grid is set and the range is not aligned to it; no grid means no
      // penalty.
      double tristate = owner.grid == null || owner.grid.isAligned(this.range, owner.vertical) ? 0 : 1.0;
      tristate *= UNALIGNED_PENALTY;
      for (Iterator it = edges.iterator(); it.hasNext(); ) {
        EdgeInfo e = (EdgeInfo) it.next();

        SegmentInfo segmentInfo = e.getSegmentInfo(owner.segmentIndex);
        Interval interval = segmentInfo.getLocationRange();

        // Zero-size intervals are skipped to avoid dividing by zero; such an edge still counts in
        // the divisor of the average.
        if (interval.getSize() != 0) {
            byte preferredAlignment = (byte) segmentInfo.getPreferredAlignment().value();
            if (preferredAlignment == (byte) Alignment.MIN.value()) {
                // Distance to the preferred end, scaled by interval size. Example: distance 2
                // within an interval of size 10 adds 0.2.
                distSum += (cand.range.distanceTo(interval.getMin()))/(interval.getSize());
            }
            if (preferredAlignment == (byte) Alignment.MAX.value()) {
                distSum += (cand.range.distanceTo(interval.getMax()))/(interval.getSize());
            }
        }

      }
      cost = tristate + packedness + (distSum / edges.size());
    }

    /**
     * Removes all given edges from the candidate. This method returns true, if and only if all
     * edges of this candidate where removed.
     * 
     * @param edges
     *           a container with edges to remove.
     * @return true if and only if all edges of this candidate have been removed.
     */
    public boolean removeEdges(YList edges) {
      // The set is not updated when every edge is removed; the candidate is then discarded by the
      // caller.
      this.edges.removeAll(edges);
      if (this.edges.size() == 0) {
        return true;
      }
      edgeSet.removeAll(edges);
      updateCost();
      return false;
    }
  }

  /**
   * A comparator for EdgeInfo that compares by the location of the segment with the owner's
   * segment index.
   */
  private static final class LocationComparator implements Comparator<Object> {

    private final TransitionEvent owner;

    public LocationComparator(TransitionEvent owner) {
      this.owner = owner;
    }

    @Override
    public final int compare(Object a, Object b) {
      EdgeInfo a1 = (EdgeInfo) a;

      Interval intervalA = a1.getSegmentInfo(owner.segmentIndex).getLocationRange();
      double locA = intervalA.getMin();

      EdgeInfo b1 = (EdgeInfo) b;
      Interval intervalB = b1.getSegmentInfo(owner.segmentIndex).getLocationRange();
      double locB = intervalB.getMin();

      if (locA < locB) {
        return -1;
      } else if (locA > locB) {
        return 1;
      }

      // for equal minima, the interval with the larger maximum comes first
      locA = intervalA.getMax();
      locB = intervalB.getMax();
      if (locA > locB) {
        return -1;
      }
      if (locA < locB) {
        return 1;
      }
      return 0;
    }
  }

}
