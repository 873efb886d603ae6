/*
 * Places four overlapping boxes and runs the shuffle layouter in simple and in full mode, each
 * time on a fresh graph. Afterwards every pair must be separated by at least the minimal node
 * distance of 6, along x or along y.
 */
package com.syvoto.yfiles.layout.organic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class ShuffleLayouterTest {

  /**
   * Two boxes pass if the gap between them is at least distance on one axis, with 1e-9 slack.
   * Example: a box at x 0 with width 40 accepts a neighbour starting at x 46 or more.
   */
  private static void assertApart(DefaultLayoutGraph graph, Node[] nodes, double distance) {
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        Node a = nodes[i], b = nodes[j];
        boolean apartX = graph.getX(a) + graph.getWidth(a) + distance <= graph.getX(b) + 1e-9
            || graph.getX(b) + graph.getWidth(b) + distance <= graph.getX(a) + 1e-9;
        boolean apartY = graph.getY(a) + graph.getHeight(a) + distance <= graph.getY(b) + 1e-9
            || graph.getY(b) + graph.getHeight(b) + distance <= graph.getY(a) + 1e-9;
        assertTrue(apartX || apartY, "nodes " + i + " and " + j + " are too close");
      }
    }
  }

  @Test
  void removesOverlapsKeepingTheMinimalDistance() {
    // Each row is x, y, width, height. For example, the first two boxes overlap over a 30 by 25
    // area.
    double[][] boxes = {{0, 0, 40, 30}, {10, 5, 40, 30}, {30, 20, 20, 20}, {5, 25, 60, 10}};
    // A fresh graph per mode keeps the second run from starting with the first run's result.
    for (boolean simple : new boolean[] {true, false}) {
      DefaultLayoutGraph graph = new DefaultLayoutGraph();
      Node[] nodes = new Node[boxes.length];
      for (int i = 0; i < boxes.length; i++) {
        nodes[i] = graph.createNode();
        graph.setSize(nodes[i], boxes[i][2], boxes[i][3]);
        graph.setLocation(nodes[i], boxes[i][0], boxes[i][1]);
      }
      ShuffleLayouter layouter = new ShuffleLayouter();
      layouter.setMinimalNodeDistance(6);
      layouter.setSimpleModeActive(simple);
      layouter.doLayout(graph);
      assertApart(graph, nodes, 6);
    }
  }
}
