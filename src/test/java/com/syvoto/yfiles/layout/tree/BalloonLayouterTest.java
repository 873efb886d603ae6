/*
 * Lays out a small tree with BalloonLayouter: a root with five children, one of which has a child.
 * It checks that no two 30 by 30 nodes overlap and that the grandchild ends up further from the
 * root than its parent.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class BalloonLayouterTest {

  @Test
  void starAndChainAreSpreadWithoutOverlap() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node root = graph.createNode();
    Node[] nodes = new Node[7];
    nodes[0] = root;
    for (int i = 1; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      // five children of the root, one grandchild below the first child
      graph.createEdge(i < 6 ? root : nodes[1], nodes[i]);
    }
    for (Node n : nodes) {
      graph.setSize(n, 30, 30);
    }

    new BalloonLayouter().doLayout(graph);

    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        // Two equal 30-wide squares overlap only when their centres are closer than 30 on both
        // axes. Being 30 apart on either axis is enough.
        boolean apart = Math.abs(graph.getCenterX(nodes[i]) - graph.getCenterX(nodes[j])) >= 30
            || Math.abs(graph.getCenterY(nodes[i]) - graph.getCenterY(nodes[j])) >= 30;
        assertTrue(apart, "nodes " + i + " and " + j + " overlap");
      }
    }
    // the grandchild lies further from the root than its parent
    assertTrue(dist(graph, root, nodes[6]) > dist(graph, root, nodes[1]));
  }

  /**
   * Euclidean distance between the centres of the two nodes.
   */
  private static double dist(DefaultLayoutGraph graph, Node a, Node b) {
    return Math.hypot(graph.getCenterX(a) - graph.getCenterX(b), graph.getCenterY(a) - graph.getCenterY(b));
  }
}
