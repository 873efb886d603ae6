/*
 * Checks that a node-size stage wrapped around a collinear-bend remover, which wraps an
 * older-style core, lets the core see small nodes at the minimum size. Afterwards it must restore
 * their sizes, keep the centers the core chose and drop the bends that lie on straight runs.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import org.junit.jupiter.api.Test;

class NewerStageTest {

  @Test
  void newerStagesRunAnOlderCoreAndCleanItsResult() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    final Node n1 = graph.createNode();
    final Node n2 = graph.createNode();
    graph.setSize(n1, 20, 20);
    graph.setSize(n2, 4, 4);
    final Edge e = graph.createEdge(n1, n2);
    // An array, because the anonymous core may only write into effectively final locals; index 0
    // holds n2's width as the core saw it, index 1 its height.
    final double[] seen = new double[2];
    // an older layouter: places the nodes and routes the edge with two collinear bends
    ILayouter core = new ILayouter() {
      public boolean canLayout(LayoutGraph g) {
        return true;
      }

      public void doLayout(LayoutGraph g) {
        seen[0] = g.getWidth(n2);
        seen[1] = g.getHeight(n2);
        g.setCenter(n1, 0, 0);
        g.setCenter(n2, 100, 100);
        IEdgeLayout el = g.getLayout(e);
        el.clearPoints();
        el.addPoint(50, 0);
        el.addPoint(100, 0);
        el.addPoint(100, 50);
      }
    };
    RemoveCollinearBendsStage bendRemover = new RemoveCollinearBendsStage();
    bendRemover.setCoreLayouter(core);
    MinimumNodeSizeStage stage = new MinimumNodeSizeStage(bendRemover, 10, 10);

    // the older entry, as an older chain calls it
    stage.doLayout(graph);

    // n2 was 4 by 4, below the 10 by 10 minimum, so the core saw it raised; n1 at 20 by 20 already
    // met it.
    assertEquals(10, seen[0]);
    assertEquals(10, seen[1]);
    // n2 is back to 4 wide yet still centered at the core's (100,100), so the size is restored
    // around the center.
    assertEquals(4, graph.getWidth(n2));
    assertEquals(new YPoint(100, 100), graph.getCenter(n2));
    assertEquals(new YPoint(0, 0), graph.getCenter(n1));
    IEdgeLayout el = graph.getLayout(e);
    // With the ends at the node centers, (0,0), (50,0), (100,0) lie on one horizontal line and
    // (100,0), (100,50), (100,100) on one vertical line, so only the corner (100,0) is left.
    assertEquals(1, el.pointCount());
    assertEquals(new YPoint(100, 0), el.getPoint(0));
  }
}
