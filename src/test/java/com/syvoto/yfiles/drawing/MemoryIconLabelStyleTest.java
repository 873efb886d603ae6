/*
 * Checks that a MemoryIconLabelStyle whose own renderer is VoidLabelStyleRenderer, with a
 * SimpleLabelStyle also given, installs the label passed to install. The anonymous
 * IInstallerContext records every canvas object reported through addInstalled. The test expects
 * exactly one such object, and its user object must be the label.
 */
package com.syvoto.yfiles.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.common.drawing.VoidLabelStyleRenderer;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.IInstallerContext;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MemoryIconLabelStyleTest {
  @Test
  void styleWithARendererOfItsOwnInstallsTheLabel() {
    CanvasControl canvas = new CanvasControl();
    List<ICanvasObject> installed = new ArrayList<>();
    IInstallerContext context = new IInstallerContext() {
      public CanvasControl getCanvas() { return canvas; }
      // Every call adds a new group to the canvas, so repeated lookups would each produce a
      // separate group.
      public ICanvasObjectGroup getCanvasObjectGroup() { return canvas.addGroup(); }
      public void addInstalled(ICanvasObject canvasObject) { installed.add(canvasObject); }
      public <T> T lookup(Class<T> type) { return null; }
    };
    StubLabel label = new StubLabel();
    MemoryIconLabelStyle style = new MemoryIconLabelStyle(
        VoidLabelStyleRenderer.INSTANCE, null, SizeD.getEmpty(), ExteriorLabelModel.WEST, new SimpleLabelStyle());
    style.install(context, label);
    assertEquals(1, installed.size());
    assertEquals(label, installed.get(0).getUserObject());
  }
}
