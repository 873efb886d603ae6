/*
 * Checks that a minimum-size stage chained before a core in a composite layouter raises each
 * dimension on its own for the core. It then restores the nodes' own sizes around the centers the
 * core chose.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import org.junit.jupiter.api.Test;

class StageTest {

  @Test
  void stageHandsTheEnlargedGraphToItsCoreAndRestoresTheSize() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    final Node n = graph.createNode();
    graph.setSize(n, 2, 4);
    final double[] seen = new double[2];
    ILayouter core = new ILayouter() {
      public boolean canLayout(LayoutGraph g) {
        return true;
      }

      public void doLayout(LayoutGraph g) {
        seen[0] = g.getWidth(n);
        seen[1] = g.getHeight(n);
        g.setCenter(n, 100, 50);
      }
    };
    // The stage gets no core of its own, so the core runs only through the composite.
    CompositeLayouter layouter = new CompositeLayouter(new MinNodeSizeStage(null, 10, 3), core);

    layouter.doLayout(graph);

    // Width 2 is below the minimum of 10 and is raised; height 4 already exceeds the minimum of 3
    // and stays.
    assertEquals(10, seen[0]);
    assertEquals(4, seen[1]);
    assertEquals(2, graph.getWidth(n));
    assertEquals(new YPoint(100, 50), graph.getCenter(n));
  }
}
