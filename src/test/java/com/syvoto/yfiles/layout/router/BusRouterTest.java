/*
 * Routes three edges from one hub to a row of three nodes above it with the bus router. All edges
 * must turn onto one shared horizontal backbone between the row and the hub. Every segment must be
 * axis-parallel and miss the row nodes the edge does not end at, and no dummy node may remain.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class BusRouterTest {

  /**
   * Creates a 30 by 30 node with its top-left corner at (x, y).
   */
  private static Node node(DefaultLayoutGraph graph, double x, double y) {
    Node v = graph.createNode();
    graph.setSize(v, 30, 30);
    graph.setLocation(v, x, y);
    return v;
  }

  @Test
  void edgesOfABusShareOneBackboneBetweenTheNodes() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] top = {node(graph, 0, 0), node(graph, 100, 0), node(graph, 200, 0)};
    // The hub sits under the middle node, 200 below the row.
    Node hub = node(graph, 100, 200);
    Edge[] edges = new Edge[top.length];
    for (int i = 0; i < top.length; i++) {
      edges[i] = graph.createEdge(hub, top[i]);
    }

    new BusRouter().doLayout(graph);

    assertEquals(4, graph.nodeCount(), "no dummy node is left behind");
    double backbone = Double.NaN;
    for (Edge e : edges) {
      YPoint[] path = graph.getPath(e).toArray();
      // The second path point is where the edge first turns, and its y is read as the backbone
      // height.
      double y = path[1].y;
      if (Double.isNaN(backbone)) {
        backbone = y;
      }
      assertEquals(backbone, y, 1e-6, "every edge turns onto the same backbone");
      for (int i = 0; i + 1 < path.length; i++) {
        assertTrue(Math.abs(path[i].x - path[i + 1].x) < 1e-6 || Math.abs(path[i].y - path[i + 1].y) < 1e-6);
        LineSegment segment = new LineSegment(path[i], path[i + 1]);
        for (int n = 0; n < top.length; n++) {
          // The edge's own target is skipped, since the path must reach it.
          if (top[n] != e.target()) {
            assertFalse(segment.intersects(graph.getBoundingBox(top[n])), segment + " avoids the other nodes");
          }
        }
      }
    }
    // The row ends at y 30 and the hub begins at y 200, so the backbone must lie strictly between
    // them.
    assertTrue(backbone > 30 && backbone < 200, "the backbone runs between the rows: " + backbone);
  }
}
