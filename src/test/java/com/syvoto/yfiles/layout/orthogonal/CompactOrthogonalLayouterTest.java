/*
 * Runs the compact orthogonal layouter on five nodes of different widths, joined by seven edges
 * including a self-loop. Each edge path must run in horizontal and vertical steps, start on the
 * border of its source and end on the border of its target. No two nodes may overlap, and the node
 * count must stay at five.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class CompactOrthogonalLayouterTest {

  /**
   * A square with one diagonal, a pendant node and a self-loop: every edge path is a chain of
   * horizontal and vertical segments that starts and ends on the borders of its nodes, and no two
   * nodes overlap.
   */
  @Test
  void edgesAreAxisParallelAndNodesDoNotOverlap() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] nodes = new Node[5];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      // The widths are 30, 40, 50, 60 and 70, so no two nodes share a width.
      graph.setSize(nodes[i], 30 + 10 * i, 30);
    }
    graph.createEdge(nodes[0], nodes[1]);
    graph.createEdge(nodes[1], nodes[2]);
    graph.createEdge(nodes[2], nodes[3]);
    graph.createEdge(nodes[3], nodes[0]);
    graph.createEdge(nodes[0], nodes[2]);
    graph.createEdge(nodes[2], nodes[4]);
    // A self-loop must also start and end on the border of its one node.
    graph.createEdge(nodes[4], nodes[4]);

    new CompactOrthogonalLayouter().doLayout(graph);

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YList path = graph.getPathList(e);
      YPoint prev = null;
      for (Object o : path) {
        YPoint p = (YPoint) o;
        if (prev != null) {
          // Exact equality is used here, so a segment is accepted only when its end points match
          // exactly in x or in y.
          assertTrue(prev.getX() == p.getX() || prev.getY() == p.getY(), "segment of " + e + ": " + path);
        }
        prev = p;
      }
      // The first path point is taken as the source end and the last as the target end.
      assertOnBorder(graph, e.source(), (YPoint) path.first());
      assertOnBorder(graph, e.target(), (YPoint) path.last());
    }
    for (Node a : nodes) {
      for (Node b : nodes) {
        if (a != b) {
          // The comparisons use <=, so nodes that touch along an edge count as apart.
          boolean apart = graph.getX(a) + graph.getWidth(a) <= graph.getX(b)
              || graph.getX(b) + graph.getWidth(b) <= graph.getX(a)
              || graph.getY(a) + graph.getHeight(a) <= graph.getY(b)
              || graph.getY(b) + graph.getHeight(b) <= graph.getY(a);
          assertTrue(apart, a + " overlaps " + b);
        }
      }
    }
    // The layouter must leave no helper nodes behind.
    assertEquals(5, graph.nodeCount());
  }

  /**
   * Accepts a point that lies inside the box, with 1e-6 slack, and on at least one of its four
   * sides. Example: for a 30 by 30 box at (0, 0), the point (30, 12) is on the right side.
   */
  private static void assertOnBorder(DefaultLayoutGraph graph, Node v, YPoint p) {
    double x = graph.getX(v);
    double y = graph.getY(v);
    double w = graph.getWidth(v);
    double h = graph.getHeight(v);
    boolean inside = p.getX() >= x - 1e-6 && p.getX() <= x + w + 1e-6 && p.getY() >= y - 1e-6 && p.getY() <= y + h + 1e-6;
    boolean onBorder = Math.abs(p.getX() - x) < 1e-6 || Math.abs(p.getX() - x - w) < 1e-6
        || Math.abs(p.getY() - y) < 1e-6 || Math.abs(p.getY() - y - h) < 1e-6;
    assertTrue(inside && onBorder, p + " is not on the border of " + v);
  }
}
