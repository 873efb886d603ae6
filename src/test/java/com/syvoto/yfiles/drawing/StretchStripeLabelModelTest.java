/*
 * Checks StretchStripeLabelModel against the 200 by 100 owner of StubLabel: the shared default
 * parameter gives a label as wide as the node's 200 wide side, and an east label is narrowed by
 * the vertical insets.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.geometry.InsetsD;
import org.junit.jupiter.api.Test;

class StretchStripeLabelModelTest {
  @Test
  void defaultParameterOfTheSharedInstanceIsUsable() {
    ILabelModelParameter parameter = StretchStripeLabelModel.INSTANCE.createDefaultParameter();
    IOrientedRectangle geometry = StretchStripeLabelModel.INSTANCE.getGeometry(parameter, new StubLabel());
    assertEquals(200, geometry.getWidth(), 1e-9);
  }

  @Test
  void eastLabelStaysWithinTheVerticalInsets() {
    StretchStripeLabelModel model = new StretchStripeLabelModel();
    model.setInsets(InsetsD.fromLTRB(1, 10, 1, 5));
    ILabelModelParameter east = model.createParameter(StretchStripeLabelModel.Position.EAST);
    IOrientedRectangle geometry = model.getGeometry(east, new StubLabel());
    // The east label takes its width from the node's 100 high side, less the top inset 10 and
    // bottom inset 5, giving 85.
    assertEquals(100 - 15, geometry.getWidth(), 1e-9);
  }
}
