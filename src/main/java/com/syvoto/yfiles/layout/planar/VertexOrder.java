package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Computes an order of all nodes of a graph in which consecutive nodes are adjacent wherever
 * possible: the nodes are numbered in depth-first order, one connected component after the other.
 * With randomization, the start node and the order in which neighbours are visited are drawn at
 * random, so that every call can give another order.
 */
@Deprecated
@Internal
public class VertexOrder {
  private Graph graph;
  private boolean randomizationEnabled;
  private final Random random = new Random();

  public void setGraph(final Graph graph) {
    this.graph = graph;
  }

  public void setRandomizationEnabled(final boolean randomizationEnabled) {
    this.randomizationEnabled = randomizationEnabled;
  }

  /**
   * Clears <code>order</code> and fills it with all nodes of the graph in the computed order.
   */
  public void computeVertexOrder(final NodeList order) {
    order.clear();
    final Node[] nodes = graph.getNodeArray();
    if (nodes.length == 0) {
      return;
    }
    final INodeMap visited = graph.createNodeMap();
    try {
      final int start = randomizationEnabled ? random.nextInt(nodes.length) : 0;
      for (int i = 0; i < nodes.length; i++) {
        final Node root = nodes[(start + i) % nodes.length];
        if (!visited.getBool(root)) {
          visitComponent(root, visited, order);
        }
      }
    } finally {
      graph.disposeNodeMap(visited);
    }
  }

  /**
   * Appends the nodes reachable from <code>root</code> in depth-first preorder: the walk moves on
   * from the last numbered node to one of its unnumbered neighbours and backs up only when there
   * is none.
   */
  private void visitComponent(final Node root, final INodeMap visited, final NodeList order) {
    final List<Node> stack = new ArrayList<Node>();
    visited.setBool(root, true);
    order.add(root);
    stack.add(root);
    while (!stack.isEmpty()) {
      final Node top = stack.get(stack.size() - 1);
      final Node next = unvisitedNeighbor(top, visited);
      if (next == null) {
        stack.remove(stack.size() - 1);
      } else {
        visited.setBool(next, true);
        order.add(next);
        stack.add(next);
      }
    }
  }

  private Node unvisitedNeighbor(final Node node, final INodeMap visited) {
    final List<Node> candidates = new ArrayList<Node>();
    for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
      final Node neighbor = ec.edge().opposite(node);
      if (!visited.getBool(neighbor)) {
        candidates.add(neighbor);
      }
    }
    if (candidates.isEmpty()) {
      return null;
    }
    if (randomizationEnabled) {
      Collections.shuffle(candidates, random);
    }
    return candidates.get(0);
  }
}
