package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LayoutUtilities;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayout;

import org.junit.jupiter.api.Test;

class LayoutExecutorTest {

  /**
   * A diamond a -> b, a -> c, b -> d, c -> d whose nodes all start at the origin: after the layout
   * is applied to the graph, each edge leads downwards and b and c stand side by side.
   */
  @Test
  void appliesHierarchicLayoutToGraph() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode();
    INode b = graph.createNode();
    INode c = graph.createNode();
    INode d = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(a, c);
    graph.createEdge(b, d);
    graph.createEdge(c, d);

    LayoutUtilities.applyLayout(graph, new HierarchicLayout());

    assertTrue(bottom(a) < top(b) && bottom(a) < top(c), "a is not above b and c");
    assertTrue(bottom(b) < top(d) && bottom(c) < top(d), "d is not below b and c");
    IRectangle lb = b.getLayout();
    IRectangle lc = c.getLayout();
    assertTrue(lb.getX() + lb.getWidth() <= lc.getX() || lc.getX() + lc.getWidth() <= lb.getX(), "b and c overlap");
  }

  private static double top(INode node) {
    return node.getLayout().getY();
  }

  private static double bottom(INode node) {
    IRectangle layout = node.getLayout();
    return layout.getY() + layout.getHeight();
  }
}
