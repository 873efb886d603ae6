/*
 * Sends a synthetic press, release and click at one point through a CanvasControl to a
 * ClickInputMode on the FX thread. It checks that exactly one Clicked event is raised and that it
 * carries that point.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.canvas.FxThread;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEvent;
import com.syvoto.yfiles.view.MouseButtons;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventType;

import org.junit.jupiter.api.Test;

class ClickInputModeTest {
  /**
   * Builds a left-button mouse event with no modifiers at the given location, used for each of the
   * three event types.
   */
  private static Mouse2DEvent event(CanvasControl canvas, EventType<Mouse2DEvent> type, PointD location) {
    return new Mouse2DEvent(canvas, type, location, MouseButtons.LEFT, ModifierKeys.NONE, MouseButtons.LEFT, ModifierKeys.NONE);
  }

  @Test
  void pressReleaseClickFiresOneClickAtThePressLocation() throws Exception {
    FxThread.start();
    List<PointD> clicks = FxThread.call(() -> {
      CanvasControl canvas = new CanvasControl();
      ClickInputMode mode = new ClickInputMode();
      List<PointD> locations = new ArrayList<>();
      mode.addClickedListener((sender, args) -> locations.add(args.getLocation()));
      canvas.setInputMode(mode);
      PointD location = new PointD(10, 20);
      // Press, release and click form the full sequence the mode sees; the test expects one click
      // from it, not one per event.
      canvas.fireEvent(event(canvas, Mouse2DEvent.PRESSED, location));
      canvas.fireEvent(event(canvas, Mouse2DEvent.RELEASED, location));
      canvas.fireEvent(event(canvas, Mouse2DEvent.CLICKED, location));
      return locations;
    });
    assertEquals(1, clicks.size());
    assertEquals(10, clicks.get(0).x, 1e-9);
    assertEquals(20, clicks.get(0).y, 1e-9);
  }
}
