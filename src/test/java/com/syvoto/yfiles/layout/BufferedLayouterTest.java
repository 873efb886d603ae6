/*
 * Checks that BufferedLayouter runs its core layouter on a copy: calcLayout returns the copy's
 * result while the original keeps x 0, and doLayout writes the result back. The core reads the
 * original's data provider under "x" through the copy, so that provider has to be visible there.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

import org.junit.jupiter.api.Test;

class BufferedLayouterTest {

  @Test
  void layoutRunsOnACopyAndReachesTheOriginalOnlyOnCommit() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node n = graph.createNode();
    graph.setSize(n, 10, 10);
    INodeMap targets = graph.createNodeMap();
    targets.setDouble(n, 70);
    graph.addDataProvider("x", targets);
    // moves every node to the x its original has under the key "x"
    BufferedLayouter layouter = new BufferedLayouter(new ILayouter() {
      public boolean canLayout(LayoutGraph g) {
        return true;
      }

      public void doLayout(LayoutGraph g) {
        Node copy = g.firstNode();
        g.setLocation(copy, g.getDataProvider("x").getDouble(copy), 5);
      }
    });

    IGraphLayout result = layouter.calcLayout(graph, graph);
    assertEquals(70, result.getNodeLayout(n).getX());
    assertEquals(0, graph.getX(n));

    layouter.doLayout(graph, graph);
    assertEquals(70, graph.getX(n));
    assertEquals(5, graph.getY(n));
  }
}
