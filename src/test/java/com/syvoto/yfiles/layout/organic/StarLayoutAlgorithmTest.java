/*
 * Checks that the star layout moves a lone node, whatever its start at (50, 70), to center (0, 0).
 */
package com.syvoto.yfiles.layout.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class StarLayoutAlgorithmTest {

  @Test
  void singleNodeGoesToTheOrigin() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node node = graph.createNode();
    graph.setCenter(node, 50, 70);
    new StarLayoutAlgorithm().applyLayout(graph);
    assertEquals(0, graph.getCenterX(node), 1e-9);
    assertEquals(0, graph.getCenterY(node), 1e-9);
  }
}
