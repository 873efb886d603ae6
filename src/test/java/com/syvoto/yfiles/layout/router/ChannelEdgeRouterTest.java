/*
 * Checks that OrthogonalSegmentDistributionStage pulls apart two edges whose routes lie on exactly
 * the same segments. A helper gives both edges the same U-shaped route between two 30 by 30 nodes.
 * The stage runs once, and the test then compares the first bends and the source ports of the two
 * edges.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class ChannelEdgeRouterTest {

  /**
   * Routes the edge from x 15 (the middle of a 30-wide node at x 0) up to y -50, across to x 215
   * and down into b's middle. Two calls give two edges on the same three segments.
   */
  private static Edge uShapedEdge(DefaultLayoutGraph graph, Node a, Node b) {
    Edge e = graph.createEdge(a, b);
    YList bends = new YList();
    bends.add(new YPoint(15, -50));
    bends.add(new YPoint(215, -50));
    graph.setPoints(e, bends);
    graph.setSourcePointAbs(e, new YPoint(15, 0));
    graph.setTargetPointAbs(e, new YPoint(215, 0));
    return e;
  }

  @Test
  void segmentDistributionSeparatesEdgesOnTheSameLines() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    graph.setSize(a, 30, 30);
    graph.setLocation(a, 0, 0);
    Node b = graph.createNode();
    graph.setSize(b, 30, 30);
    graph.setLocation(b, 200, 0);
    Edge e1 = uShapedEdge(graph, a, b);
    Edge e2 = uShapedEdge(graph, a, b);

    new OrthogonalSegmentDistributionStage().doLayout(graph);

    YPoint top1 = (YPoint) graph.getPointList(e1).first();
    YPoint top2 = (YPoint) graph.getPointList(e2).first();
    // After distribution, the two shared horizontal legs are expected 10 apart in y and the two
    // vertical legs 10 apart in x.
    assertEquals(10, Math.abs(top1.getY() - top2.getY()), 1e-9);
    assertEquals(10, Math.abs(top1.getX() - top2.getX()), 1e-9);
    for (Edge e : new Edge[] {e1, e2}) {
      YPoint source = graph.getSourcePointAbs(e);
      YPoint first = (YPoint) graph.getPointList(e).first();
      // Source x must equal first-bend x for the leg leaving the node to stay vertical. It must
      // also lie strictly between 0 and 30, inside a's width.
      assertEquals(source.getX(), first.getX(), 1e-9, "the first segment stays vertical");
      assertTrue(source.getX() > 0 && source.getX() < 30, "the port stays on its node");
    }
  }
}
