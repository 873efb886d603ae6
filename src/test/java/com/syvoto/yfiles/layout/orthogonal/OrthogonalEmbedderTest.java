package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrthogonalEmbedderTest {

  /**
   * K5 with every edge upward from the lower to the higher node index. One edge does not fit into
   * the planar embedding; it is routed upward across another edge and comes back in place of its
   * route, without direction.
   */
  @Test
  void edgeLeftOutOfThePlanarEmbeddingIsRoutedUpward() {
    Graph graph = new Graph();
    Node[] n = new Node[5];
    for (int i = 0; i < 5; i++) {
      n[i] = graph.createNode();
    }
    List<Edge> edges = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      for (int j = i + 1; j < 5; j++) {
        edges.add(graph.createEdge(n[i], n[j]));
      }
    }
    PlanarInformation info = new PlanarInformation(graph);
    UpwardInformation upward = new UpwardInformation(graph);
    OrthogonalEmbedder embedder = embedUpward(info, upward, edges);

    assertEquals(1, embedder.getPendingCount());
    assertEquals(0, embedder.getEdgesRouted());
    // the crossing node is gone, the source-target edge is not added as 0 and 4 are adjacent
    assertEquals(5, graph.nodeCount());
    assertEquals(20, graph.edgeCount());
    int undirected = 0;
    for (Edge e : edges) {
      assertTrue(graph.contains(e));
      assertSame(e, info.getReverse(info.getReverse(e)));
      if (upward.getDirection(e) == UpwardInformation.UNDEFINED) {
        undirected++;
      } else {
        assertEquals(UpwardInformation.UPWARD, upward.getDirection(e));
      }
    }
    assertEquals(1, undirected);
    // 0 is the source and 4 the sink; the marks of all nodes are their own edges in the graph
    assertNull(upward.getIncoming(n[0]));
    assertNull(upward.getOutgoing(n[4]));
    for (Node v : n) {
      for (Edge mark : new Edge[] {upward.getIncoming(v), upward.getOutgoing(v)}) {
        if (mark != null) {
          assertTrue(graph.contains(mark));
          assertSame(v, mark.source());
        }
      }
    }
    assertEquals(UpwardInformation.DOWNWARD, upward.getDirection(upward.getIncoming(n[2])));
    assertEquals(UpwardInformation.UPWARD, upward.getDirection(upward.getOutgoing(n[2])));
  }

  /**
   * The square a, b, c, d with the diagonal c-a, all edges upward: a-b, b-c and c-a form a cycle.
   * The edge closing the cycle loses its direction and is put back by the finalizer; the source
   * a and the sink c are joined by an edge that is removed again.
   */
  @Test
  void edgeClosingACycleIsInsertedWithoutDirection() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Node d = graph.createNode();
    Edge[] edges = {graph.createEdge(a, b), graph.createEdge(b, c), graph.createEdge(c, a),
        graph.createEdge(a, d), graph.createEdge(d, c)};
    PlanarInformation info = new PlanarInformation(graph);
    UpwardInformation upward = new UpwardInformation(graph);
    OrthogonalEmbedder embedder = embedUpward(info, upward, List.of(edges));

    assertEquals(0, embedder.getPendingCount());
    assertEquals(1, embedder.getEdgesRouted());
    assertEquals(4, graph.nodeCount());
    assertEquals(10, graph.edgeCount());
    assertTrue(graph.contains(edges[2]));
    assertEquals(UpwardInformation.UNDEFINED, upward.getDirection(edges[2]));
    assertSame(edges[1], upward.getOutgoing(b));
    assertSame(info.getReverse(edges[0]), upward.getIncoming(b));
    assertSame(edges[4], upward.getOutgoing(d));
  }

  /**
   * The same square, but the diagonal a-c points DOWNWARD: its inserted reverse c-a closes the
   * upward cycle a-b-c-a. The original edge, not the inserted copy, comes back without direction.
   */
  @Test
  void edgeWhoseReverseClosesACycleStaysInTheGraph() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Node d = graph.createNode();
    Edge[] edges = {graph.createEdge(a, b), graph.createEdge(b, c), graph.createEdge(a, c),
        graph.createEdge(a, d), graph.createEdge(d, c)};
    PlanarInformation info = new PlanarInformation(graph);
    UpwardInformation upward = new UpwardInformation(graph);
    upward.setDirection(edges[2], UpwardInformation.DOWNWARD);
    embedUpward(info, upward, List.of(edges[0], edges[1], edges[3], edges[4]));

    assertEquals(10, graph.edgeCount());
    assertTrue(graph.contains(edges[2]));
    assertEquals(UpwardInformation.UNDEFINED, upward.getDirection(edges[2]));
  }

  /**
   * Gives the edges the direction UPWARD and embeds the graph.
   */
  private static OrthogonalEmbedder embedUpward(PlanarInformation info, UpwardInformation upward,
      List<Edge> edges) {
    for (Edge e : edges) {
      upward.setDirection(e, UpwardInformation.UPWARD);
    }
    OrthogonalEmbedder embedder = new OrthogonalEmbedder();
    embedder.setPlanarInformation(info);
    embedder.setUpwardInformation(upward);
    embedder.setCostMap(info.getGraph().createEdgeMap());
    embedder.setFlowMap(info.getGraph().createEdgeMap());
    embedder.embed();
    return embedder;
  }
}
