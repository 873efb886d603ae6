/*
 * Checks GraphZoomer.zoomRectangular on one node: with a last factor of 1 a node at (5, 8) stays
 * put although the other factor is 2, and with a last factor of 3 a node at (0, 2) on the centre
 * column moves to (0, 6), three times its y.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Node;

import org.junit.jupiter.api.Test;

class GraphZoomerTest {

  @Test
  void rectangularZoomWithFactorOneLeavesScaledYInPlace() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node n = graph.createNode();
    graph.setCenter(n, 5, 8);

    GraphZoomer.zoomRectangular(graph, 0, 0, 10, 20, 2, 1);

    assertEquals(5, graph.getCenterX(n), 1e-9);
    assertEquals(8, graph.getCenterY(n), 1e-9);
  }

  @Test
  void rectangularZoomMovesYOfNodeOnCenterColumn() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node n = graph.createNode();
    graph.setCenter(n, 0, 2);

    GraphZoomer.zoomRectangular(graph, 0, 0, 10, 20, 1, 3);

    assertEquals(0, graph.getCenterX(n), 1e-9);
    assertEquals(6, graph.getCenterY(n), 1e-9);
  }
}
