package com.syvoto.yfiles.algorithms;

/**
 * Orders of graph elements by their properties.
 */
public final class Sorting {
  private Sorting() {
  }

  /**
   * Returns the nodes ordered by ascending degree; nodes of equal degree keep their order in the
   * graph.
   */
  public static Node[] sortNodesByDegree(final Graph graph) {
    final Node[] nodes = graph.getNodeArray();
    java.util.Arrays.sort(nodes, new java.util.Comparator<Node>() {
      @Override
      public int compare(final Node v, final Node w) {
        return Comparators.compare(v.degree(), w.degree());
      }
    });
    return nodes;
  }
}
