/*
 * Checks the incremental hierarchic layouter on small acyclic graphs, on an edge that spans two
 * layers and on a cycle. Edges must point downward and nodes must not overlap, routing a long edge
 * must leave no added nodes or edges, and an edge against the flow must keep its direction in the
 * graph.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class IncrementalHierarchicLayouterTest {

  /**
   * Every node gets the same 60 by 30 size, so all layers have the same height.
   */
  private static Node[] nodes(DefaultLayoutGraph graph, int count) {
    Node[] nodes = new Node[count];
    for (int i = 0; i < count; i++) {
      nodes[i] = graph.createNode();
      graph.setSize(nodes[i], 60, 30);
    }
    return nodes;
  }

  /**
   * Every edge leads down from the bottom of its source to the top of its target, and no two
   * nodes overlap.
   */
  private static void assertLayered(DefaultLayoutGraph graph) {
    for (Edge e : graph.getEdgeArray()) {
      // The check is strict, so it fails for an edge between nodes in one layer or between nodes
      // that touch vertically.
      assertTrue(graph.getY(e.source()) + graph.getHeight(e.source()) < graph.getY(e.target()),
          "edge " + e + " does not point downwards");
    }
    Node[] all = graph.getNodeArray();
    for (int i = 0; i < all.length; i++) {
      for (int j = i + 1; j < all.length; j++) {
        YRectangle r1 = graph.getRectangle(all[i]);
        YRectangle r2 = graph.getRectangle(all[j]);
        // Two boxes are apart when one ends at or before the other starts on either axis, so boxes
        // that only touch count as apart.
        boolean apart = r1.getX() + r1.getWidth() <= r2.getX() || r2.getX() + r2.getWidth() <= r1.getX()
            || r1.getY() + r1.getHeight() <= r2.getY() || r2.getY() + r2.getHeight() <= r1.getY();
        assertTrue(apart, "nodes " + all[i] + " and " + all[j] + " overlap");
      }
    }
  }

  @Test
  void chainDiamondAndTreeAreLaidOutInLayersWithoutOverlaps() {
    DefaultLayoutGraph chain = new DefaultLayoutGraph();
    Node[] c = nodes(chain, 3);
    chain.createEdge(c[0], c[1]);
    chain.createEdge(c[1], c[2]);
    new IncrementalHierarchicLayouter().doLayout(chain);
    assertLayered(chain);

    DefaultLayoutGraph diamond = new DefaultLayoutGraph();
    Node[] d = nodes(diamond, 4);
    diamond.createEdge(d[0], d[1]);
    diamond.createEdge(d[0], d[2]);
    diamond.createEdge(d[1], d[3]);
    diamond.createEdge(d[2], d[3]);
    new IncrementalHierarchicLayouter().doLayout(diamond);
    assertLayered(diamond);
    // d[1] and d[2] each hang only from d[0] and lead only to d[3], so they share one layer and
    // one center y.
    assertEquals(diamond.getCenterY(d[1]), diamond.getCenterY(d[2]), 1e-9);

    DefaultLayoutGraph tree = new DefaultLayoutGraph();
    Node[] t = nodes(tree, 4);
    tree.createEdge(t[0], t[1]);
    tree.createEdge(t[0], t[2]);
    tree.createEdge(t[0], t[3]);
    new IncrementalHierarchicLayouter().doLayout(tree);
    assertLayered(tree);
  }

  @Test
  void anEdgeAcrossTwoLayersIsRoutedBetweenItsEndsWithoutExtraNodes() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] n = nodes(graph, 3);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[1], n[2]);
    // The edge from n[0] to n[2] crosses the two layers of the chain that runs through n[1].
    Edge longEdge = graph.createEdge(n[0], n[2]);

    new IncrementalHierarchicLayouter().doLayout(graph);

    assertLayered(graph);
    // The counts match the input, so anything added to route the long edge has been removed again.
    assertEquals(3, graph.nodeCount());
    assertEquals(3, graph.edgeCount());
    assertFalse(graph.getPointList(longEdge).isEmpty());
    for (ListCell cell = graph.getPointList(longEdge).firstCell(); cell != null; cell = cell.succ()) {
      YPoint p = (YPoint) cell.getInfo();
      // Each bend lies strictly between the bottom of n[0] and the top of n[2], so the route stays
      // within the gap it crosses.
      assertTrue(p.getY() > graph.getY(n[0]) + graph.getHeight(n[0]) && p.getY() < graph.getY(n[2]));
    }
  }

  @Test
  void anEdgeClosingACycleKeepsItsDirection() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] n = nodes(graph, 3);
    graph.createEdge(n[0], n[1]);
    graph.createEdge(n[1], n[2]);
    // Closes the cycle n[0], n[1], n[2]; assertLayered is not used here because this edge must
    // point upward.
    Edge back = graph.createEdge(n[2], n[0]);

    new IncrementalHierarchicLayouter().doLayout(graph);

    // Source and target stay as created, even though the layering puts n[2] below n[0].
    assertEquals(n[2], back.source());
    assertEquals(n[0], back.target());
    // The layers follow the first two edges, so the closing edge is the one that runs against the
    // flow.
    assertTrue(graph.getCenterY(n[0]) < graph.getCenterY(n[1]));
    assertTrue(graph.getCenterY(n[1]) < graph.getCenterY(n[2]));
  }
}
