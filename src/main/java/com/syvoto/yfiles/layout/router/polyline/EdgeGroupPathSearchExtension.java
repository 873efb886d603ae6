package com.syvoto.yfiles.layout.router.polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the groups of edges that run in parallel, as they are registered under
 * {@link EdgeRouter#EDGE_GROUP_DP_KEY}.
 */
class EdgeGroupPathSearchExtension {

  private EdgeGroupPathSearchExtension() {
  }

  /**
   * A group of edges that run in parallel and whose segments are aligned.
   */
  static class EdgeGroup {
    private final List<Object> edges = new ArrayList<Object>();

    /**
     * Returns the edges of the group, in the order they were added.
     */
    List<Object> getEdges() {
      return edges;
    }

    void addEdge(Object edge) {
      edges.add(edge);
    }
  }
}
