package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

import org.junit.jupiter.api.Test;

class EdgePathLabelModelTest {
  @Test
  void placesEdgeLabelsAlongTheBentPathOfAGraphEdge() {
    DefaultGraph graph = new DefaultGraph();
    IEdge edge = graph.createEdge(graph.createNode(new PointD(0, 0), null), graph.createNode(new PointD(100, 100), null));
    // The path runs right from the border of the first node at (15, 0) to (100, 0), then down to the
    // border of the second node at (100, 85): 170 long.
    graph.addBend(edge, -1, new PointD(100, 0));
    ILabelDefaults defaults = graph.getEdgeDefaults().getLabels();
    ILabel label = graph.addLabel(edge, defaults.getLabelModelParameter(), defaults.getStyleInstance(), "e", new SizeD(20, 10), null);

    EdgePathLabelModel model = new EdgePathLabelModel(5, 0, 0, true, EdgeSides.LEFT_OF_EDGE.or(EdgeSides.RIGHT_OF_EDGE));
    // A quarter of the way, 42.5, lies on the first segment at x 57.5; left of a rightward edge is above
    // it, 5 away from it with the 10 high label.
    IOrientedRectangle left = model.getGeometry(label, model.createRatioParameter(0.25, EdgeSides.LEFT_OF_EDGE));
    assertEquals(new PointD(57.5, -10), OrientedRectangleExtensions.getCenter(left));
    // Three quarters lie on the downward segment at y 42.5; the label turns with it, so its 20 wide side
    // runs along the segment, and its center lies 5 + 5 west of it, on the right of the downward edge.
    IOrientedRectangle right = model.getGeometry(label, model.createRatioParameter(0.75, EdgeSides.RIGHT_OF_EDGE));
    assertEquals(new PointD(90, 42.5), OrientedRectangleExtensions.getCenter(right));
    assertEquals(0, right.getUpY(), 1e-9);

    // A wanted layout below the second half of the first segment is found on the right side there.
    ILabelModelParameter best = model.findBestParameter(label, model, new OrientedRectangle(60, 20, 20, 10));
    PointD center = OrientedRectangleExtensions.getCenter(model.getGeometry(label, best));
    assertEquals(70, center.x, 1e-6);
    assertEquals(10, center.y, 1e-6);
  }
}
