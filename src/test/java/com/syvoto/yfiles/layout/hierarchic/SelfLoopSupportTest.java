/*
 * Checks self-loop routing for two loops on a node without port constraints, assigning ports first
 * and routes second. Each loop must leave the top side, go around the upper left corner with three
 * bends, and the two loops must nest.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.IEdgeLayout;

import org.junit.jupiter.api.Test;

class SelfLoopSupportTest {

  /**
   * Two self-loops without port constraints leave the top side and enter the left side: each runs
   * orthogonally around the upper left corner, outside the node, and the loop whose ports lie
   * further from the corner runs outside the other, so that they do not cross.
   */
  @Test
  void loopsRunAroundTheUpperLeftCorner() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node v = graph.createNode();
    graph.setSize(v, 60, 30);
    // The node covers x 100..160 and y 100..130, so its top side is y = 100 and its left side is x
    // = 100.
    graph.setLocation(v, 100, 100);
    Edge first = graph.createEdge(v, v);
    Edge second = graph.createEdge(v, v);

    // Ports are assigned before routing, and the bend checks below compare each route with those
    // ports.
    SelfLoopSupport support = new SelfLoopSupport(graph, null);
    support.assignEdgePorts();
    support.routeSelfLoops();

    double[] outerX = new double[2];
    double[] sourceX = new double[2];
    double[] targetY = new double[2];
    Edge[] loops = {first, second};
    for (int i = 0; i < 2; i++) {
      YPoint source = graph.getSourcePointAbs(loops[i]);
      YPoint target = graph.getTargetPointAbs(loops[i]);
      assertEquals(100, source.getY(), 1e-9, "leaves the top side");
      // The left third of the 60-wide top side spans x 100..120.
      assertTrue(source.getX() > 100 && source.getX() < 120, "at the left third of the top side");
      assertEquals(100, target.getX(), 1e-9, "enters the left side");
      // The upper third of the 30-high left side spans y 100..110.
      assertTrue(target.getY() > 100 && target.getY() < 110, "at the upper third of the left side");

      IEdgeLayout layout = graph.getEdgeLayout(loops[i]);
      assertEquals(3, layout.pointCount());
      YPoint up = layout.getPoint(0);
      YPoint corner = layout.getPoint(1);
      YPoint left = layout.getPoint(2);
      assertEquals(source.getX(), up.getX(), 1e-9);
      assertTrue(up.getY() < 100, "first bend above the node");
      // The corner shares x with the last bend and y with the first, so every segment is
      // axis-parallel.
      assertEquals(new YPoint(left.getX(), up.getY()), corner);
      assertTrue(left.getX() < 100, "last bend left of the node");
      assertEquals(target.getY(), left.getY(), 1e-9);
      outerX[i] = left.getX();
      sourceX[i] = source.getX();
      targetY[i] = target.getY();
    }
    // The loop whose last bend has the smaller x runs further out on the left.
    int outer = outerX[0] < outerX[1] ? 0 : 1;
    int inner = 1 - outer;
    assertTrue(outerX[outer] < outerX[inner], "one loop runs outside the other");
    // For the loops to nest without crossing, the outer loop's ports must lie further from the
    // corner on both sides.
    assertTrue(sourceX[outer] > sourceX[inner], "the outer loop leaves further from the corner");
    assertTrue(targetY[outer] > targetY[inner], "the outer loop enters further from the corner");
  }
}
