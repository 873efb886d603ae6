package com.syvoto.yfiles.layout.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class HVTreeLayouterTest {

  @Test
  void childrenGoInARowBelowAndRightOfTheirParent() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node root = graph.createNode();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    for (Node n : new Node[] {root, a, b, c}) {
      graph.setSize(n, 30, 20);
    }
    graph.createEdge(root, a);
    graph.createEdge(root, b);
    graph.createEdge(a, c);

    new HVTreeLayouter().doLayout(graph);

    for (Node child : new Node[] {a, b}) {
      assertTrue(graph.getY(child) >= graph.getY(root) + 20);
      assertTrue(graph.getX(child) >= graph.getX(root) + 30);
    }
    assertTrue(graph.getY(c) >= graph.getY(a) + 20);
    // the subtree of a (a and c) lies left of b, without overlap
    assertTrue(graph.getX(b) >= Math.max(graph.getX(a), graph.getX(c)) + 30);
  }
}
