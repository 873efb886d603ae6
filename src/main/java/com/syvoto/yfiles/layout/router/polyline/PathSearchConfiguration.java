package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings and shared data of one run of the path search.
 */
public class PathSearchConfiguration {

  private final LayoutGraph graph;
  private final Map<Edge, EdgePortCandidates> edgePortCandidates = new HashMap<Edge, EdgePortCandidates>();

  public PathSearchConfiguration(LayoutGraph graph) {
    this.graph = graph;
  }

  /**
   * Returns the graph being routed.
   */
  public LayoutGraph getGraph() {
    return graph;
  }

  /**
   * Returns the port candidates of the given edge, collected on the first request and kept for
   * the run.
   */
  EdgePortCandidates getEdgePortCandidates(Edge edge) {
    EdgePortCandidates candidates = edgePortCandidates.get(edge);
    if (candidates == null) {
      candidates = new EdgePortCandidates(edge);
      edgePortCandidates.put(edge, candidates);
    }
    return candidates;
  }
}
