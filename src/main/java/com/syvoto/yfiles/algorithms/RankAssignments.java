/*
 * Assigns integer layers (ranks) to graph nodes by handing the work to SimplexRanker or
 * SimpleRanker. The shorter overloads only fill in defaults: no step limit (Long.MAX_VALUE), no
 * leadsRight map, no node to delete and no compaction. The map-based simple variant copies node
 * and edge values into arrays indexed by index(), lets the ranker work on those arrays, and writes
 * only the node array back into node2layer. Each method returns whatever int the ranker returns.
 */
package com.syvoto.yfiles.algorithms;

/**
 * Computes the rank assignments for a given hierarchy.
 */
public final class RankAssignments {
  
  /**
   * Private so the class, which holds only static methods, cannot be instantiated.
   */
  private RankAssignments(){}

  public static final int simplex(Graph g,
    INodeMap node2layer, IDataProvider isSource, IDataProvider isTarget) {
    return simplex(g, node2layer, isSource, isTarget,
        Long.MAX_VALUE);
  }

  public static final int simplex(Graph g,
      INodeMap node2layer, IDataProvider isSource, IDataProvider isTarget,
      long stepLimit) {
    return simplex(g, node2layer, isSource, isTarget,
        null, null, false, stepLimit);
  }

  public static final int simplex(Graph g,
      INodeMap node2layer, IDataProvider isSource, IDataProvider isTarget,
      IEdgeMap leadsRight, Node node2Delete, boolean compact) {
    return simplex(g, node2layer, isSource, isTarget, leadsRight, node2Delete,
        compact, Long.MAX_VALUE);
  }

  public static final int simplex(Graph g,
      INodeMap node2layer, IDataProvider isSource, IDataProvider isTarget,
      IEdgeMap leadsRight, Node node2Delete, boolean compact,
      long stepLimit) {
    // A new ranker per call, so no ranking state is carried between calls.
    SimplexRanker ranker = new SimplexRanker();
    return ranker.assignRanks(g, node2layer,
        isSource, isTarget, leadsRight, node2Delete, compact, stepLimit);
  }

  public static final int simple(Graph g,
      INodeMap node2layer, IEdgeMap edge2layer) {
    return simple(g, node2layer, edge2layer,
        Long.MAX_VALUE);
  }

  public static final int simple(Graph g,
      INodeMap node2layer, IEdgeMap edge2layer, long stepLimit) {
    // Arrays are sized by the counts and indexed by index(), so every node and edge index must lie
    // below nodeCount() or edgeCount().
    int[] wn = new int[g.nodeCount()];
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      wn[n.index()] = node2layer.getInt(n);
    }
    int[] we = new int[g.edgeCount()];
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      we[e.index()] = edge2layer.getInt(e);
    }

    SimpleRanker ranker = new SimpleRanker();
    int val = ranker.assignRanks(g, wn, we, stepLimit);

    // Only node ranks are copied back; edge2layer is only read and keeps its values even if the
    // ranker changes we.
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      node2layer.setInt(n, wn[n.index()]);
    }

    return val;
  }

  public static final int simple(Graph g, int[] wn, int[] we) {
    return simple(g, wn, we, Long.MAX_VALUE);
  }

  public static final int simple(Graph g,
      int[] wn, int[] we, long stepLimit) {
    // Nothing is copied here, so any ranks the ranker writes end up directly in the caller's wn
    // array.
    SimpleRanker ranker = new SimpleRanker();
    return ranker.assignRanks(g, wn, we, stepLimit);
  }

}
