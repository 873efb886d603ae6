/*
 * The grouping of a graph as the newer layout algorithms use it: the same tree of group nodes as
 * GraphGrouping, which also names the graph it was read from.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashSet;
import java.util.Set;

public class GroupingSupport extends GraphGrouping {
  private final Graph graph;

  public GroupingSupport(Graph graph) {
    super(graph);
    this.graph = graph;
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Returns the innermost group that contains both nodes, or the root (null) if there is none.
   */
  public Node getNearestCommonAncestor(Node n1, Node n2) {
    Set<Node> ancestors = new HashSet<Node>();
    for (Node p = getParent(n1); p != null; p = getParent(p)) {
      ancestors.add(p);
    }
    for (Node p = getParent(n2); p != null; p = getParent(p)) {
      if (ancestors.contains(p)) {
        return p;
      }
    }
    return getRoot();
  }
}
