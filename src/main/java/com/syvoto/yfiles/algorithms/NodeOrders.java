package com.syvoto.yfiles.algorithms;

/**
 * Orders of the nodes of a graph.
 */
public final class NodeOrders {
  private NodeOrders() {
  }

  /**
   * Computes a topological order of an acyclic graph: every edge leads from an earlier to a later
   * node. <code>order[v.index()]</code> receives the position of <code>v</code>.
   * @return <code>false</code> if the graph has a cycle; <code>order</code> is then incomplete
   */
  public static boolean topological(final Graph graph, final int[] order) {
    final int n = graph.nodeCount();
    final int[] inDegree = new int[n];
    final Node[] queue = new Node[n];
    int tail = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      inDegree[v.index()] = v.inDegree();
      if (v.inDegree() == 0) {
        queue[tail++] = v;
      }
    }
    for (int head = 0; head < tail; head++) {
      final Node v = queue[head];
      order[v.index()] = head;
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        final Node w = e.target();
        if (--inDegree[w.index()] == 0) {
          queue[tail++] = w;
        }
      }
    }
    return tail == n;
  }

  /**
   * Returns the nodes of an acyclic graph in topological order.
   * @return the nodes in order, or an empty list if the graph has a cycle
   */
  public static NodeList topological(final Graph graph) {
    final int[] order = new int[graph.nodeCount()];
    final Node[] sorted = new Node[graph.nodeCount()];
    final boolean acyclic = topological(graph, order);
    final NodeList result = new NodeList();
    if (acyclic) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        sorted[order[nc.node().index()]] = nc.node();
      }
      for (int i = 0; i < sorted.length; i++) {
        result.addLast(sorted[i]);
      }
    }
    return result;
  }

  /**
   * Stores <code>order[v.index()]</code> as the int value of each node <code>v</code> in the map.
   */
  public static void toNodeMap(final Graph graph, final int[] order, final INodeMap map) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      map.setInt(nc.node(), order[nc.node().index()]);
    }
  }

  /**
   * Returns the nodes in the order in which a directed depth first search completes them. For an
   * acyclic graph the reversed list is a topological order.
   */
  public static NodeList dfsCompletion(final Graph graph) {
    final NodeList result = new NodeList();
    final Dfs dfs = new Dfs() {
      @Override
      protected void postVisit(final Node node, final int dfsNumber, final int completionNumber) {
        result.addLast(node);
      }
    };
    dfs.setDirectedMode(true);
    dfs.start(graph);
    return result;
  }
}
