package com.syvoto.yfiles.algorithms;

/**
 * Transitive closure of directed graphs.
 */
public final class Transitivity {
  private Transitivity() {
  }

  /**
   * Adds an edge from each node to every other node it reaches along a directed path, unless
   * there is such an edge already.
   */
  public static void transitiveClosure(final Graph graph) {
    final int n = graph.nodeCount();
    final Node[] nodes = graph.getNodeArray();
    final boolean[] reached = new boolean[n];
    final Node[] queue = new Node[n];
    for (int i = 0; i < nodes.length; i++) {
      final Node v = nodes[i];
      java.util.Arrays.fill(reached, false);
      int tail = 0;
      for (INodeCursor nc = v.getSuccessorCursor(); nc.ok(); nc.next()) {
        if (!reached[nc.node().index()]) {
          reached[nc.node().index()] = true;
          queue[tail++] = nc.node();
        }
      }
      for (int head = 0; head < tail; head++) {
        for (INodeCursor nc = queue[head].getSuccessorCursor(); nc.ok(); nc.next()) {
          final Node w = nc.node();
          if (!reached[w.index()]) {
            reached[w.index()] = true;
            queue[tail++] = w;
          }
        }
      }
      final int reachedCount = tail;
      for (int k = 0; k < reachedCount; k++) {
        final Node w = queue[k];
        if (w != v && v.getEdgeTo(w) == null) {
          graph.createEdge(v, w);
        }
      }
    }
  }
}
