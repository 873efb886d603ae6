package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;

import org.junit.jupiter.api.Test;

class LayoutExtensionsTest {

  /**
   * Creates a graph with the given number of nodes, all at the origin, and an edge for each pair
   * of indices.
   */
  private static DefaultGraph graph(int nodeCount, int... ends) {
    DefaultGraph graph = new DefaultGraph();
    INode[] nodes = new INode[nodeCount];
    for (int i = 0; i < nodeCount; i++) {
      nodes[i] = graph.createNode();
    }
    for (int i = 0; i < ends.length; i += 2) {
      graph.createEdge(nodes[ends[i]], nodes[ends[i + 1]]);
    }
    return graph;
  }

  /**
   * Every edge leads down from the bottom of its source to the top of its target, and no two
   * nodes overlap.
   */
  private static void assertLayered(IGraph graph) {
    for (IEdge edge : graph.getEdges()) {
      IRectangle source = ((INode) edge.getSourcePort().getOwner()).getLayout();
      IRectangle target = ((INode) edge.getTargetPort().getOwner()).getLayout();
      assertTrue(source.getY() + source.getHeight() < target.getY(), "edge " + edge + " does not point downwards");
    }
    INode[] nodes = graph.getNodes().toArray(new INode[0]);
    for (int i = 0; i < nodes.length; i++) {
      for (int j = i + 1; j < nodes.length; j++) {
        IRectangle r1 = nodes[i].getLayout();
        IRectangle r2 = nodes[j].getLayout();
        boolean apart = r1.getX() + r1.getWidth() <= r2.getX() || r2.getX() + r2.getWidth() <= r1.getX()
            || r1.getY() + r1.getHeight() <= r2.getY() || r2.getY() + r2.getHeight() <= r1.getY();
        assertTrue(apart, "nodes " + nodes[i] + " and " + nodes[j] + " overlap");
      }
    }
  }

  @Test
  void chainDiamondAndTreeAreLaidOutInLayersWithoutOverlaps() {
    DefaultGraph chain = graph(3, 0, 1, 1, 2);
    DefaultGraph diamond = graph(4, 0, 1, 0, 2, 1, 3, 2, 3);
    DefaultGraph tree = graph(4, 0, 1, 0, 2, 0, 3);
    for (DefaultGraph graph : new DefaultGraph[] {chain, diamond, tree}) {
      LayoutExtensions.applyLayout(graph, new IncrementalHierarchicLayouter());
      assertLayered(graph);
    }
  }
}
