/*
 * Tests ClassicTreeLayouter on a small tree whose 30 by 20 nodes start on one row. It checks that
 * children land a layer below their parent, that siblings follow their x order from the sketch and
 * do not overlap, and that a three-node cycle is rejected.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class ClassicTreeLayouterTest {

  /**
   * Creates a 30 by 20 node centred at (x, 0). All nodes start on one row, so only x carries
   * sketch order.
   */
  private static Node node(DefaultLayoutGraph graph, double x) {
    Node n = graph.createNode();
    graph.setSize(n, 30, 20);
    graph.setCenter(n, x, 0);
    return n;
  }

  @Test
  void childrenGoBelowTheirParentInSketchOrderWithoutOverlap() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node root = node(graph, 0);
    Node right = node(graph, 100);
    Node left = node(graph, -100);
    Node leaf = node(graph, 0);
    // right's edge is created before left's, but left lies at x -100. The last assertion expects
    // the sketch x order, not edge order, to decide who is left.
    graph.createEdge(root, right);
    graph.createEdge(root, left);
    graph.createEdge(right, leaf);

    new ClassicTreeLayouter().doLayout(graph);

    // 20 is the node height, so a child's top must be at or below its parent's bottom.
    assertTrue(graph.getY(left) >= graph.getY(root) + 20);
    assertTrue(graph.getY(leaf) >= graph.getY(right) + 20);
    // Siblings left and right are expected in the same layer, so their centres share one y.
    assertEquals(graph.getCenterY(left), graph.getCenterY(right), 1e-9);
    assertTrue(graph.getX(right) >= graph.getX(left) + 30);
  }

  @Test
  void cycleIsRejected() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = node(graph, 0);
    Node b = node(graph, 50);
    Node c = node(graph, 100);
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(c, a);
    // Calls doLayoutCore instead of doLayout, and expects the a-b-c-a cycle to raise
    // InvalidGraphStructureException.
    assertThrows(InvalidGraphStructureException.class, () -> new ClassicTreeLayouter().doLayoutCore(graph));
  }
}
