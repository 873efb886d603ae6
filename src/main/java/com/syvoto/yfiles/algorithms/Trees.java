package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.List;

/**
 * Algorithms on trees. A graph is a tree if it is connected and has one edge less than nodes;
 * edge directions do not matter for that. A directed tree has a root from which every node is
 * reached along outgoing edges.
 */
public final class Trees {
  private Trees() {
  }

  /**
   * Whether the graph is a tree, ignoring edge directions. The empty graph counts as a tree.
   */
  public static boolean isTree(final Graph graph) {
    if (graph.isEmpty()) {
      return true;
    }
    return graph.edgeCount() == graph.nodeCount() - 1 && GraphConnectivity.isConnected(graph);
  }

  /**
   * Returns a root of the graph: a node without incoming edges, or the first node if there is
   * none; <code>null</code> for the empty graph.
   */
  public static Node getRoot(final Graph graph) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        return nc.node();
      }
    }
    return graph.firstNode();
  }

  /**
   * Returns a center of the tree: a node whose greatest distance to the other nodes is smallest.
   * It is found by removing the leaves layer by layer; <code>null</code> for the empty graph.
   */
  public static Node getCenterRoot(final Graph graph) {
    final int n = graph.nodeCount();
    if (n == 0) {
      return null;
    }
    final int[] degree = new int[n];
    final Node[] queue = new Node[n];
    int tail = 0;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      degree[v.index()] = v.degree();
      if (v.degree() <= 1) {
        queue[tail++] = v;
      }
    }
    Node last = tail > 0 ? queue[0] : graph.firstNode();
    for (int head = 0; head < tail; head++) {
      last = queue[head];
      for (INodeCursor nc = last.getNeighborCursor(); nc.ok(); nc.next()) {
        final Node w = nc.node();
        if (--degree[w.index()] == 1) {
          queue[tail++] = w;
        }
      }
    }
    return last;
  }

  /**
   * Returns a centroid of the tree: a node whose removal leaves parts with the fewest nodes;
   * <code>null</code> for the empty graph.
   */
  public static Node getWeightedCenterNode(final Graph graph) {
    final int n = graph.nodeCount();
    if (n == 0) {
      return null;
    }
    final Node root = graph.firstNode();
    final Node[] order = new Node[n];
    final Node[] parent = new Node[n];
    final boolean[] seen = new boolean[n];
    int tail = 0;
    order[tail++] = root;
    seen[root.index()] = true;
    for (int head = 0; head < tail; head++) {
      for (INodeCursor nc = order[head].getNeighborCursor(); nc.ok(); nc.next()) {
        final Node w = nc.node();
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          parent[w.index()] = order[head];
          order[tail++] = w;
        }
      }
    }
    final int[] size = new int[n];
    final int[] largestPart = new int[n];
    for (int i = tail - 1; i >= 0; i--) {
      final Node v = order[i];
      size[v.index()] += 1;
      if (parent[v.index()] != null) {
        final int p = parent[v.index()].index();
        size[p] += size[v.index()];
        largestPart[p] = Math.max(largestPart[p], size[v.index()]);
      }
    }
    Node best = root;
    int bestPart = Integer.MAX_VALUE;
    for (int i = 0; i < tail; i++) {
      final Node v = order[i];
      final int part = Math.max(largestPart[v.index()], tail - size[v.index()]);
      if (part < bestPart) {
        bestPart = part;
        best = v;
      }
    }
    return best;
  }

  /**
   * Directs the edges of the tree away from its root, found by {@link #getRoot(Graph)}.
   * @return the edges that were reversed
   */
  public static EdgeList directTree(final Graph graph) {
    return directTree(graph, getRoot(graph));
  }

  /**
   * Directs the edges of the tree away from <code>root</code>.
   * @return the edges that were reversed
   */
  public static EdgeList directTree(final Graph graph, final Node root) {
    final EdgeList reversed = new EdgeList();
    if (root == null) {
      return reversed;
    }
    final boolean[] seen = new boolean[graph.nodeCount()];
    final Node[] queue = new Node[graph.nodeCount()];
    int tail = 0;
    queue[tail++] = root;
    seen[root.index()] = true;
    for (int head = 0; head < tail; head++) {
      final Node v = queue[head];
      for (Edge e : v.getEdges()) {
        final Node w = e.opposite(v);
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          queue[tail++] = w;
          if (e.target() != w) {
            reversed.addLast(e);
          }
        }
      }
    }
    for (IEdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    return reversed;
  }

  /**
   * Returns the nodes with no outgoing edges if <code>directed</code>, else the nodes with at
   * most one edge.
   */
  public static NodeList getLeafNodes(final Graph graph, final boolean directed) {
    final NodeList leaves = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      if (directed ? v.outDegree() == 0 : v.degree() <= 1) {
        leaves.addLast(v);
      }
    }
    return leaves;
  }

  /**
   * Returns the maximal directed trees that hang in the graph. A node roots a hanging tree if
   * every node it reaches along outgoing edges is reached along exactly one edge and no cycle is
   * met. Each list starts with the root of its tree, followed by the other nodes in breadth first
   * order; trees are given in the order of their roots in the graph.
   */
  public static NodeList[] getTreeNodes(final Graph graph) {
    final int n = graph.nodeCount();
    // 0: not yet known, 1: being visited, 2: roots a hanging tree, 3: does not
    final int[] state = new int[n];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      hangs(nc.node(), state);
    }
    final List<NodeList> trees = new ArrayList<NodeList>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      if (state[v.index()] == 2
          && (v.inDegree() != 1 || state[v.firstInEdge().source().index()] != 2)) {
        final NodeList tree = new NodeList(v);
        for (ListCell c = tree.firstCell(); c != null; c = c.succ()) {
          for (INodeCursor sc = ((Node) c.getInfo()).getSuccessorCursor(); sc.ok(); sc.next()) {
            tree.addLast(sc.node());
          }
        }
        trees.add(tree);
      }
    }
    return trees.toArray(new NodeList[trees.size()]);
  }

  /**
   * Decides by a depth first search along outgoing edges whether <code>v</code> roots a hanging
   * tree.
   */
  private static boolean hangs(final Node root, final int[] state) {
    if (state[root.index()] != 0) {
      return state[root.index()] == 2;
    }
    final List<Node> stack = new ArrayList<Node>();
    final List<Edge> next = new ArrayList<Edge>();
    stack.add(root);
    next.add(root.firstOutEdge());
    state[root.index()] = 1;
    while (!stack.isEmpty()) {
      final int top = stack.size() - 1;
      final Node v = stack.get(top);
      final Edge e = next.get(top);
      if (e != null) {
        next.set(top, e.nextOutEdge());
        final Node w = e.target();
        if (state[w.index()] == 0) {
          state[w.index()] = 1;
          stack.add(w);
          next.add(w.firstOutEdge());
        }
        continue;
      }
      boolean tree = true;
      for (Edge out = v.firstOutEdge(); out != null; out = out.nextOutEdge()) {
        final Node w = out.target();
        // a child on the search path closes a cycle
        if (state[w.index()] != 2 || w.inDegree() != 1) {
          tree = false;
        }
      }
      state[v.index()] = tree ? 2 : 3;
      stack.remove(top);
      next.remove(top);
    }
    return state[root.index()] == 2;
  }

  /**
   * Returns for each tree of <code>trees</code>, as {@link #getTreeNodes(Graph)} gives them, the
   * edges of the tree: the incoming edge of each node but the root.
   */
  public static EdgeList[] getTreeEdges(final Graph graph, final NodeList[] trees) {
    final EdgeList[] edges = new EdgeList[trees.length];
    for (int i = 0; i < trees.length; i++) {
      edges[i] = new EdgeList();
      final Node root = trees[i].firstNode();
      for (INodeCursor nc = trees[i].nodes(); nc.ok(); nc.next()) {
        if (nc.node() != root) {
          edges[i].addLast(nc.node().firstInEdge());
        }
      }
    }
    return edges;
  }
}
