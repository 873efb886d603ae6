package com.syvoto.yfiles.algorithms;

/**
 * Paths in graphs.
 */
public final class Paths {
  private Paths() {
  }

  /**
   * Returns the edges of a path with the fewest edges from <code>source</code> to
   * <code>target</code>, in path order. If <code>directed</code> is <code>false</code>, edges may
   * be used against their direction.
   * @return the path, empty if there is none or if source and target are the same
   */
  public static EdgeList findPath(final Graph graph, final Node source, final Node target,
                                  final boolean directed) {
    final Edge[] reachedBy = new Edge[graph.nodeCount()];
    final boolean[] reached = new boolean[graph.nodeCount()];
    final Node[] queue = new Node[graph.nodeCount()];
    int tail = 0;
    queue[tail++] = source;
    reached[source.index()] = true;
    for (int head = 0; head < tail && !reached[target.index()]; head++) {
      final Node v = queue[head];
      for (IEdgeCursor ec = directed ? v.getOutEdgeCursor() : v.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        final Node w = e.opposite(v);
        if (!reached[w.index()]) {
          reached[w.index()] = true;
          reachedBy[w.index()] = e;
          queue[tail++] = w;
        }
      }
    }
    final EdgeList path = new EdgeList();
    if (reached[target.index()]) {
      for (Node v = target; v != source; ) {
        final Edge e = reachedBy[v.index()];
        path.addFirst(e);
        v = e.opposite(v);
      }
    }
    return path;
  }

  /**
   * Returns the edges of a long simple path, ignoring edge directions, in path order. The path
   * is the deepest branch of a depth first search tree, searched a second time from the far end
   * of the first branch.
   * @return the path; empty for a graph without edges
   */
  public static EdgeList findLongPath(final Graph graph) {
    if (graph.isEmpty()) {
      return new EdgeList();
    }
    final Edge[] parentEdge = new Edge[graph.nodeCount()];
    final Node far = deepestNode(graph, graph.firstNode(), parentEdge);
    final Node end = deepestNode(graph, far, parentEdge);
    final EdgeList path = new EdgeList();
    for (Node v = end; v != far; ) {
      final Edge e = parentEdge[v.index()];
      path.addFirst(e);
      v = e.opposite(v);
    }
    return path;
  }

  /**
   * Runs an undirected depth first search from <code>start</code>, records the tree edge through
   * which each node is reached and returns the node of greatest depth.
   */
  private static Node deepestNode(final Graph graph, final Node start, final Edge[] parentEdge) {
    final int[] depth = new int[graph.nodeCount()];
    java.util.Arrays.fill(parentEdge, null);
    final Node[] deepest = {start};
    final Dfs dfs = new Dfs() {
      @Override
      protected void preTraverse(final Edge edge, final Node node, final boolean treeEdge) {
        if (treeEdge) {
          parentEdge[node.index()] = edge;
          depth[node.index()] = depth[edge.opposite(node).index()] + 1;
          if (depth[node.index()] > depth[deepest[0].index()]) {
            deepest[0] = node;
          }
        }
      }
    };
    dfs.setLookFurtherMode(false);
    dfs.start(graph, start);
    return deepest[0];
  }
}
