/*
 * Collects the result of a path search per edge: the solution paths, one EdgeInfo per path that is
 * built lazily, EdgeInfos stored explicitly, and EdgeInfos built from the current layout of edges
 * the router does not affect. getEdgeInfo(Edge) checks these sources in that order and falls back
 * to the existing layout only for unaffected edges. It caches such an info only if its segments
 * form a connected chain, and it then registers the info's path so later lookups take the first
 * branch. storeEdgeInfo and that cache step keep the path and info maps consistent.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;

/**
 * Represents the result of a pathsearch computation.
 */
public class PathSearchResult {

  /**
   * Handed to every EdgeInfo built here; it also supplies the graph and the edge router used for
   * the layout fallback.
   */
  private final PathSearchConfiguration configuration;

  /**
   * Edge to Path: filled by setPath, storeEdgeInfo and the layout fallback.
   */
  private final IEdgeMap pathsByEdge;
  /**
   * Path to EdgeInfo: keys use Path's equals and hashCode.
   */
  private final HashMap edgeInfoByPath;
  /**
   * EdgeInfos given through storeEdgeInfo, used when an edge has no path.
   */
  private final IEdgeMap edgeInfos;
  /**
   * EdgeInfos built from the current layout of unaffected edges, holding only those that passed
   * hasValidSegments.
   */
  private final IEdgeMap cachedEdgeInfos;
  private boolean complete;

  /**
   * Initializes a new PathSearchResult instance.
   * @param configuration the configuration for this result
   */
  public PathSearchResult(PathSearchConfiguration configuration) {
    this.configuration = configuration;
    pathsByEdge = Maps.createHashedEdgeMap();
    edgeInfoByPath = new HashMap();
    edgeInfos = Maps.createHashedEdgeMap();
    cachedEdgeInfos = Maps.createHashedEdgeMap();
  }

  /**
   * Gets the EdgeInfo for the given Path. <br>
   * @param p the given path
   * @return the edge info
   */
  public EdgeInfo getEdgeInfo(Path p) {
    // Built on first request, so repeated calls with the same path return the same instance.
    EdgeInfo ei = (EdgeInfo) edgeInfoByPath.get(p);
    if (ei == null) {
      ei = new EdgeInfo(p, configuration);
      edgeInfoByPath.put(p, ei);
    }
    return ei;
  }

  /**
   * Gets the EdgeInfo for the given Edge. <br>
   * Previously set Paths for the given Edge will be converted to an EdgeInfo which will be stored for this edge.
   * @param e the given edge to get the edge info for
   * @return the edge info for the given edge, or <code>null</code> if none is available
   */
  public EdgeInfo getEdgeInfo(Edge e) {
    // A known path takes precedence over stored and cached infos.
    Path p = getPath(e);
    EdgeInfo ei = null;
    if (p != null) {
      ei = (EdgeInfo) edgeInfoByPath.get(p);
      if (ei == null) {
        ei = new EdgeInfo(p, configuration);
        edgeInfoByPath.put(p, ei);
      }
    } else if (edgeInfos.get(e) != null) {
      return (EdgeInfo) edgeInfos.get(e);
    } else if (!configuration.getEdgeRouter().isAffected(e, e.getGraph())) {
      ei = (EdgeInfo) cachedEdgeInfos.get(e);
      // A failed check stores nothing, so each later call builds and tests a new EdgeInfo again.
      if (ei == null) {
        EdgeInfo cachedInfo = new EdgeInfo(e, configuration);
        // An info with no segments is dropped, and the method returns null.
        if (cachedInfo.segmentCount() > 0) {
          // only cache the info if its segments form a connected path
          if (hasValidSegments(configuration.getGraph(), e, cachedInfo)) {
            ei = cachedInfo;
            cachedEdgeInfos.set(e, ei);
            // Registering the path makes getPath(e) return it and sends later lookups for e
            // through the first branch.
            if (ei.path != null) {
              pathsByEdge.set(e, ei.path);
              edgeInfoByPath.put(ei.path, ei);
            }
          }
        }
      }
    }
    return ei;
  }

  /**
   * Checks whether the segments of the given info match the edge's bends or are connected end to end.
   */
  private static boolean hasValidSegments(LayoutGraph graph, Edge e, EdgeInfo ei) {
    // The points of the edge layout are its bends, so n bends give n + 1 segments; for example, 2
    // bends give 3 segments.
    int expectedSegments = graph.getEdgeLayout(e).pointCount() + 1;
    // A segment count that matches the bends, or a single segment or none, is accepted without
    // checking the geometry.
    if ((ei.segmentCount() == expectedSegments) || (ei.segmentCount() <= 1)) {
      return true;
    }
    // Index 1 exists here because the count is above 1; the walk compares each segment with the
    // one before it until getNextSegment returns null.
    SegmentInfo current = ei.getSegmentInfo(1);
    SegmentInfo previous = ei.getSegmentInfo(0);
    while (current != null) {
      if (!areSegmentsConnected(previous, current)) {
        return false;
      }
      previous = current;
      current = ei.getNextSegment(current);
    }
    return true;
  }

