/*
 * Checks that a slider label model in single-side mode turns a label box into a parameter and back
 * into a box at the same place along the edge. The box must sit beside the part of the path
 * between the node borders.
 */
package com.syvoto.yfiles.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;

import org.junit.jupiter.api.Test;

class SliderEdgeLabelLayoutModelTest {

  @Test
  void sideLabelSitsBesideTheVisiblePathAndIsFoundBackAtItsRatio() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 20, 20);
    graph.setSize(b, 20, 20);
    // a covers x 0..20 and b covers x 220..240, both y 0..20, so both centers lie on y = 10.
    graph.setLocation(b, 220, 0);
    Edge e = graph.createEdge(a, b);
    SliderEdgeLabelLayoutModel model = new SliderEdgeLabelLayoutModel(SliderMode.SINGLE_SIDE);

    // the visible path runs from x = 20 to x = 220 along y = 10; the left side is above it
    YOrientedRectangle box = model.getLabelPlacement(new YDimension(10, 6), graph.getLayout(e),
        graph.getLayout(a), graph.getLayout(b), model.createModelParameter(
            new YOrientedRectangle(60, 3, 10, 6), graph.getLayout(e), graph.getLayout(a), graph.getLayout(b)));

    // A 10-wide box anchored at x 60 has its center at 65, which is 45 into the 200-long visible
    // segment; the placement keeps that spot.
    assertEquals(65, box.getCenter().getX(), 1e-9);
    // The expected center is half the label height, 3, plus a further 5 above the path at y = 10.
    assertEquals(10 - 3 - 5, box.getCenter().getY(), 1e-9);
  }
}
