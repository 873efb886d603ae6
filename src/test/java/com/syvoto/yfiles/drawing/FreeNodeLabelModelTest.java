/*
 * Round-trips a ratio-anchored FreeNodeLabelModel parameter through markup. The parameter is cast
 * to IMarkupExtensionFactory, which creates a RatioAnchoredLabelModelParameterExtension whose
 * provideValue gives the restored parameter. Both parameters must place a StubLabel at the same
 * vertical anchor, so anything lost on the way that shifts the label up or down fails the test.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.RatioAnchoredLabelModelParameterExtension;
import org.junit.jupiter.api.Test;

class FreeNodeLabelModelTest {
  @Test
  void ratioAnchoredParameterKeepsItsPlaceThroughMarkup() {
    ILabelModelParameter parameter = FreeNodeLabelModel.INSTANCE.createNodeRatioAnchored(
        new PointD(0.5, 0.5), new PointD(0, 0), new PointD(0.5, 0.2), new PointD(0, 0), 0);
    ILabelModelParameter restored = (ILabelModelParameter) ((RatioAnchoredLabelModelParameterExtension)
        ((IMarkupExtensionFactory) parameter).createMarkupExtension(null)).provideValue(null);
    StubLabel label = new StubLabel();
    assertEquals(FreeNodeLabelModel.INSTANCE.getGeometry(parameter, label).getAnchorY(),
        FreeNodeLabelModel.INSTANCE.getGeometry(restored, label).getAnchorY(), 1e-9);
  }
}
