/*
 * Layers a graph so that the total weight of the layer spans of its edges is small. Self-loops are
 * hidden while the layerer works. A depth-first search reverses every edge that closes a cycle,
 * and the remaining acyclic graph gets a longest-path layering. Each connected component is then
 * copied into a separate graph, where a rank assignment shortens the edges while every edge keeps
 * spanning at least one layer. Every edge weighs 1.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Layerer that removes cycles by reversing edges and then minimises the weighted sum of the layer
 * spans of all edges.
 */
public class WeightedLayerer implements ILayerer {
  public WeightedLayerer() {
  }

  @Override
  public int assignNodeLayer(LayoutGraph graph, INodeMap layer, EdgeList reversedEdges) {
    if (graph.isEmpty()) {
      return 0;
    }
    EdgeList selfLoops = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        selfLoops.add(ec.edge());
      }
    }
    for (ListCell cell = selfLoops.firstCell(); cell != null; cell = cell.succ()) {
      graph.hide((Edge) cell.getInfo());
    }

    removeCycles(graph, reversedEdges);

    int[] ranks = new int[graph.nodeCount()];
    int[] order = new int[graph.nodeCount()];
    NodeOrders.topological(graph, order);
    Node[] sorted = new Node[graph.nodeCount()];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      sorted[order[nc.node().index()]] = nc.node();
    }
    // longest path from the sources
    for (int i = 0; i < sorted.length; i++) {
      Node v = sorted[i];
      for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        Node w = e.target();
        ranks[w.index()] = Math.max(ranks[w.index()], ranks[v.index()] + 1);
      }
    }

    shortenEdges(graph, ranks);

    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      int r = ranks[nc.node().index()];
      min = Math.min(min, r);
      max = Math.max(max, r);
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      layer.setInt(v, ranks[v.index()] - min);
    }

    for (ListCell cell = selfLoops.firstCell(); cell != null; cell = cell.succ()) {
      graph.unhide((Edge) cell.getInfo());
    }
    return max - min + 1;
  }

  /**
   * Reverses each edge that leads back to a node on the current depth-first search path, which
   * leaves the graph acyclic.
   */
  private void removeCycles(Graph graph, EdgeList reversedEdges) {
    final int n = graph.nodeCount();
    // 0 = unvisited, 1 = on the current path, 2 = finished
    byte[] state = new byte[n];
    EdgeList backEdges = new EdgeList();
    Node[] nodeStack = new Node[n];
    Edge[] edgeStack = new Edge[n];
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node root = nc.node();
      if (state[root.index()] != 0) {
        continue;
      }
      int top = 0;
      nodeStack[0] = root;
      edgeStack[0] = root.firstOutEdge();
      state[root.index()] = 1;
      while (top >= 0) {
        Edge e = edgeStack[top];
        if (e == null) {
          state[nodeStack[top].index()] = 2;
          top--;
          continue;
        }
        edgeStack[top] = e.nextOutEdge();
        Node w = e.target();
        if (state[w.index()] == 1) {
          backEdges.add(e);
        } else if (state[w.index()] == 0) {
          state[w.index()] = 1;
          top++;
          nodeStack[top] = w;
          edgeStack[top] = w.firstOutEdge();
        }
      }
    }
    for (ListCell cell = backEdges.firstCell(); cell != null; cell = cell.succ()) {
      Edge e = (Edge) cell.getInfo();
      graph.reverseEdge(e);
      reversedEdges.add(e);
    }
  }

  /**
   * Runs the rank assignment on a copy of each connected component and writes the improved ranks
   * back.
   */
  private void shortenEdges(Graph graph, int[] ranks) {
    NodeList[] components = GraphConnectivity.connectedComponents(graph);
    for (int c = 0; c < components.length; c++) {
      NodeList component = components[c];
      if (component.size() < 2) {
        continue;
      }
      Graph copy = new Graph();
      Node[] copyOf = new Node[graph.nodeCount()];
      Node[] originals = new Node[component.size()];
      for (INodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        Node cv = copy.createNode();
        copyOf[v.index()] = cv;
        originals[cv.index()] = v;
      }
      int edgeCount = 0;
      for (INodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
        edgeCount += nc.node().outDegree();
      }
      int[] weights = new int[edgeCount];
      for (INodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          Edge ce = copy.createEdge(copyOf[v.index()], copyOf[e.target().index()]);
          weights[ce.index()] = 1;
        }
      }
      int[] copyRanks = new int[copy.nodeCount()];
      for (int i = 0; i < originals.length; i++) {
        copyRanks[i] = ranks[originals[i].index()];
      }
      RankAssignments.simple(copy, copyRanks, weights);
      for (int i = 0; i < originals.length; i++) {
        ranks[originals[i].index()] = copyRanks[i];
      }
    }
  }
}
