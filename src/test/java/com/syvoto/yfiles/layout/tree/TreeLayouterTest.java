/*
 * Runs TreeLayouter with ALL_LEAVES_ON_SAME_LAYER on a tree whose leaves sit at depths 1 and 2. It
 * checks that all leaves share the deepest layer, that every child lies below its parent, and that
 * leaves sharing a layer do not overlap.
 */
package com.syvoto.yfiles.layout.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class TreeLayouterTest {

  @Test
  void allLeavesOnSameLayerPutsTheLeavesInTheLowestLayer() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node root = graph.createNode();
    Node inner = graph.createNode();
    Node leafA = graph.createNode();
    Node leafB = graph.createNode();
    Node leafC = graph.createNode();
    graph.createEdge(root, inner);
    graph.createEdge(root, leafA);
    graph.createEdge(inner, leafB);
    graph.createEdge(inner, leafC);
    for (Node n : graph.getNodeArray()) {
      graph.setSize(n, 30, 20);
    }

    TreeLayouter layouter = new TreeLayouter();
    // leafA hangs directly from the root at depth 1, while leafB and leafC are at depth 2 under
    // inner.
    layouter.setChildPlacementPolicy(ChildPlacementPolicy.ALL_LEAVES_ON_SAME_LAYER);
    layouter.doLayout(graph);

    // leafA hangs from the root but lies in the layer of the deeper leaves
    assertEquals(graph.getY(leafB), graph.getY(leafA), 1e-9);
    assertEquals(graph.getY(leafB), graph.getY(leafC), 1e-9);
    // For every edge, the child's top must be at or below its parent's bottom (height 20).
    for (Edge e : graph.getEdgeArray()) {
      assertTrue(graph.getY(e.target()) >= graph.getY(e.source()) + 20, "child below its parent");
    }
    // leafB and leafC share a layer, so they must be a full width of 30 apart in x, in either
    // order.
    assertTrue(graph.getX(leafB) + 30 <= graph.getX(leafC) || graph.getX(leafC) + 30 <= graph.getX(leafB));
  }
}
