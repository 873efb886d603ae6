package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The segments of the fixed routes of the other edges (those the router leaves as they are) that
 * the route of one edge keeps its minimum edge to edge distance to, with the search areas in which
 * the path search looks for them.
 */
class ClickInputState {
  private final List<Object> orthogonalSegments = new ArrayList<Object>();
  private final List<Object> allSegments = new ArrayList<Object>();
  private final double distance;

  ClickInputState(PathSearchConfiguration configuration, Edge edge) {
    LayoutGraph graph = configuration.getGraph();
    EdgeRouter router = configuration.getEdgeRouter();
    this.distance = router != null ? router.getEdgeLayoutDescriptor(edge).getMinimumEdgeToEdgeDistance() : 0;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge other = ec.edge();
      if (other == edge || (router != null && router.isAffected(other, graph))) {
        continue;
      }
      LineSegment[] segments = EdgeRouter.getPathSegments(other, graph);
      for (int i = 0; i < segments.length; i++) {
        allSegments.add(segments[i]);
        if (EdgeRouter.isRelevantSegment(segments[i])) {
          orthogonalSegments.add(segments[i]);
        }
      }
    }
  }

  /**
   * Returns the orthogonal segments (for <code>true</code>) or all segments of the other edges.
   */
  List<Object> getSegments(boolean orthogonalOnly) {
    return Collections.unmodifiableList(orthogonalOnly ? orthogonalSegments : allSegments);
  }

  /**
   * Returns the area around the given interval, between the cell left and the cell entered, in
   * which segments of other edges are too near: for a straight move the band from the far side of
   * the previous cell to the interval, else the interval itself, widened by the minimum edge to
   * edge distance on each side across the move.
   */
  YRectangle createSearchArea(PartitionCell previousCell, PartitionCell cell, OrthogonalInterval interval,
                              boolean straight) {
    double rangeMin = interval.getRange().getMin() - distance;
    double rangeMax = interval.getRange().getMax() + distance;
    double from = interval.getLocation();
    double to = interval.getLocation();
    if (straight && previousCell != null) {
      if (interval.isVertical()) {
        from = Math.min(from, previousCell.getMinX());
        to = Math.max(to, previousCell.getMaxX());
      } else {
        from = Math.min(from, previousCell.getMinY());
        to = Math.max(to, previousCell.getMaxY());
      }
    }
    if (interval.isVertical()) {
      return new YRectangle(from, rangeMin, to - from, rangeMax - rangeMin);
    }
    return new YRectangle(rangeMin, from, rangeMax - rangeMin, to - from);
  }

  /**
   * Returns the segments of the other edges that intersect the given area.
   */
  List<Object> findSegments(YRectangle area) {
    List<Object> result = new ArrayList<Object>();
    for (Object o : allSegments) {
      LineSegment segment = (LineSegment) o;
      if (segment.intersects(area)) {
        result.add(segment);
      }
    }
    return result;
  }
}
