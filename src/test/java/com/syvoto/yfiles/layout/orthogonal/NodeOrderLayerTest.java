/*
 * Builds a wheel graph with a fixed clockwise edge order and computes its faces. It then checks
 * that the node order from NodeOrderLayer yields the four rim nodes of the four-edge face first,
 * in any order, and the hub last.
 */
package com.syvoto.yfiles.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.jupiter.api.Test;

class NodeOrderLayerTest {

  /**
   * A wheel: the square a (top), b (right), c (bottom), d (left) around the hub e, each node's
   * out-edges created in clockwise order. Its faces are four triangles at e and the square.
   */
  @Test
  void nodesOnTheLargestFaceComeFirst() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Node d = graph.createNode();
    Node e = graph.createNode();
    // Each row is a node followed by its neighbours in clockwise order. Every undirected edge
    // appears in two rows, so 16 directed edges are created.
    Node[][] rotation = {
        {a, b, e, d}, {b, a, c, e}, {c, d, e, b}, {d, a, e, c}, {e, a, b, c, d}};
    for (Node[] r : rotation) {
      for (int i = 1; i < r.length; i++) {
        graph.createEdge(r[0], r[i]);
      }
    }
    PlanarInformation info = new PlanarInformation(graph);
    // This pairs each directed edge with its opposite direction, for example a->b with b->a. Face
    // computation relies on these reverse links.
    for (Edge edge : graph.getEdgeArray()) {
      for (Edge other : graph.getEdgeArray()) {
        if (other.source() == edge.target() && other.target() == edge.source()) {
          info.setReverse(edge, other);
        }
      }
    }
    info.calcFaces();
    // Euler's formula for a connected planar graph gives 2 - 5 + 8 = 5 faces: 5 nodes and 8
    // undirected edges.
    assertEquals(5, info.faces().size());
    // The first edge created is a->b, and it lies on the square.
    Face square = info.faceOf(graph.getEdgeArray()[0]);
    assertEquals(4, square.edges().size());

    Iterator it = new NodeOrderLayer(info).iterator2();
    Set<Object> first = new HashSet<>();
    for (int i = 0; i < 4; i++) {
      // Collecting into a set checks membership only, not the order within the rim.
      first.add(it.next());
    }
    assertEquals(Set.of(a, b, c, d), first);
    assertSame(e, it.next());
    assertEquals(false, it.hasNext());
  }
}
