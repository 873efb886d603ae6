/*
 * Aligns the already routed edges of an edge group before the search starts. initializeEdges looks
 * up the group of the context's edge through the edge group data provider and keeps the members
 * the router does not reroute that have a valid path; it needs at least two of them. Each kept
 * edge is split into typed segments, and processGroups groups the edges segment by segment,
 * narrowing each shared bend segment to a common range. Each edge's path is then rebuilt with its
 * bends at the center of that range and stored in the path search result.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class ParallelEdgeAligner extends PathSearchExtension
{
  private IDataProvider edgeDataProvider;

  private IDataProvider getEdgeDataProvider()
  {
    // Fetched lazily once and cached until cleanUp resets it.
    if (this.edgeDataProvider == null) {
      this.edgeDataProvider = getConfiguration().getGraph().getDataProvider(EdgeRouter.EDGE_GROUP_DP_KEY);
    }
    return this.edgeDataProvider;
  }

  @Override
  protected void cleanUp()
  {
    this.edgeDataProvider = null;
  }

  @Override
  protected void initializeEdges(PathSearchContext context)
  {
    super.initializeEdges(context);

    LayoutGraph graph = getConfiguration().getGraph();
    IDataProvider provider = getEdgeDataProvider();
    EdgeGroupPathSearchExtension.EdgeGroup group = provider != null ? (EdgeGroupPathSearchExtension.EdgeGroup)provider.get(context.getEdges().edge()) : null;
    ArrayList edges;
    if (group != null) {
      EdgeList parallelEdges = new EdgeList();
      for (int i = 0; i < group.getEdges().size(); i++) {
        Edge edge = (Edge)group.getEdges().get(i);
        // Edges that this run reroutes, and edges without a valid path, are left out, so only
        // fixed routed edges are aligned.
        if ((getConfiguration().getEdgeRouter().isAffected(edge, graph)) || (!EdgeRouter.hasValidPath(edge, graph)))
          continue;
        parallelEdges.add(edge);
      }
      // With one edge or none there is nothing to align.
      if (parallelEdges.size() <= 1) {
        return;
      }
      edges = new ArrayList(parallelEdges.size());
      for (IEdgeCursor ec = parallelEdges.edges(); ec.ok(); ec.next()) {
        ParallelEdgeInfo edgeInfo = new ParallelEdgeInfo(ec.edge(), graph);
        edges.add(edgeInfo);
      }

      processGroups(edges, 0);

      PathSearchResult result = getContext().getPathSearchResult();
      // Every kept edge gets a rewritten edge info, even one that ended up in no group.
      for (int i = 0; i < edges.size(); i++) {
        ParallelEdgeInfo currentEdgeInfo = (ParallelEdgeInfo)edges.get(i);
        EdgeInfo searchResultInfo = currentEdgeInfo.toEdgeInfo(getConfiguration());
        result.setEdgeInfo(currentEdgeInfo.edge, searchResultInfo);
      }
    }
  }

  private void processGroups(ArrayList edgeInfos, int dimension)
  {
    // Each recursion level regroups only the members of one group, so edges stay together only
    // while all earlier segments matched.
    ArrayList groups = partitionGroups(edgeInfos, dimension);
    for (Iterator cit = groups.iterator(); cit.hasNext(); ) {
      ArrayList groupInfos = (ArrayList)cit.next();
      unifyIntervals(groupInfos, dimension);
      processGroups(groupInfos, dimension + 1);
    }
  }

  // groups of at least two edges whose segments at the given index share type and coordinate
  private ArrayList partitionGroups(ArrayList edgeInfos, int dimension)
  {
    // Edges with no segment at this index drop out of this and deeper levels.
    ArrayList candidates = new ArrayList(edgeInfos.size());
    for (int i = 0; i < edgeInfos.size(); i++) {
      ParallelEdgeInfo entry = (ParallelEdgeInfo)edgeInfos.get(i);
      if (entry.segments.length > dimension) {
        candidates.add(entry);
      }
    }
    // Sorting by type, then by coordinate, puts near-equal coordinates next to each other for the
    // tolerance check below.
    Comparators.sort(candidates, new GroupIndexComparator(dimension));
    ArrayList groups = new ArrayList();
    ParallelEdgeInfo prev = null;
    ArrayList group = new ArrayList();
    for (Iterator cit = candidates.iterator(); cit.hasNext(); ) {
      ParallelEdgeInfo current = (ParallelEdgeInfo)cit.next();
      // Each edge is compared with its predecessor, not with the first group member; e.g.
      // coordinates 10, 10 and 10.0000005 form one run.
      if ((prev != null) && (
        (current.segmentTypes[dimension] != prev.segmentTypes[dimension]) || 
        (Math.abs(current.coordinates[dimension] - prev.coordinates[dimension]) >= 1.0E-006D)))
      {
        // Runs of a single edge are discarded and the list is reused.
        if (group.size() >= 2) {
          groups.add(group);
          group = new ArrayList();
        } else {
          group.clear();
        }
      }
      group.add(current);
      prev = current;
    }
    if (group.size() >= 2) {
      groups.add(group);
    }
    return groups;
  }

  private void unifyIntervals(ArrayList edgeInfos, int dimension)
  {
    // Only bend segments get a shared interval; all members of a group have the same type at this
    // index, so checking the first one is enough.
    if (!((ParallelEdgeInfo)edgeInfos.get(0)).isBendSegment(dimension)) {
      return;
    }
    Interval unifiedInterval = null;

    for (int i = 0; i < edgeInfos.size(); i++) {
      Interval currentInterval = ((ParallelEdgeInfo)edgeInfos.get(i)).intervals[dimension];
      // Keeps the narrower of two nested intervals and otherwise intersects them; e.g. 0..10 then
      // 2..12 gives 2..10, and a later 3..5 gives 3..5.
      if ((unifiedInterval == null) || (currentInterval.coveredBy(unifiedInterval, 1.0E-006D)))
      {
        unifiedInterval = currentInterval;
      }
      else if (!unifiedInterval.coveredBy(currentInterval, 1.0E-006D)) {
        unifiedInterval = Interval.calculateIntersection(unifiedInterval, currentInterval);
      }
    }
    for (int i = 0; i < edgeInfos.size(); i++)
      ((ParallelEdgeInfo)edgeInfos.get(i)).intervals[dimension] = unifiedInterval;
  }

  static class ParallelEdgeInfo
  {
    /**
     * Types 0 and 1 mark axis-parallel segments; 2 and 3 mark diagonal bends, split by the sign of
     * their slope.
     */
    static final byte SEGMENT_VERTICAL = 0;
    static final byte SEGMENT_HORIZONTAL = 1;
    static final byte BEND_HORIZONTAL_FIRST = 2;
    static final byte BEND_VERTICAL_FIRST = 3;
    final Edge edge;
    final LineSegment[] segments;
    final byte[] segmentTypes;
    final Interval[] intervals;
    final double[] coordinates;

    ParallelEdgeInfo(Edge edge, LayoutGraph graph)
    {
      this.edge = edge;
      this.segments = EdgeRouter.getPathSegments(edge, graph);
      this.segmentTypes = new byte[this.segments.length];
      this.intervals = new Interval[this.segments.length];
      this.coordinates = new double[this.segments.length];

      for (int i = 0; i < this.segments.length; i++) {
        LineSegment segment = this.segments[i];
        boolean isVertical = EdgeRouter.isVertical(segment);
        if ((isVertical) || (EdgeRouter.isHorizontal(segment))) {
          // Straight segments store their constant coordinate: x for a vertical segment, y for a
          // horizontal one.
          this.segmentTypes[i] = (isVertical ? (byte)0 : 1);
          this.coordinates[i] = (isVertical ? segment.getFirstEndPoint().getX() : segment.getFirstEndPoint().getY());

          computeSegmentIntervals(i);
        } else {
          if (EdgeRouter.isPositiveSlope(segment.getSlope())) {
            this.segmentTypes[i] = 2;
          }
          else {
            this.segmentTypes[i] = 3;
          }
          // A bend's coordinate is its start x after a vertical segment and its start y otherwise.
          this.coordinates[i] = (this.segmentTypes[(i - 1)] == 0 ? segment.getFirstEndPoint().getX() : segment.getFirstEndPoint().getY());
        }
      }
    }

    private void computeSegmentIntervals(int i)
    {
      // Runs on straight segment i and fills the interval of a bend at i - 1 only when that bend
      // is itself preceded by a straight segment.
      if ((i <= 1) || (!isBendSegment(i - 1)) || (isBendSegment(i - 2))) return;
      // With straight segments of the same type on both sides, the interval is the bend's own
      // extent, along x when they are vertical and along y when they are horizontal.
      if (this.segmentTypes[i] == this.segmentTypes[(i - 2)]) {
        LineSegment middleSegment = this.segments[(i - 1)];
        if (this.segmentTypes[i] == (byte)0)
          this.intervals[(i - 1)] = new Interval(middleSegment.getFirstEndPoint().getX(), middleSegment.getSecondEndPoint().getX());
        else
          this.intervals[(i - 1)] = new Interval(middleSegment.getFirstEndPoint().getY(), middleSegment.getSecondEndPoint().getY());
        return;
      }
      // For perpendicular neighbours the interval collapses to zero length at the start y of a
      // vertical segment i, or the start x of a horizontal one.
      double location = this.segmentTypes[i] == (byte)0 ? this.segments[i].getFirstEndPoint().getY() : this.segments[i].getFirstEndPoint().getX();

      this.intervals[(i - 1)] = new Interval(location, location);
    }

    public boolean isBendSegment(int segmentIndex)
    {
      return (this.segmentTypes[segmentIndex] == 2) || (this.segmentTypes[segmentIndex] == 3);
    }

    final EdgeInfo toEdgeInfo(PathSearchConfiguration config)
    {
      List pathNodeCosts = new ArrayList(this.segments.length);

      List normalizedSegments = new ArrayList(this.segments.length);
      // The path is rebuilt axis-parallel from its first point, with prev holding the last emitted
      // corner.
      YPoint prev = this.segments[0].getFirstEndPoint();

      for (int i = 1; i < this.segments.length; i++) {
        YPoint next = this.segments[i].getFirstEndPoint();
        byte type = this.segmentTypes[i];
        YPoint turn;
        switch (type)
        {
        case 0:
          // A straight segment adds a corner that keeps prev's x and takes the next start's y (the
          // horizontal case swaps the axes), unless it follows a bend entered from a perpendicular
          // straight segment; the cost is the distance from prev to that start along the other
          // axis.
          if ((!isBendSegment(i - 1)) || (this.segmentTypes[(i - 2)] != 1)) {
            turn = new YPoint(prev.getX(), next.getY());
            normalizedSegments.add(new LineSegment(prev, turn));
            pathNodeCosts.add(Double.valueOf(Math.abs(prev.getX() - next.getX())));
            prev = turn;
          }
          break;
        case 1:
          if ((!isBendSegment(i - 1)) || (this.segmentTypes[(i - 2)] != 0)) {
            turn = new YPoint(next.getX(), prev.getY());
            normalizedSegments.add(new LineSegment(prev, turn));
            pathNodeCosts.add(Double.valueOf(Math.abs(prev.getY() - next.getY())));
            prev = turn;
          }
          break;
        default:
          // bend segments are placed at the center of their unified interval
          double middleCoordinate = this.intervals[i].getCenter();

          // After a vertical segment the corner moves to the interval center in x, otherwise in y;
          // the cost is the center's distance to the next start along that axis.
          boolean isBendSegment1Horizontal = this.segmentTypes[(i - 1)] == 0;

          turn = isBendSegment1Horizontal ? new YPoint(middleCoordinate, prev.getY()) : new YPoint(prev.getX(), middleCoordinate);

          normalizedSegments.add(new LineSegment(prev, turn));
          pathNodeCosts.add(Double.valueOf(Math.abs(isBendSegment1Horizontal ? middleCoordinate - next.getX() : middleCoordinate - next.getY())));

          prev = turn;
        }
      }

      // The last segment always ends at the end point of the original path.
      normalizedSegments.add(new LineSegment(prev, this.segments[(this.segments.length - 1)].getSecondEndPoint()));
      LineSegment[] normalizedSegmentsArray = (LineSegment[])normalizedSegments.toArray(new LineSegment[normalizedSegments.size()]);

      return new EdgeInfo(this.edge, normalizedSegmentsArray, pathNodeCosts, config);
    }
  }

  private static final class GroupIndexComparator implements Comparator<Object> {
    private final int index;

    public GroupIndexComparator(int index) {
      this.index = index;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
      ParallelEdgeAligner.ParallelEdgeInfo a = (ParallelEdgeAligner.ParallelEdgeInfo)lhs;
      ParallelEdgeAligner.ParallelEdgeInfo b = (ParallelEdgeAligner.ParallelEdgeInfo)rhs;
      // Orders by segment type first, then by exact coordinate with no tolerance.
      int typeDiff = a.segmentTypes[this.index] - b.segmentTypes[this.index];
      if (typeDiff != 0) return typeDiff;
      double diff = a.coordinates[this.index] - b.coordinates[this.index];
      return diff == 0.0D ? 0 : diff < 0.0D ? -1 : 1;
    }
  }
}
