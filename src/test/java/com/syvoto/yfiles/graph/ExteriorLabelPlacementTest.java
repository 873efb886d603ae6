package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterFinder;

import org.junit.jupiter.api.Test;

class ExteriorLabelPlacementTest {
  @Test
  void findsTheExteriorPositionClosestToAWantedLayoutOfAGraphLabel() {
    DefaultGraph graph = new DefaultGraph();
    INode node = graph.createNode(new RectD(0, 0, 100, 50), graph.getNodeDefaults().getStyleInstance(), null);
    ILabelDefaults defaults = graph.getNodeDefaults().getLabels();
    ILabel label = graph.addLabel(node, defaults.getLabelModelParameter(), defaults.getStyleInstance(), "A", new SizeD(40, 20), null);

    ExteriorLabelModel model = new ExteriorLabelModel();
    model.setInsets(new InsetsD(5));

    // North of the node: the label's bottom centre sits 5 above the node's top centre.
    PointD north = OrientedRectangleExtensions.getCenter(
        model.getGeometry(label, model.createParameter(ExteriorLabelModel.Position.NORTH)));
    assertEquals(new PointD(50, -15), north);

    // A wanted 40x20 layout centred at (130, 28), right of the node, is closest to the east position,
    // whose label centre lies 5 + 20 right of the node's right border at half its height.
    IOrientedRectangle wanted = new OrientedRectangle(110, 38, 40, 20);
    ILabelModelParameterFinder finder = model.lookup(ILabelModelParameterFinder.class);
    ILabelModelParameter best = finder.findBestParameter(label, model, wanted);
    assertEquals(new PointD(125, 25), OrientedRectangleExtensions.getCenter(model.getGeometry(label, best)));
    assertEquals("EAST", best.toString());
  }
}
