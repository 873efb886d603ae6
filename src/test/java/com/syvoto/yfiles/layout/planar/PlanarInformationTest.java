/*
 * Checks planarization and edge insertion on three graphs: a square with a chord, K5 with two
 * self-loops, and two separate triangles. The helper checkPlanarFaces tests that each face is a
 * closed walk whose edges map back to it. It also checks the face count against Euler's formula
 * and returns that count. After edge insertion or self-loop reinsertion, calcFaces is run again to
 * show that the edge order left behind still gives the same faces.
 */
package com.syvoto.yfiles.layout.planar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

import org.junit.jupiter.api.Test;

class PlanarInformationTest {

  /**
   * Checks that every face is a closed walk, and that the faces of a connected graph satisfy
   * Euler's formula (the embedding is planar). Returns the number of faces.
   */
  private static int checkPlanarFaces(PlanarInformation info) {
    // Each undirected edge is stored as two directed edges, so Euler's formula uses edgeCount / 2.
    // The formula holds only for connected graphs.
    Graph graph = info.getGraph();
    int faces = 0;
    for (IFaceCursor fc = info.faces(); fc.ok(); fc.next()) {
      faces++;
      IEdgeCursor ec = fc.getFace().edges();
      for (; ec.ok(); ec.next()) {
        Edge e = ec.edge();
        assertTrue(info.faceOf(e) == fc.getFace());
        // This looks at the following edge of the face, wrapping around at the end.
        ec.cyclicNext();
        assertTrue(e.target() == ec.edge().source(), "face is not a closed walk");
        // Stepping back restores the cursor, so the loop's next() visits each edge exactly once.
        ec.cyclicPrev();
      }
    }
    assertEquals(2 - graph.nodeCount() + graph.edgeCount() / 2, faces);
    return faces;
  }

  @Test
  void planarizationOfASquareWithChordThenAnEdgeCrossingTheChord() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Node d = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(c, d);
    graph.createEdge(d, a);
    Edge bd = graph.createEdge(b, d);
    Edge ac = graph.createEdge(a, c);
    // Hiding a-c before building the planar information leaves a planar square with the chord b-d.
    graph.hide(ac);
    PlanarInformation info = new PlanarInformation(graph);

    MISPlanarSubgraph mis = new MISPlanarSubgraph();
    mis.createPlanarization(info);
    assertEquals(0, mis.getHiddenEdges().size());
    // 4 nodes and 5 undirected edges give 2 - 4 + 5 = 3 faces.
    assertEquals(3, checkPlanarFaces(info));

    // With b-d in the list, a-c is inserted as a two-edge path through one new crossing node.
    EdgeList path = new EdgeInserter(info).insertEdge(new EdgeList(bd), ac);
    assertEquals(2, path.size());
    assertTrue(path.firstEdge().source() == a && path.lastEdge().target() == c);
    // Now there are 5 nodes and 8 undirected edges, since b-d and a-c are each split in two: 2 - 5
    // + 8 = 5 faces.
    assertEquals(5, checkPlanarFaces(info));
    // the edge order the operations left behind gives the same faces
    info.calcFaces();
    assertEquals(5, checkPlanarFaces(info));
  }

  @Test
  void nonPlanarGraphLosesEdgesAndSelfLoopsComeBack() {
    Graph graph = new Graph();
    Node[] k5 = new Node[5];
    for (int i = 0; i < 5; i++) {
      k5[i] = graph.createNode();
    }
    for (int i = 0; i < 5; i++) {
      for (int j = i + 1; j < 5; j++) {
        graph.createEdge(k5[i], k5[j]);
      }
    }
    // These two self-loops on one node are hidden before planarization and reinserted afterwards.
    graph.createEdge(k5[0], k5[0]);
    graph.createEdge(k5[0], k5[0]);
    PlanarInformation info = new PlanarInformation(graph);
    SelfLoopTool loops = new SelfLoopTool(info);
    loops.hideSelfLoops();
    MISPlanarSubgraph mis = new MISPlanarSubgraph();
    mis.createPlanarization(info);
    // K5 is not planar, so planarization must hide at least one of its edges.
    assertTrue(mis.getHiddenEdges().size() >= 1);
    checkPlanarFaces(info);

    loops.reinsertSelfLoops();
    // 10 K5 edges plus 2 loops make 12. Those not hidden are present in both directions.
    assertEquals(2 * (12 - mis.getHiddenEdges().size()), graph.edgeCount());
    int faces = checkPlanarFaces(info);
    info.calcFaces();
    assertEquals(faces, checkPlanarFaces(info));
  }

  @Test
  void edgeBetweenTwoComponentsMergesTheirOuterFaces() {
    Graph graph = new Graph();
    Node[] n = new Node[6];
    for (int i = 0; i < 6; i++) {
      n[i] = graph.createNode();
    }
    // This builds two triangles, on nodes 0 to 2 and 3 to 5, which are not connected.
    for (int t = 0; t < 6; t += 3) {
      graph.createEdge(n[t], n[t + 1]);
      graph.createEdge(n[t + 1], n[t + 2]);
      graph.createEdge(n[t + 2], n[t]);
    }
    Edge bridge = graph.createEdge(n[0], n[3]);
    graph.hide(bridge);
    PlanarInformation info = new PlanarInformation(graph);
    new MISPlanarSubgraph().createPlanarization(info);
    // The faces are counted directly, because Euler's formula does not hold for two components.
    // Each triangle has two faces.
    assertEquals(4, info.faces().size());

    // A null list means the bridge crosses nothing. Its path joins the two outer faces, leaving 2
    // - 6 + 7 = 3 faces.
    new EdgeInserter(info).insertEdge(null, bridge);

    assertEquals(3, checkPlanarFaces(info));
    info.calcFaces();
    assertEquals(3, checkPlanarFaces(info));
  }
}
