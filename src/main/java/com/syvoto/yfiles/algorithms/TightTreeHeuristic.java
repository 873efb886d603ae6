package com.syvoto.yfiles.algorithms;

/**
 * The tight tree heuristic of the network simplex rank assignment: it shifts feasible ranks until
 * the tight edges, those whose rank difference equals their minimal length, connect all nodes.
 */
class TightTreeHeuristic {
  TightTreeHeuristic() {
  }

  /**
   * Grows a tree of tight edges from the first node. While nodes are left out, the edge with the
   * least slack between the tree and the rest is made tight by shifting the ranks of all tree
   * nodes towards it; shifting by the least slack keeps every edge feasible.
   * @param ranks node ranks by node index with <code>ranks[t] - ranks[s] &gt;= minLengths[e]</code>
   * for every edge e from s to t; changed in place
   * @param minLengths minimal edge lengths by edge index
   * @param timeLimit the time in milliseconds after which the ranks are left as they are
   */
  void growTightTree(final Graph graph, final int[] ranks, final int[] minLengths, final long timeLimit) {
    final long startTime = System.currentTimeMillis();
    final int n = graph.nodeCount();
    if (n == 0) {
      return;
    }
    final boolean[] inTree = new boolean[n];
    final Node[] treeNodes = new Node[n];
    int treeSize = 0;
    treeNodes[treeSize++] = graph.firstNode();
    inTree[graph.firstNode().index()] = true;
    while (true) {
      // extend the tree along tight edges
      for (int i = 0; i < treeSize; i++) {
        for (IEdgeCursor ec = treeNodes[i].getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          final Node w = e.opposite(treeNodes[i]);
          if (!inTree[w.index()] && slack(e, ranks, minLengths) == 0) {
            inTree[w.index()] = true;
            treeNodes[treeSize++] = w;
          }
        }
      }
      if (treeSize == n || System.currentTimeMillis() - startTime >= timeLimit) {
        return;
      }
      Edge best = null;
      for (int i = 0; i < treeSize; i++) {
        for (IEdgeCursor ec = treeNodes[i].getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (!inTree[e.opposite(treeNodes[i]).index()]
              && (best == null || slack(e, ranks, minLengths) < slack(best, ranks, minLengths))) {
            best = e;
          }
        }
      }
      if (best == null) {
        // the remaining nodes are not connected to the tree
        return;
      }
      // An edge leaving the tree is tightened by raising the tree, one entering it by lowering it.
      final int delta = inTree[best.source().index()] ? slack(best, ranks, minLengths)
          : -slack(best, ranks, minLengths);
      for (int i = 0; i < treeSize; i++) {
        ranks[treeNodes[i].index()] += delta;
      }
    }
  }

  private static int slack(final Edge e, final int[] ranks, final int[] minLengths) {
    return ranks[e.target().index()] - ranks[e.source().index()] - minLengths[e.index()];
  }
}
