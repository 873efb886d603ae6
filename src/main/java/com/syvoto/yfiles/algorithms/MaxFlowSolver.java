package com.syvoto.yfiles.algorithms;

/**
 * Computes a maximum flow between two nodes by augmenting along shortest paths of the residual
 * network (Edmonds-Karp). An edge can carry flow from its source to its target up to its
 * capacity; flow on an edge can be cancelled by sending flow backwards over it.
 */
class MaxFlowSolver {
  MaxFlowSolver() {
  }

  /**
   * Writes a maximum flow from <code>source</code> to <code>sink</code> into <code>flow</code>.
   * @return the value of the flow
   */
  int calcMaxFlow(final Graph g, final Node source, final Node sink, final IDataProvider capacities,
                  final IEdgeMap flow) {
    final int[] f = new int[g.edgeCount()];
    final Edge[] reachedBy = new Edge[g.nodeCount()];
    final int[] bottleneck = new int[g.nodeCount()];
    final Node[] queue = new Node[g.nodeCount()];
    int value = 0;
    while (source != sink) {
      java.util.Arrays.fill(reachedBy, null);
      int tail = 0;
      queue[tail++] = source;
      bottleneck[source.index()] = Integer.MAX_VALUE;
      boolean found = false;
      for (int head = 0; head < tail && !found; head++) {
        final Node v = queue[head];
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          final Node w = e.opposite(v);
          if (w == source || reachedBy[w.index()] != null) {
            continue;
          }
          // Forward over an outgoing edge while capacity is left, backward over an incoming edge
          // while it carries flow.
          final int residual = e.source() == v ? capacities.getInt(e) - f[e.index()] : f[e.index()];
          if (residual > 0) {
            reachedBy[w.index()] = e;
            bottleneck[w.index()] = Math.min(bottleneck[v.index()], residual);
            queue[tail++] = w;
            if (w == sink) {
              found = true;
              break;
            }
          }
        }
      }
      if (!found) {
        break;
      }
      final int delta = bottleneck[sink.index()];
      for (Node w = sink; w != source; ) {
        final Edge e = reachedBy[w.index()];
        if (e.target() == w) {
          f[e.index()] += delta;
        } else {
          f[e.index()] -= delta;
        }
        w = e.opposite(w);
      }
      value += delta;
    }
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      flow.setInt(ec.edge(), f[ec.edge().index()]);
    }
    return value;
  }
}
