package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings and shared data of one run of the path search.
 */
public class PathSearchConfiguration {

  private final LayoutGraph graph;
  private final EdgeRouter edgeRouter;
  private final GroupingSupport grouping;
  private final Map<Edge, EdgePortCandidates> edgePortCandidates = new HashMap<Edge, EdgePortCandidates>();
  private final Map<Edge, ClickInputState> segmentIndices = new HashMap<Edge, ClickInputState>();

  /**
   * Creates the configuration of a run of the given router on the given graph.
   */
  public PathSearchConfiguration(LayoutGraph graph, EdgeRouter edgeRouter) {
    this.graph = graph;
    this.edgeRouter = edgeRouter;
    this.grouping = new GroupingSupport(graph);
  }

  /**
   * Returns the graph being routed.
   */
  public LayoutGraph getGraph() {
    return graph;
  }

  /**
   * Returns the router that runs the path search.
   */
  public EdgeRouter getEdgeRouter() {
    return edgeRouter;
  }

  /**
   * Returns the group structure of the graph.
   */
  public GroupingSupport getGrouping() {
    return grouping;
  }

  /**
   * Returns the port candidates of the given edge, collected on the first request and kept for
   * the run.
   */
  EdgePortCandidates getEdgePortCandidates(Edge edge) {
    EdgePortCandidates candidates = edgePortCandidates.get(edge);
    if (candidates == null) {
      candidates = new PathSearchPortCandidates(edge);
      edgePortCandidates.put(edge, candidates);
    }
    return candidates;
  }

  /**
   * Returns the port candidates of the given edge, the same as {@link #getEdgePortCandidates(Edge)}.
   */
  PathSearchPortCandidates getPathSearchPortCandidates(Edge edge) {
    return (PathSearchPortCandidates) getEdgePortCandidates(edge);
  }

  /**
   * Returns the index of the segments of the other edges that the route of the given edge has to
   * keep its distance to, built on the first request and kept for the run.
   */
  ClickInputState getClickInputState(Edge edge) {
    ClickInputState state = segmentIndices.get(edge);
    if (state == null) {
      state = new ClickInputState(this, edge);
      segmentIndices.put(edge, state);
    }
    return state;
  }
}
