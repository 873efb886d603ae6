/*
 * Checks that ComponentLayouter keeps two single-node components at least the grid spacing of 20
 * apart even though the component spacing is only 10 and the nodes start overlapping.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Node;

import org.junit.jupiter.api.Test;

class ComponentLayouterTest {

  @Test
  void gridRoundingKeepsTheComponentSpacing() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 10, 10);
    graph.setSize(b, 10, 10);
    graph.setLocation(a, 1, 0);
    graph.setLocation(b, 0, 0);
    ComponentLayouter layouter = new ComponentLayouter();
    layouter.setComponentSpacing(10);
    layouter.setGridSpacing(20);
    layouter.setPreferredLayoutSize(1000, 10);

    layouter.doLayout(graph);

    assertTrue(Math.abs(graph.getX(a) - graph.getX(b)) >= 20 || Math.abs(graph.getY(a) - graph.getY(b)) >= 20);
  }
}
