/*
 * Runs the polyline-package EdgeRouter on small graphs. It checks a bent orthogonal route around
 * an obstacle and a straight route between nodes on one row. It also checks that an edge marked in
 * the affected-edges map gets routed under the ROUTE_EDGES_AT_AFFECTED_NODES scope. Nodes are
 * placed by top-left corner and size through a helper.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

import org.junit.jupiter.api.Test;

class PolylineEdgeRouterTest {

  /**
   * Creates a node of size w by h with its top-left corner at (x, y).
   */
  private static Node node(DefaultLayoutGraph graph, double x, double y, double w, double h) {
    Node v = graph.createNode();
    graph.setSize(v, w, h);
    graph.setLocation(v, x, y);
    return v;
  }

  @Test
  void routeAvoidsObstacleNodeAndIsOrthogonal() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = node(graph, 0, 0, 30, 30);
    Node b = node(graph, 300, 0, 30, 30);
    // The obstacle covers x 130 to 170 and y -20 to 50, which spans the whole 0 to 30 band shared
    // by a and b. Any route must therefore leave that band to get past.
    Node obstacle = node(graph, 130, -20, 40, 70);
    Edge e = graph.createEdge(a, b);

    new EdgeRouter().doLayout(graph);

    // The path includes the source and target points, so its first and last entries are the ports
    // checked against the node boxes.
    YPoint[] path = graph.getPath(e).toArray();
    assertTrue(path.length >= 4, "the route bends around the obstacle");
    assertTrue(graph.getBoundingBox(a).contains(path[0]), "the route starts at the source node");
    assertTrue(graph.getBoundingBox(b).contains(path[path.length - 1]), "the route ends at the target node");
    YRectangle blocked = graph.getBoundingBox(obstacle);
    for (int i = 0; i + 1 < path.length; i++) {
      LineSegment segment = new LineSegment(path[i], path[i + 1]);
      // A 1e-6 tolerance is used instead of exact equality, so tiny floating-point drift in bend
      // coordinates still counts as axis-parallel.
      assertTrue(Math.abs(path[i].x - path[i + 1].x) < 1e-6 || Math.abs(path[i].y - path[i + 1].y) < 1e-6,
          "segment " + segment + " is orthogonal");
      assertFalse(segment.intersects(blocked), "segment " + segment + " avoids the obstacle");
    }
  }

  @Test
  void routeBetweenAlignedNodesIsStraight() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = node(graph, 0, 0, 30, 30);
    Node b = node(graph, 200, 0, 30, 30);
    Edge e = graph.createEdge(a, b);

    new EdgeRouter().doLayout(graph);

    // Both nodes occupy y 0 to 30, so no bends are expected. Ports sit at mid-height 15, on the
    // facing sides: a's right border x 30 and b's left border x 200.
    assertEquals(0, graph.getPointList(e).size());
    assertEquals(15, graph.getSourcePointAbs(e).y, 1e-6);
    assertEquals(15, graph.getTargetPointAbs(e).y, 1e-6);
    assertEquals(30, graph.getSourcePointAbs(e).x, 1e-6);
    assertEquals(200, graph.getTargetPointAbs(e).x, 1e-6);
  }

  @Test
  void markedEdgeIsRoutedWhenRoutingEdgesAtAffectedNodes() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = node(graph, 0, 0, 30, 30);
    Node b = node(graph, 200, 100, 30, 30);
    Edge e = graph.createEdge(a, b);
    // Marks only e as affected, in a hashed map registered under the router's affected-edges key.
    IEdgeMap marked = Maps.createHashedEdgeMap();
    marked.setBool(e, true);
    graph.addDataProvider(EdgeRouter.AFFECTED_EDGES_DPKEY, marked);

    EdgeRouter router = new EdgeRouter();
    router.setScope(Scope.ROUTE_EDGES_AT_AFFECTED_NODES);
    router.doLayout(graph);

    // b lies 200 right and 100 below a, so an orthogonal route between them needs exactly one
    // bend.
    assertEquals(1, graph.getPointList(e).size(), "the marked edge gets an orthogonal route with one bend");
  }
}
