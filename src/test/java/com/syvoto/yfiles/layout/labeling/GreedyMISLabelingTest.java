/*
 * Checks that greedy labeling gives two labels on one edge distinct candidates from a discrete
 * label model. It builds a two-node graph with one long edge, attaches both labels, runs the
 * labeler and inspects the positions it chose.
 */
package com.syvoto.yfiles.layout.labeling;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.DiscreteEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.EdgeLabelLayoutImpl;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;

import org.junit.jupiter.api.Test;

class GreedyMISLabelingTest {

  /**
   * Each label is 30 by 10. It uses a discrete model, so the labeler must pick from a fixed set of
   * candidate positions.
   */
  private static EdgeLabelLayoutImpl label() {
    EdgeLabelLayoutImpl label = new EdgeLabelLayoutImpl();
    label.setEdgeLabelModel(new DiscreteEdgeLabelLayoutModel());
    label.setOrientedBox(new YOrientedRectangle(0, 0, 30, 10));
    return label;
  }

  @Test
  void labelsOfOneEdgeGetPlacesThatDoNotOverlap() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 10, 10);
    graph.setSize(b, 10, 10);
    // The 200 gap leaves room along the edge for more than one 30-wide label.
    graph.setLocation(b, 200, 0);
    Edge e = graph.createEdge(a, b);
    EdgeLabelLayoutImpl first = label();
    EdgeLabelLayoutImpl second = label();
    graph.setLabelLayout(e, new IEdgeLabelLayout[]{first, second});

    new GreedyMISLabeling().doLayout(graph);

    // An Integer parameter shows that each label was given one of the discrete model's candidates.
    assertTrue(first.getModelParameter() instanceof Integer);
    assertTrue(second.getModelParameter() instanceof Integer);
    // A tolerance of 1E-3 means that boxes which only touch do not count as overlapping.
    assertFalse(YOrientedRectangle.intersects(first.getOrientedBox(), second.getOrientedBox(), 1E-3));
  }
}
