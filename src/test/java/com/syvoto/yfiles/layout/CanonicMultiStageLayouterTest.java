/*
 * Tests the stage chain of CanonicMultiStageLayouter with a core that piles every node at the
 * origin and counts its runs: two unconnected nodes are laid out as two components and then kept a
 * node's size apart, a node of zero height is rejected, and a failed core run leaves that check
 * working for later runs.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

import org.junit.jupiter.api.Test;

class CanonicMultiStageLayouterTest {

  /** Puts every node it sees at the origin. */
  private static class PileLayouter extends CanonicMultiStageLayouter {
    /**
     * Counts doLayoutCore calls; two unconnected nodes give two runs.
     */
    int runs;

    public void doLayoutCore(LayoutGraph graph) {
      runs++;
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        graph.setLocation(nc.node(), 0, 0);
      }
    }

    public boolean canLayoutCore(LayoutGraph graph) {
      return true;
    }
  }

  @Test
  void stageChainLaysOutEachComponentAndSeparatesThem() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 10, 10);
    graph.setSize(b, 10, 10);
    PileLayouter layouter = new PileLayouter();

    layouter.doLayout(graph);

    assertEquals(2, layouter.runs);
    // Both nodes are 10 by 10 and the core put each at (0, 0), so a gap of 10 on either axis shows
    // the components were moved apart afterwards.
    assertTrue(Math.abs(graph.getX(a) - graph.getX(b)) >= 10 || Math.abs(graph.getY(a) - graph.getY(b)) >= 10);
  }

  @Test
  void nodesWithoutExtentAreRejected() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    graph.setSize(graph.createNode(), 30, 0);
    assertThrows(IllegalArgumentException.class, () -> new PileLayouter().doLayout(graph));
  }

  @Test
  void failedRunLeavesTheSizeCheckInPlace() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node n = graph.createNode();
    graph.setSize(n, 10, 10);
    PileLayouter failing = new PileLayouter() {
      public void doLayoutCore(LayoutGraph g) {
        throw new IllegalStateException();
      }
    };
    assertThrows(IllegalStateException.class, () -> failing.doLayout(graph));

    graph.setSize(n, 30, 0);
    assertThrows(IllegalArgumentException.class, () -> new PileLayouter().doLayout(graph));
  }
}
