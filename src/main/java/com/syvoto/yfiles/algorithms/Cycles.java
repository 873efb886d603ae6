package com.syvoto.yfiles.algorithms;

/**
 * Cycles in graphs.
 */
public final class Cycles {
  private Cycles() {
  }

  /**
   * Returns the edges of a cycle in path order, or an empty list if there is none. If
   * <code>directed</code> is <code>false</code>, edges may be used against their direction, but no
   * edge is used twice.
   */
  public static EdgeList findCycle(final Graph graph, final boolean directed) {
    final int n = graph.nodeCount();
    final Edge[] treeEdge = new Edge[n];
    final Node[] found = new Node[2];
    final Edge[] closing = new Edge[1];
    final boolean[] onPath = new boolean[n];
    final Dfs dfs = new Dfs() {
      @Override
      protected void preVisit(final Node node, final int dfsNumber) {
        onPath[node.index()] = true;
      }

      @Override
      protected void postVisit(final Node node, final int dfsNumber, final int completionNumber) {
        onPath[node.index()] = false;
      }

      @Override
      protected void preTraverse(final Edge edge, final Node node, final boolean isTreeEdge) {
        if (isTreeEdge) {
          treeEdge[node.index()] = edge;
        } else if (closing[0] == null && onPath[node.index()]) {
          // the edge leads back to a node on the search path: node is where the cycle starts
          closing[0] = edge;
          found[0] = node;
          found[1] = edge.opposite(node);
        }
      }
    };
    dfs.setDirectedMode(directed);
    dfs.start(graph);
    final EdgeList cycle = new EdgeList();
    if (closing[0] != null) {
      cycle.addLast(closing[0]);
      for (Node v = found[1]; v != found[0]; ) {
        final Edge e = treeEdge[v.index()];
        cycle.addFirst(e);
        v = e.opposite(v);
      }
    }
    return cycle;
  }

  /**
   * Marks with <code>true</code> in <code>cycleEdges</code> a set of edges whose reversal makes
   * the graph acyclic: the edges that lead back to the search path of a directed depth first
   * search. If <code>costs</code> is given, the outgoing edges of each node are followed in the
   * order of decreasing cost, so costly edges tend to become tree edges and stay unmarked.
   */
  public static void findCycleEdges(final Graph graph, final IEdgeMap cycleEdges, final IDataProvider costs) {
    final int n = graph.nodeCount();
    final boolean[] visited = new boolean[n];
    final boolean[] onPath = new boolean[n];
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      cycleEdges.setBool(ec.edge(), false);
    }
    final Node[] stack = new Node[n];
    final Edge[][] outEdges = new Edge[n][];
    final int[] next = new int[n];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node root = nc.node();
      if (visited[root.index()]) {
        continue;
      }
      int top = 0;
      stack[0] = root;
      visited[root.index()] = true;
      onPath[root.index()] = true;
      outEdges[0] = sortedOutEdges(root, costs);
      next[0] = 0;
      while (top >= 0) {
        final Node v = stack[top];
        if (next[top] < outEdges[top].length) {
          final Edge e = outEdges[top][next[top]++];
          final Node w = e.target();
          if (onPath[w.index()]) {
            cycleEdges.setBool(e, true);
          } else if (!visited[w.index()]) {
            visited[w.index()] = true;
            onPath[w.index()] = true;
            ++top;
            stack[top] = w;
            outEdges[top] = sortedOutEdges(w, costs);
            next[top] = 0;
          }
        } else {
          onPath[v.index()] = false;
          --top;
        }
      }
    }
  }

  private static Edge[] sortedOutEdges(final Node v, final IDataProvider costs) {
    final Edge[] edges = new Edge[v.outDegree()];
    int i = 0;
    for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      edges[i++] = e;
    }
    if (costs != null) {
      java.util.Arrays.sort(edges, new java.util.Comparator<Edge>() {
        @Override
        public int compare(final Edge e1, final Edge e2) {
          return Comparators.compare(costs.getDouble(e2), costs.getDouble(e1));
        }
      });
    }
    return edges;
  }
}
