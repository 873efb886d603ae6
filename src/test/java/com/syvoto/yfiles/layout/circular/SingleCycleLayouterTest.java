/*
 * Checks the single-cycle layouter. Nodes must end up on one circle with their centers at least a
 * node width apart, and in sketch mode the circular order must follow the angles of the input
 * positions rather than the edges. Both tests take the mean of the node centers as the circle's
 * center, which matches it when the nodes are evenly spaced.
 */
package com.syvoto.yfiles.layout.circular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class SingleCycleLayouterTest {

  @Test
  void nodesLieOnOneCircleWithoutOverlap() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] nodes = new Node[6];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      graph.setSize(nodes[i], 40, 40);
      // Edges join consecutive nodes only: a path of six with no closing edge.
      if (i > 0) {
        graph.createEdge(nodes[i - 1], nodes[i]);
      }
    }

    new SingleCycleLayouter().doLayout(graph);

    double cx = 0;
    double cy = 0;
    for (Node n : nodes) {
      // Each term is divided as it is added, so the sum ends as the mean.
      cx += graph.getCenterX(n) / nodes.length;
      cy += graph.getCenterY(n) / nodes.length;
    }
    double radius = Math.hypot(graph.getCenterX(nodes[0]) - cx, graph.getCenterY(nodes[0]) - cy);
    // A zero radius would let the equal-distance check pass with every node at one point.
    assertTrue(radius > 0);
    for (Node n : nodes) {
      assertEquals(radius, Math.hypot(graph.getCenterX(n) - cx, graph.getCenterY(n) - cy), 1e-6);
      for (Node m : nodes) {
        if (m != n) {
          // A center distance of 40, the width of a node, is the bound the test uses for no
          // overlap.
          assertTrue(Math.hypot(graph.getCenterX(n) - graph.getCenterX(m), graph.getCenterY(n) - graph.getCenterY(m)) >= 40);
        }
      }
    }
  }

  @Test
  void fromSketchKeepsTheAngularOrder() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    // counter-clockwise in sketch angle (atan2) order: east, north(y<0 is -pi/2), west, south
    double[][] sketch = {{100, 0}, {0, 100}, {-100, 0}, {0, -100}};
    Node[] nodes = new Node[sketch.length];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      graph.setSize(nodes[i], 20, 20);
      graph.setCenter(nodes[i], sketch[i][0], sketch[i][1]);
    }
    // shuffled edges, so only the sketch can give the order
    graph.createEdge(nodes[0], nodes[2]);
    // Together with the edge above, the edges form the path 0, 2, 1, 3, which differs from the
    // sketch order 0, 1, 2, 3.
    graph.createEdge(nodes[2], nodes[1]);
    graph.createEdge(nodes[1], nodes[3]);
    SingleCycleLayouter layouter = new SingleCycleLayouter();
    layouter.setFromSketchModeEnabled(true);

    layouter.doLayout(graph);

    double cx = 0;
    double cy = 0;
    for (Node n : nodes) {
      cx += graph.getCenterX(n) / nodes.length;
      cy += graph.getCenterY(n) / nodes.length;
    }
    // consecutive sketch nodes stay neighbours on the circle: turning from one to the next is the
    // same quarter turn each time, in one direction
    double first = turn(graph, nodes[0], nodes[1], cx, cy);
    // Four evenly spread nodes lie a quarter turn apart, and the sign of this first turn fixes the
    // direction for the rest.
    assertEquals(Math.PI / 2, Math.abs(first), 1e-6);
    for (int i = 1; i < nodes.length; i++) {
      // The index wraps, so the last step checks node 3 back to node 0.
      assertEquals(first, turn(graph, nodes[i], nodes[(i + 1) % nodes.length], cx, cy), 1e-6);
    }
  }

  /**
   * Returns the angle from a to b about (cx, cy), brought into (-pi, pi]; a raw difference of -340
   * degrees becomes +20, so a step across the atan2 cut still reads as short.
   */
  private static double turn(DefaultLayoutGraph graph, Node a, Node b, double cx, double cy) {
    double d = Math.atan2(graph.getCenterY(b) - cy, graph.getCenterX(b) - cx)
        - Math.atan2(graph.getCenterY(a) - cy, graph.getCenterX(a) - cx);
    while (d > Math.PI) {
      d -= 2 * Math.PI;
    }
    while (d <= -Math.PI) {
      d += 2 * Math.PI;
    }
    return d;
  }
}
