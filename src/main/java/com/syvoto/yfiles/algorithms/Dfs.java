package com.syvoto.yfiles.algorithms;

/**
 * A depth first search over a graph. Subclasses learn about its steps by overriding the hook
 * methods; each edge is traversed once.
 * <p>
 * In directed mode only outgoing edges are followed, otherwise edges are followed in both
 * directions. In look-further mode the search goes on from the remaining unvisited nodes, in node
 * order, once the nodes reachable from the start node are done.
 * </p>
 */
public class Dfs {
  private boolean directedMode;
  private boolean lookFurtherMode = true;

  private int dfsNumber;
  private int completionNumber;
  private boolean[] visited;
  private boolean[] traversed;
  private Node[] nodeStack;
  private Edge[] treeEdge;
  private Edge[] nextEdge;
  private boolean[] inPhase;
  private int[] number;

  public Dfs() {
  }

  public void setDirectedMode(final boolean directed) {
    this.directedMode = directed;
  }

  public void setLookFurtherMode(final boolean lookFurther) {
    this.lookFurtherMode = lookFurther;
  }

  /**
   * Starts the search at the first node of the graph.
   */
  public void start(final Graph graph) {
    start(graph, graph.firstNode());
  }

  /**
   * Starts the search at <code>start</code>; a <code>null</code> start node is allowed for an
   * empty graph.
   */
  public void start(final Graph graph, final Node start) {
    visited = new boolean[graph.nodeCount()];
    traversed = new boolean[graph.edgeCount()];
    final int n = visited.length;
    nodeStack = new Node[n];
    treeEdge = new Edge[n];
    nextEdge = new Edge[n];
    inPhase = new boolean[n];
    number = new int[n];
    dfsNumber = 0;
    completionNumber = 0;
    if (start == null) {
      return;
    }
    visit(start);
    if (lookFurtherMode) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node v = nc.node();
        if (!visited[v.index()]) {
          lookFurther(v);
          visit(v);
        }
      }
    }
  }

  /**
   * Called before the node is visited; <code>dfsNumber</code> counts the visits.
   */
  protected void preVisit(final Node node, final int dfsNumber) {
  }

  /**
   * Called when all nodes reachable from the node through untraversed edges are done;
   * <code>completionNumber</code> counts the completions.
   */
  protected void postVisit(final Node node, final int dfsNumber, final int completionNumber) {
  }

  /**
   * Called when the edge is traversed towards <code>node</code>. <code>treeEdge</code> is
   * <code>true</code> if <code>node</code> has not been visited yet and will be visited next.
   */
  protected void preTraverse(final Edge edge, final Node node, final boolean treeEdge) {
  }

  /**
   * Called when the visit of <code>node</code> that began through the tree edge is done.
   */
  protected void postTraverse(final Edge edge, final Node node) {
  }

  /**
   * Called in look-further mode before the search goes on from the unvisited node.
   */
  protected void lookFurther(final Node v) {
  }

  /**
   * Visits the nodes reachable from <code>root</code>, with an explicit stack so that deep graphs
   * do not exhaust the call stack.
   */
  private void visit(final Node root) {
    int top = 0;

    visited[root.index()] = true;
    number[0] = dfsNumber;
    preVisit(root, dfsNumber++);
    nodeStack[0] = root;
    nextEdge[0] = root.firstOutEdge();
    inPhase[0] = false;
    while (top >= 0) {
      final Node v = nodeStack[top];
      Edge e = nextEdge[top];
      if (e == null && !inPhase[top] && !directedMode) {
        inPhase[top] = true;
        e = nextEdge[top] = v.firstInEdge();
      }
      if (e != null) {
        nextEdge[top] = inPhase[top] ? e.nextInEdge() : e.nextOutEdge();
        if (traversed[e.index()]) {
          continue;
        }
        traversed[e.index()] = true;
        final Node w = e.opposite(v);
        if (visited[w.index()]) {
          preTraverse(e, w, false);
        } else {
          preTraverse(e, w, true);
          visited[w.index()] = true;
          ++top;
          nodeStack[top] = w;
          treeEdge[top] = e;
          nextEdge[top] = w.firstOutEdge();
          inPhase[top] = false;
          number[top] = dfsNumber;
          preVisit(w, dfsNumber++);
        }
      } else {
        postVisit(v, number[top], completionNumber++);
        final Edge parentEdge = treeEdge[top];
        nodeStack[top] = null;
        treeEdge[top] = null;
        --top;
        if (parentEdge != null) {
          postTraverse(parentEdge, v);
        }
      }
    }
  }
}
