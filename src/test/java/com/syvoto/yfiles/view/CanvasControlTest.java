/*
 * Zooms a CanvasControl to an item on the FX thread and checks that an item small enough to fit is
 * centered while the zoom stays unchanged.
 */
package com.syvoto.yfiles.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.canvas.FxThread;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.input.ICommand;

import org.junit.jupiter.api.Test;

/**
 * The newer generation's canvas (needs a display, Xvfb in CI).
 */
class CanvasControlTest {
  @Test
  void zoomingToAnItemThatFitsCentersItAndKeepsTheZoom() throws Exception {
    FxThread.start();
    double[] zoomAndCenter = FxThread.call(() -> {
      CanvasControl canvas = new CanvasControl();
      canvas.resize(400, 300);
      canvas.setZoom(2);
      // At zoom 2 the 400 by 300 canvas shows 200 by 150 world units, so these 20 by 20 bounds fit
      // and their center (110, 110) becomes the view center.
      final IBoundsProvider bounds = context -> new RectD(100, 100, 20, 20);
      ILookup item = new ILookup() {
        @Override
        public <TLookup> TLookup lookup(Class<TLookup> type) {
          return type == IBoundsProvider.class ? type.cast(bounds) : null;
        }
      };
      ICommand.ZOOM.execute(item, canvas);
      PointD center = canvas.getCenter();
      return new double[] {canvas.getZoom(), center.x, center.y};
    });
    assertEquals(2, zoomAndCenter[0], 1e-9);
    assertEquals(110, zoomAndCenter[1], 1e-6);
    assertEquals(110, zoomAndCenter[2], 1e-6);
  }
}
