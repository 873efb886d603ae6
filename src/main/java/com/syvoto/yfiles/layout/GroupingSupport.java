/*
 * The grouping of a graph as the newer layout algorithms use it: the same tree of group nodes as
 * GraphGrouping, which also names the graph it was read from.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Graph;

public class GroupingSupport extends GraphGrouping {
  private final Graph graph;

  public GroupingSupport(Graph graph) {
    super(graph);
    this.graph = graph;
  }

  public Graph getGraph() {
    return graph;
  }
}
