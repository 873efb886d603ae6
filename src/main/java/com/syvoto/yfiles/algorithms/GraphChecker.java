package com.syvoto.yfiles.algorithms;

/**
 * Tests of structural properties of graphs.
 */
public final class GraphChecker {
  private GraphChecker() {
  }

  /**
   * Whether the graph has no directed cycle; self-loops are cycles.
   */
  public static boolean isAcyclic(final Graph graph) {
    return NodeOrders.topological(graph, new int[graph.nodeCount()]);
  }

  /**
   * Whether the graph has a directed cycle.
   */
  public static boolean isCyclic(final Graph graph) {
    return !isAcyclic(graph);
  }

  /**
   * Whether every node can be reached from every other ignoring edge directions.
   */
  public static boolean isConnected(final Graph graph) {
    return GraphConnectivity.isConnected(graph);
  }

  public static boolean isSelfLoopFree(final Graph graph) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Whether the graph is a tree, ignoring edge directions.
   * @see Trees#isTree(Graph)
   */
  public static boolean isTree(final Graph graph) {
    return Trees.isTree(graph);
  }
}
