package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class LayerSequencingTest {

  @Test
  void theLayersAreOrderedSoThatNoEdgesCross() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] n = new Node[5];
    for (int i = 0; i < n.length; i++) {
      n[i] = graph.createNode();
      graph.setSize(n[i], 60, 30);
    }
    // in the order of creation the edge from n[1] crosses the one from n[0]; ordering the lower
    // layer alone can't help, the upper layer must change its order as well
    graph.createEdge(n[0], n[4]);
    graph.createEdge(n[2], n[4]);
    graph.createEdge(n[1], n[3]);

    new IncrementalHierarchicLayouter().doLayout(graph);

    Edge[] edges = graph.getEdgeArray();
    for (Edge e : edges) {
      assertTrue(graph.getY(e.source()) + graph.getHeight(e.source()) < graph.getY(e.target()));
    }
    int crossings = 0;
    for (int i = 0; i < edges.length; i++) {
      for (int j = i + 1; j < edges.length; j++) {
        double sources = graph.getCenterX(edges[i].source()) - graph.getCenterX(edges[j].source());
        double targets = graph.getCenterX(edges[i].target()) - graph.getCenterX(edges[j].target());
        if (sources * targets < 0) {
          crossings++;
        }
      }
    }
    assertEquals(0, crossings);
  }
}
