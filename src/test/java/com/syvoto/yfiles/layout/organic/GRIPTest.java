/*
 * Runs GRIP twice in node-size-aware mode on a three-node path whose last node is slightly wider.
 * It checks that the preferred edge length still reads 40 afterwards, so the runs leave that
 * setting as it was configured.
 */
package com.syvoto.yfiles.layout.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class GRIPTest {

  @Test
  void nodeSizeAwareLayoutKeepsThePreferredEdgeLength() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    graph.setSize(a, 10, 10);
    graph.setSize(b, 10, 10);
    graph.setSize(c, 11, 10);
    graph.createEdge(a, b);
    graph.createEdge(b, c);

    GRIP grip = new GRIP();
    // Deterministic mode makes the two back-to-back runs repeatable.
    grip.setDeterministic(true);
    grip.setNodeSizeAware(true);
    grip.setPreferredEdgeLength(40);
    // The second run starts from the positions the first one produced.
    grip.doLayoutCore(graph);
    grip.doLayoutCore(graph);
    assertEquals(40, grip.getPreferredEdgeLength());
  }
}
