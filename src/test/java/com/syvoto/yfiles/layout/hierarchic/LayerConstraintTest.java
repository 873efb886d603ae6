package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LayoutUtilities;

import org.junit.jupiter.api.Test;

class LayerConstraintTest {

  /**
   * A chain a -> b -> c and an edge a -> d: the layering alone puts d beside b, a bottom constraint
   * recorded through the factory puts it below b, in the layer of c.
   */
  @Test
  void bottomConstraintPutsNodeIntoLastLayer() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode();
    INode b = graph.createNode();
    INode c = graph.createNode();
    INode d = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(a, d);

    HierarchicLayout layout = new HierarchicLayout();
    ILayerConstraintFactory factory = LayoutUtilities.createLayerConstraintFactory(layout, graph);
    factory.addPlaceNodeAtBottomConstraint(d);
    LayoutUtilities.applyLayout(graph, layout);
    factory.dispose();

    double bottomOfB = b.getLayout().getY() + b.getLayout().getHeight();
    assertTrue(d.getLayout().getY() > bottomOfB, "d is not below b");
    assertTrue(Math.abs(d.getLayout().getY() - c.getLayout().getY()) < 1e-6, "d is not in the layer of c");
  }
}
