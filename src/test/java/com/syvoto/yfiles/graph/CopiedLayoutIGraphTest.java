package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;

import org.junit.jupiter.api.Test;

class CopiedLayoutIGraphTest {
  @Test
  void aHierarchicLayoutPlacesTheTargetBelowTheSource() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode(new PointD(0, 0), null);
    INode b = graph.createNode(new PointD(0, 0), null);
    graph.createEdge(a, b);
    CopiedLayoutIGraph.applyLayout(graph, new IncrementalHierarchicLayouter());
    assertTrue(b.getLayout().getY() >= a.getLayout().getY() + a.getLayout().getHeight());
  }
}
