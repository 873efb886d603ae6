/*
 * Computes an st-ordering of all nodes, starting from the edge e0. First a depth-first search from
 * one end of e0 gives each node a dfs number and a low number, and records parent edges and low
 * edges in shared maps. Then computeOrderFrom walks a sources list that grows while it is
 * traversed. For each unvisited edge of the current node, markPath collects a path of unvisited
 * nodes, and those nodes are inserted right after the current node. The maps are created at the
 * start of each computeOrderFrom call and disposed at its end.
 */
package com.syvoto.yfiles.algorithms;

class STOrder {
  public Graph graph;
  public INodeMap dfsInfos;
  public INodeMap visited;
  public INodeMap parentEdges;
  public INodeMap lowEdges;
  public INodeMap auxNodeMap;
  public IEdgeMap visitedEdges;

  public STOrder(Graph graph) {
    this.graph = graph;
  }

  public NodeList computeOrder() {
    //start with the first non-self-loop edge of the first node
    Node v0 = graph.firstNode();
    // The first node must have a non-self-loop edge; otherwise e0 stays null and computeOrderFrom
    // fails on e0.source().
    Edge e0 = null;
    for (IEdgeCursor ec = v0.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!e.isSelfLoop()) {
        e0 = e;
        break;
      }
    }
    return computeOrderFrom(e0);
  }

  public NodeList computeOrderFrom(Edge e0) {
    NodeList result = new NodeList();

    visited = graph.createNodeMap();
    dfsInfos = graph.createNodeMap();
    parentEdges = graph.createNodeMap();
    lowEdges = graph.createNodeMap();
    visitedEdges = graph.createEdgeMap();

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      dfsInfos.set(nc.node(), new DFSInfo());
    }

    Node   v1 = e0.source();
    Node   v2 = e0.target();

    parentEdges.set(v2, e0);
    parentEdges.set(v1, e0);

    DFSInfo v2info = (DFSInfo)dfsInfos.get(v2);

    // v2 is numbered 1 and is never traversed itself. The search starts at v1 with number 2, so
    // the edge e0 acts as a back edge from v1 to v2 and sets v1's low number to 1.
    v2info.dfsNum = 1;
    v2info.lowNum = 1;

    dfsVisit(v1, (DFSInfo)dfsInfos.get(v1), 2);
    // v1 and v2 are marked only after the search, so every later markPath walk stops at them.
    visited.setBool(v1, true);
    visited.setBool(v2, true);
    visitedEdges.setBool(e0, true);

    //adapted post-order tree walk
    NodeList sources = new NodeList();
    sources.push(v2);
    sources.push(v1);

    //auxiliary data structure, passed along for re-use at all vertices
    NodeList parentPath = new NodeList();

    // The loop continues until the list ends, and nodes inserted after the current cell are
    // reached in later rounds.
    for (ListCell sourceIt = sources.firstCell(); sourceIt != null; ) {
      Node v = (Node)sourceIt.getInfo();

      result.addLast(v);

      for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        boolean visitedEdge = visitedEdges.getBool(e);
        if (!visitedEdge) {
          visitedEdges.setBool(e, true);
          Node   w = e.opposite(v);
          if (v!=w) {
            parentPath.clear();

            // For a tree edge into child w, the walk follows low edges from w until it reaches a
            // visited node.
            if (parentEdges.get(w) == e) {
              //e is the parent edge of w:
              //walk along low edges
              markPath(w, parentPath, lowEdges);
            } else {
              int endNum = ((DFSInfo)dfsInfos.get(w)).dfsNum;
              // For a back edge from v to a descendant w, the walk climbs parent edges from w back
              // up to visited nodes.
              if (((DFSInfo)dfsInfos.get(v)).dfsNum < endNum) {
                //w was visited after v:
                //walk upwards along parent edges
                markPath(w, parentPath, parentEdges);
              }
            }

            // Each insertAfter puts its node directly behind the current cell, so later entries of
            // parentPath end up ahead of earlier ones.
            for (ListCell it = parentPath.firstCell(); it != null; it = it.succ()) {
              sources.insertAfter(it.getInfo(), sourceIt);
            }
          }
        }
      }
      sourceIt = sourceIt.succ();
    }

    graph.disposeNodeMap(visited);
    graph.disposeNodeMap(dfsInfos);
    graph.disposeNodeMap(parentEdges);
    graph.disposeNodeMap(lowEdges);
    graph.disposeEdgeMap(visitedEdges);

    return result;
  }

  /**
   * Numbers nodes recursively and returns the next unused number. A dfsNum of 0 means unvisited,
   * which is why numbering starts at 1. The recursion depth can grow as large as the number of
   * nodes.
   */
  private final int  dfsVisit(Node v, DFSInfo vinfo, int dfsNum) {
    vinfo.dfsNum = dfsNum;
    vinfo.lowNum = dfsNum;
    dfsNum++;
    for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node   w = e.opposite(v);

      if (v!=w) {
        DFSInfo winfo = (DFSInfo)dfsInfos.get(w);
        if (winfo.dfsNum==0) {
          parentEdges.set(w, e);
          dfsNum = dfsVisit(w, winfo, dfsNum);
          // A child that can reach a lower number lowers v's low too, and lowEdges records the
          // edge toward it.
          if (winfo.lowNum < vinfo.lowNum) {
            vinfo.lowNum = winfo.lowNum;
            lowEdges.set(v, e);
          }
        } else if (winfo.dfsNum < vinfo.lowNum) {
          //w is assumed to be an ancestor of v
          vinfo.lowNum = winfo.dfsNum;
          // The edge back to the parent also qualifies, so a node's low number is at most its
          // parent's number, e.g. a node numbered 5 whose parent is 4 gets low 4 or lower.
          lowEdges.set(v, e);
        }
      }
    }
    return dfsNum;
  }

  private final void  markPath(Node w, NodeList parentPath, INodeMap rootEdges) {
    // Stops at the first visited node, marking each node on the way and the edge it leaves by. The
    // walk always ends because low and parent edges lead toward v1 and v2.
    while (!visited.getBool(w)) {
      Edge e = (Edge)rootEdges.get(w);
      parentPath.push(w);
      visited.setBool(w, true);
      visitedEdges.setBool(e, true);
      w = e.opposite(w);
    }
  }

  /**
   * Both numbers default to 0, which dfsVisit reads as not yet numbered.
   */
  public static class DFSInfo {
    public int dfsNum;
    public int lowNum;
  }
}
