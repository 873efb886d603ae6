/*
 * Exercises OrthogonalEdgeRouter on its own and wrapped by GroupNodeRouterStage and
 * PatchRouterStage, on small graphs of 30 by 30 nodes. Helpers place nodes, collect an edge's full
 * route into one point list, and test whether an axis-parallel segment cuts a node's interior. The
 * tests use them to check orthogonal segments, avoidance of a blocking node, ports on node
 * borders, and that a selection-driven sphere of action leaves unselected edges unrouted.
 */
package com.syvoto.yfiles.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeMapAdapter;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrthogonalEdgeRouterTest {

  /**
   * Creates a 30 by 30 node whose top-left corner is (x, y).
   */
  private static Node node(DefaultLayoutGraph graph, double x, double y) {
    Node v = graph.createNode();
    graph.setSize(v, 30, 30);
    graph.setLocation(v, x, y);
    return v;
  }

  /**
   * Puts the source port first, the bends in stored order, then the target port, so each pair of
   * neighbours in the list is one segment of the route.
   */
  private static List<YPoint> path(LayoutGraph graph, Edge e) {
    List<YPoint> path = new ArrayList<>();
    path.add(graph.getSourcePointAbs(e));
    for (Object p : graph.getPointList(e)) {
      path.add((YPoint) p);
    }
    path.add(graph.getTargetPointAbs(e));
    return path;
  }

  /** Whether the axis-parallel segment a-b runs through the interior of the node. */
  private static boolean crosses(LayoutGraph graph, Node v, YPoint a, YPoint b) {
    double left = graph.getX(v), top = graph.getY(v);
    double right = left + graph.getWidth(v), bottom = top + graph.getHeight(v);
    // Strict comparisons treat a segment on or touching the border as outside. For example, a
    // horizontal segment at y 0 against a blocker with top 0 fails the test 0 > 0.
    return Math.max(a.getX(), b.getX()) > left && Math.min(a.getX(), b.getX()) < right
        && Math.max(a.getY(), b.getY()) > top && Math.min(a.getY(), b.getY()) < bottom;
  }

  @Test
  void routesAroundABlockingNodeWithOrthogonalSegmentsAndBorderPorts() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = node(graph, 0, 0);
    // The blocker sits between a and b on the same row, so a straight line at y 15 would run
    // through it.
    Node blocker = node(graph, 100, 0);
    Node b = node(graph, 200, 0);
    Edge e = graph.createEdge(a, b);
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    // With inner ports off, ports are expected on node borders, which the last two assertions
    // check.
    router.setInnerPortsEnabled(false);

    router.doLayout(graph);

    List<YPoint> path = path(graph, e);
    // Four points are source, at least two bends and target, the fewest that can detour around the
    // blocker orthogonally.
    assertTrue(path.size() >= 4, "the route must bend around the blocking node");
    for (int i = 0; i + 1 < path.size(); i++) {
      YPoint p = path.get(i), q = path.get(i + 1);
      assertTrue(p.getX() == q.getX() || p.getY() == q.getY(), "segment is not orthogonal");
      assertFalse(crosses(graph, blocker, p, q));
    }
    // ports on the node borders
    YPoint source = path.get(0);
    YPoint target = path.get(path.size() - 1);
    // Exact equality against a's top y 0, bottom y 30 and right side x 30. For the target, b's
    // left side is x 200.
    assertTrue(source.getY() == 0 || source.getY() == 30 || source.getX() == 30);
    assertTrue(target.getY() == 0 || target.getY() == 30 || target.getX() == 200);
  }

  @Test
  void selectedEdgesSphereLeavesOtherEdgesAlone() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = node(graph, 0, 0);
    Node b = node(graph, 200, 100);
    Edge routed = graph.createEdge(a, b);
    Edge kept = graph.createEdge(b, a);
    // Answers true only for routed and is registered under "sel", the key the router is told to
    // read selection from.
    graph.addDataProvider("sel", new EdgeMapAdapter() {
      @Override
      public boolean getBool(Object edge) {
        return edge == routed;
      }
    });
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.setSelectedEdgesDpKey("sel");
    router.setSphereOfAction(SphereOfAction.ROUTE_SELECTED_EDGES);

    router.doLayout(graph);

    // b is offset in both x and y, so an orthogonal route for routed needs one bend. kept is not
    // selected and keeps its empty bend list.
    assertEquals(1, graph.getPointList(routed).size());
    assertEquals(0, graph.getPointList(kept).size());
  }

  @Test
  void groupNodeRouterStageProbesItsCoreLayouter() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    graph.createEdge(node(graph, 0, 0), node(graph, 200, 100));
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    GroupNodeRouterStage stage = new GroupNodeRouterStage();
    stage.setCoreLayouter(router);

    // Only asks whether the stage can lay out the graph, without running it.
    assertTrue(stage.canLayout(graph));
    assertSame(router, stage.getCoreLayouter());
  }

  @Test
  void patchRouterStageWithALowActivationThresholdRoutes() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = node(graph, 0, 0);
    Node b = node(graph, 200, 100);
    Node c = node(graph, 400, 0);
    graph.createEdge(a, b);
    Edge e = graph.createEdge(b, c);
    // The stage wraps a plain router, with the activation threshold set to 4 before the run.
    PatchRouterStage stage = new PatchRouterStage(new OrthogonalEdgeRouter());
    stage.setActivationThreshold(4);

    stage.doLayout(graph);

    List<YPoint> path = path(graph, e);
    // Only orthogonality of e's route is checked here, not its shape.
    for (int i = 0; i + 1 < path.size(); i++) {
      YPoint p = path.get(i), q = path.get(i + 1);
      assertTrue(p.getX() == q.getX() || p.getY() == q.getY(), "segment is not orthogonal");
    }
  }
}
