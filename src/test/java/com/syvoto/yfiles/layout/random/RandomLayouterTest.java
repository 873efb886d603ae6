/*
 * Runs the random layouter twice with seed 7 inside the bounds (100, 200, 300, 100). It checks
 * that both nodes fit within those bounds. A second run from a different starting position must
 * put the nodes at the same centers, so the result depends on the seed and not on where the nodes
 * start.
 */
package com.syvoto.yfiles.layout.random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.geom.Rectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class RandomLayouterTest {

  @Test
  void sameSeedRepeatsALayoutInsideTheBounds() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 40, 30);
    graph.setSize(b, 10, 10);
    graph.createEdge(a, b);
    RandomLayouter layouter = new RandomLayouter();
    layouter.setSeed(7);
    // The assertions below read this rectangle as x 100 to 400 and y 200 to 300.
    layouter.setLayoutBounds(new Rectangle(100, 200, 300, 100));

    layouter.doLayout(graph);
    double ax = graph.getCenterX(a);
    double by = graph.getCenterY(b);
    for (Node n : new Node[] {a, b}) {
      assertTrue(graph.getX(n) >= 100 && graph.getX(n) + graph.getWidth(n) <= 400);
      assertTrue(graph.getY(n) >= 200 && graph.getY(n) + graph.getHeight(n) <= 300);
    }
    // Moving a beforehand shows that the second result does not depend on the first.
    graph.setCenter(a, 0, 0);
    layouter.doLayout(graph);

    assertEquals(ax, graph.getCenterX(a), 1e-9);
    assertEquals(by, graph.getCenterY(b), 1e-9);
  }
}
