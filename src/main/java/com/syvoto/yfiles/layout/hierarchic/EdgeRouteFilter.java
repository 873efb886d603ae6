/*
 * Which edges a layout run routes: where the graph marks its affected edges
 * (LayoutKeys.AFFECTED_EDGES_DPKEY), only the marked ones are routed and the others keep their
 * paths.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;

/**
 * Tells which edges of the graph are routed in the current layout run.
 */
final class EdgeRouteFilter {
  private final IDataProvider affectedEdges;

  private EdgeRouteFilter(IDataProvider affectedEdges) {
    this.affectedEdges = affectedEdges;
  }

  /**
   * Returns the filter of the affected edges the graph marks, or null where it marks none.
   */
  static EdgeRouteFilter fromGraph(LayoutGraph graph) {
    IDataProvider affectedEdges = graph.getDataProvider(LayoutKeys.AFFECTED_EDGES_DPKEY);
    return affectedEdges != null ? new EdgeRouteFilter(affectedEdges) : null;
  }

  /**
   * Returns whether only a subset of the edges is routed.
   */
  boolean isSubsetMode() {
    return affectedEdges != null;
  }

  /**
   * Returns whether the edge keeps its path, being outside the routed subset.
   */
  boolean isExcluded(Edge edge) {
    return !affectedEdges.getBool(edge);
  }
}