  /**
   * Location is a segment's fixed coordinate and maxExtension its span along its direction. UP and
   * LEFT run from the span's max to its min, RIGHT and DOWN from min to max, and coordinates are
   * compared exactly. Example: UP at x=10 spanning 20..50 ends at (10,20); RIGHT at y=20 spanning
   * 10..40 starts at (10,20), so previous location 10 equals current min 10 and current location
   * 20 equals previous min 20.
   */
  private static boolean areSegmentsConnected(SegmentInfo previous, SegmentInfo current) {
    if (previous.getDirection() == Direction.UP) {
        if (current.getDirection() == Direction.UP)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMin() == current.getMaxExtension().getMax());

        if (current.getDirection() == Direction.RIGHT)
          return (previous.getLocation() == current.getMaxExtension().getMin() && current.getLocation() == previous.getMaxExtension().getMin());

        // A reversal counts as connected when both segments lie on one line and touch at the
        // turning point, here at both spans' min.
        if (current.getDirection() == Direction.DOWN)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMin() == current.getMaxExtension().getMin());

        if (current.getDirection() == Direction.LEFT)
          return (previous.getLocation() == current.getMaxExtension().getMax() && current.getLocation() == previous.getMaxExtension().getMin());

    } else if (previous.getDirection() == Direction.RIGHT) {
        if (current.getDirection() == Direction.UP)
          return (previous.getLocation() == current.getMaxExtension().getMax() && current.getLocation() == previous.getMaxExtension().getMax());

        if (current.getDirection() == Direction.RIGHT)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMax() == current.getMaxExtension().getMin());

        if (current.getDirection() == Direction.DOWN)
          return (previous.getLocation() == current.getMaxExtension().getMin() && current.getLocation() == previous.getMaxExtension().getMax());

        if (current.getDirection() == Direction.LEFT)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMax() == current.getMaxExtension().getMax());

    } else if (previous.getDirection() == Direction.DOWN) {
        if (current.getDirection() == Direction.UP)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMax() == current.getMaxExtension().getMax());

        if (current.getDirection() == Direction.RIGHT)
          return (previous.getLocation() == current.getMaxExtension().getMin() && current.getLocation() == previous.getMaxExtension().getMax());

        if (current.getDirection() == Direction.DOWN)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMax() == current.getMaxExtension().getMin());

        if (current.getDirection() == Direction.LEFT)
          return (previous.getLocation() == current.getMaxExtension().getMax() && current.getLocation() == previous.getMaxExtension().getMax());

    } else if (previous.getDirection() == Direction.LEFT) {
        if (current.getDirection() == Direction.UP)
          return (previous.getLocation() == current.getMaxExtension().getMax() && current.getLocation() == previous.getMaxExtension().getMin());

        if (current.getDirection() == Direction.RIGHT)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMin() == current.getMaxExtension().getMin());

        if (current.getDirection() == Direction.DOWN)
          return (previous.getLocation() == current.getMaxExtension().getMin() && current.getLocation() == previous.getMaxExtension().getMin());

        if (current.getDirection() == Direction.LEFT)
          return (previous.getLocation() == current.getLocation() && previous.getMaxExtension().getMin() == current.getMaxExtension().getMax());

    }
    // Reached when the previous direction is none of the four or the current direction matched no
    // case.
    throw new IllegalStateException("Illegal Segment Direction!");
  }

  /**
   * Sets the solution path for the given edge.
   * @param e the edge to set the path
   * @param p the given path
   */
  public void setPath(Edge e, Path p) {
    // Only this map changes: an EdgeInfo already built for an older path stays in edgeInfoByPath,
    // and getEdgeInfo(e) then uses the new path.
    pathsByEdge.set(e, p);
  }

  /**
   * Gets the solution path for the given edge.
   * @param e the edge
   * @return the result path for the given edge
   */
  public Path getPath(Edge e) {
    return (Path) pathsByEdge.get(e);
  }

  /**
   * Stores the specified edge info
   * @param e an edge
   * @param edgeInfo the info to store for the specified edge
   */
  void storeEdgeInfo(Edge e, EdgeInfo edgeInfo) {
    // Also registers the info's path, so getPath(e) and getEdgeInfo(e) return matching objects;
    // with a null path only the info is stored, and getEdgeInfo still prefers any path set earlier
    // for e.
    edgeInfos.set(e, edgeInfo);
    Path p = edgeInfo.path;
    if (p != null) {
      edgeInfoByPath.put(p, edgeInfo);
      pathsByEdge.set(e, p);
    }
  }

  /**
   * Replaces the info of the given edge, the same as {@link #storeEdgeInfo(Edge, EdgeInfo)}.
   */
  void setEdgeInfo(Edge e, EdgeInfo edgeInfo) {
    storeEdgeInfo(e, edgeInfo);
  }

  /**
   * Indicates whether this result is complete.
   * @return whether this result is complete
   */
  boolean isComplete() {
    return complete;
  }

  /**
   * Sets whether this result is complete.
   * @param complete whether this result is complete
   */
  void setComplete(boolean complete) {
    // Nothing in this class reads the flag apart from isComplete.
    this.complete = complete;
  }
}
