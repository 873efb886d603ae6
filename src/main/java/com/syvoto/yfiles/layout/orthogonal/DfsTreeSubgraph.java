/*
 * Reduces the graph of the planar information to a depth-first spanning forest: an iterative
 * search marks tree edges, and every other edge is collected and then hidden. Each remaining edge
 * then gets its reverse, the faces are computed, and the first face becomes the outer face.
 * getPlanarizedEdges returns the edges hidden by the last run.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * A {@link Planarizer} that keeps a depth-first spanning forest, which is planar in any edge
 * order, and hides all other edges.
 */
class DfsTreeSubgraph implements Planarizer {
  private EdgeList hiddenEdges = new EdgeList();

  @Override
  public void planarize(PlanarInformation info) {
    Graph graph = info.getGraph();
    hiddenEdges = new EdgeList();
    INodeMap visited = graph.createNodeMap();
    IEdgeMap treeEdges = graph.createEdgeMap();
    try {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node root = nc.node();
        // Each node not yet reached starts a new tree, so every component gets its own.
        if (visited.getBool(root)) {
          continue;
        }
        visited.setBool(root, true);
        NodeList stack = new NodeList();
        stack.push(root);
        while (!stack.isEmpty()) {
          Node v = stack.firstNode();
          Edge next = null;
          // Edges are walked in both directions; a self-loop leads back to v, so it never becomes
          // a tree edge.
          for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok() && next == null; ec.next()) {
            if (!visited.getBool(ec.edge().opposite(v))) {
              next = ec.edge();
            }
          }
          // Once v has no unvisited neighbour left, the search backtracks.
          if (next == null) {
            stack.popNode();
          } else {
            Node w = next.opposite(v);
            visited.setBool(w, true);
            treeEdges.setBool(next, true);
            stack.push(w);
          }
        }
      }
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        if (!treeEdges.getBool(ec.edge())) {
          hiddenEdges.add(ec.edge());
        }
      }
    } finally {
      graph.disposeNodeMap(visited);
      graph.disposeEdgeMap(treeEdges);
    }
    for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
    for (Edge e : graph.getEdgeArray()) {
      info.createReverse(e);
    }
    info.calcFaces();
    // With no faces, for example on an empty graph, the outer face is null.
    info.setOuterFace(info.faces().ok() ? info.faces().getFace() : null);
  }

  @Override
  public EdgeList getPlanarizedEdges() {
    return hiddenEdges;
  }
}
