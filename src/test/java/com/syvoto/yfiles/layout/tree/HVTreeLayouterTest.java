/*
 * Tests HVTreeLayouter on small trees of 30 by 20 nodes. It checks where children go relative to
 * their parent, and that an edge pointing towards the root keeps its direction. It also checks
 * placement when only the root has an orientation in SUBTREE_ORIENTATION_DPKEY.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.INodeMap;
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
      // The child's left side must be at or right of the root's right side, x plus the width 30.
      assertTrue(graph.getX(child) >= graph.getX(root) + 30);
    }
    assertTrue(graph.getY(c) >= graph.getY(a) + 20);
    // the subtree of a (a and c) lies left of b, without overlap
    assertTrue(graph.getX(b) >= Math.max(graph.getX(a), graph.getX(c)) + 30);
  }

  @Test
  void edgeTowardsTheRootKeepsItsDirection() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node root = graph.createNode();
    Node a = graph.createNode();
    Node b = graph.createNode();
    for (Node n : new Node[] {root, a, b}) {
      graph.setSize(n, 30, 20);
    }
    graph.createEdge(root, a);
    // b reaches the tree only through this edge into a. After layout, its source and target are
    // expected unchanged.
    Edge up = graph.createEdge(b, a);

    new HVTreeLayouter().doLayout(graph);

    assertSame(b, up.source());
    assertSame(a, up.target());
  }

  @Test
  void nodeWithoutOrientationIsPlacedInARow() {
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
    // only the root has an orientation; the other nodes have none
    INodeMap orientation = graph.createNodeMap();
    orientation.set(root, HVTreeLayouter.VERTICAL_SUBTREE);
    graph.addDataProvider(HVTreeLayouter.SUBTREE_ORIENTATION_DPKEY, orientation);

    new HVTreeLayouter().doLayout(graph);

    // b must lie below c, which in turn lies right of a, as the following assertion checks.
    assertTrue(graph.getY(b) >= graph.getY(c) + 20, "b below the subtree of a");
    assertTrue(graph.getX(c) >= graph.getX(a) + 30, "c right of a");
  }
}
