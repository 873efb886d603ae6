package com.syvoto.yfiles.algorithms;

/**
 * Independent sets: sets of nodes no two of which are joined by an edge.
 */
public final class IndependentSets {
  private IndependentSets() {
  }

  /**
   * Returns a maximal independent set, chosen greedily: a node of smallest remaining degree is
   * taken and its neighbours are dropped, until no node is left.
   */
  public static NodeList getIndependentSet(final Graph graph) {
    final int n = graph.nodeCount();
    final int[] degree = new int[n];
    final boolean[] done = new boolean[n];
    final BHeapIntNodePQ queue = new BHeapIntNodePQ(graph);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      degree[v.index()] = v.degree();
      queue.add(v, v.degree());
    }
    final NodeList result = new NodeList();
    while (!queue.isEmpty()) {
      final Node v = queue.removeMin();
      done[v.index()] = true;
      result.addLast(v);
      for (INodeCursor nc = v.getNeighborCursor(); nc.ok(); nc.next()) {
        final Node w = nc.node();
        if (!done[w.index()]) {
          done[w.index()] = true;
          queue.remove(w);
          // the neighbours of a dropped node lose one edge
          for (INodeCursor nc2 = w.getNeighborCursor(); nc2.ok(); nc2.next()) {
            final Node u = nc2.node();
            if (!done[u.index()]) {
              degree[u.index()]--;
              queue.decreasePriority(u, degree[u.index()]);
            }
          }
        }
      }
    }
    queue.dispose();
    return result;
  }
}
