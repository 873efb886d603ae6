package com.syvoto.yfiles.layout.seriesparallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import java.util.List;

import org.junit.jupiter.api.Test;

class SeriesParallelLayoutTest {

  @Test
  void branchesLieSideBySideBetweenSourceAndSink() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node s = graph.createNode();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node t = graph.createNode();
    for (Node n : new Node[]{s, a, b, t}) {
      graph.setSize(n, 30, 30);
    }
    // two branches and a direct edge from s to t
    graph.createEdge(s, a);
    graph.createEdge(s, b);
    graph.createEdge(s, t);
    graph.createEdge(a, t);
    graph.createEdge(b, t);

    new SeriesParallelLayout().doLayout(graph);

    // the branches in the order of s's edges, the direct edge right of them
    assertEquals(graph.getCenterY(a), graph.getCenterY(b), 1e-6);
    assertTrue(graph.getCenterX(a) + 30 <= graph.getCenterX(b));
    assertTrue(graph.getCenterY(s) + 30 < graph.getCenterY(a));
    assertTrue(graph.getCenterY(a) + 30 < graph.getCenterY(t));
    assertEquals(graph.getCenterX(s), graph.getCenterX(t), 1e-6);
    // every edge leaves the bottom of its source, enters the top of its target, runs orthogonally
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      List<Object> path = graph.getPathList(e);
      assertEquals(graph.getCenterY(e.source()) + 15, ((YPoint) path.get(0)).getY(), 1e-6);
      assertEquals(graph.getCenterY(e.target()) - 15, ((YPoint) path.get(path.size() - 1)).getY(), 1e-6);
      for (int i = 1; i < path.size(); i++) {
        YPoint p = (YPoint) path.get(i - 1);
        YPoint q = (YPoint) path.get(i);
        assertTrue(Math.abs(p.getX() - q.getX()) < 1e-6 || Math.abs(p.getY() - q.getY()) < 1e-6,
            "slanted segment in " + path);
      }
    }
    // the direct edge runs down right of b
    List<Object> direct = graph.getPathList(s.getEdgeTo(t));
    assertTrue(((YPoint) direct.get(2)).getX() > graph.getCenterX(b) + 15, direct.toString());
  }

  @Test
  void graphWithCycleIsMadeSeriesParallelFirst() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] nodes = new Node[4];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      graph.setSize(nodes[i], 30, 30);
    }
    graph.createEdge(nodes[0], nodes[1]);
    graph.createEdge(nodes[1], nodes[2]);
    graph.createEdge(nodes[2], nodes[3]);
    Edge back = graph.createEdge(nodes[3], nodes[1]);

    new SeriesParallelLayout().doLayout(graph);

    // the chain runs downwards; the edge closing the cycle keeps its direction and gets a route
    for (int i = 1; i < nodes.length; i++) {
      assertTrue(graph.getCenterY(nodes[i - 1]) + 30 < graph.getCenterY(nodes[i]));
    }
    assertEquals(4, graph.edgeCount());
    assertEquals(nodes[3], back.source());
    assertTrue(graph.getPathList(back).size() > 2);
  }
}
