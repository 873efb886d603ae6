package com.syvoto.yfiles.algorithms;

/**
 * Spanning trees, ignoring edge directions. For a graph that is not connected, a spanning forest
 * is returned.
 */
public final class SpanningTrees {
  private SpanningTrees() {
  }

  /**
   * Returns the edges of a spanning tree found by a breadth first search.
   */
  public static EdgeList uniform(final Graph graph) {
    final EdgeList result = new EdgeList();
    final int n = graph.nodeCount();
    final boolean[] seen = new boolean[n];
    final Node[] queue = new Node[n];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (seen[nc.node().index()]) {
        continue;
      }
      int tail = 0;
      queue[tail++] = nc.node();
      seen[nc.node().index()] = true;
      for (int head = 0; head < tail; head++) {
        final Node v = queue[head];
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          final Node w = ec.edge().opposite(v);
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            queue[tail++] = w;
            result.addLast(ec.edge());
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns the edges of a spanning tree of least total cost (Kruskal), with the costs given as
   * doubles by <code>cost</code>.
   */
  public static EdgeList minimum(final Graph graph, final IDataProvider cost) {
    final Edge[] edges = graph.getEdgeArray();
    java.util.Arrays.sort(edges, Comparators.createDoubleDataComparator(cost));
    final int[] parent = new int[graph.nodeCount()];
    for (int i = 0; i < parent.length; i++) {
      parent[i] = i;
    }
    final EdgeList result = new EdgeList();
    for (int i = 0; i < edges.length; i++) {
      final int a = find(parent, edges[i].source().index());
      final int b = find(parent, edges[i].target().index());
      if (a != b) {
        parent[a] = b;
        result.addLast(edges[i]);
      }
    }
    return result;
  }

  private static int find(final int[] parent, int i) {
    while (parent[i] != i) {
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }
}
