/*
 * Installs an OverviewInputMode on a bare CanvasControl on the FX thread: with a template set,
 * install then uninstall must leave the root's child count unchanged, and with no template install
 * must not throw.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.FxThread;
import com.syvoto.yfiles.support.DataTemplate;

import javafx.scene.Node;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OverviewInputModeTest {
  @BeforeAll
  static void startFx() {
    // Starts the FX thread once so the FxThread.call blocks below can run.
    FxThread.start();
  }

  @Test
  void uninstallingTheModeRemovesTheViewportIndicator() throws Exception {
    FxThread.call(() -> {
      CanvasControl control = new CanvasControl();
      OverviewInputMode mode = new OverviewInputMode();
      mode.setTemplate(new DataTemplate() {
        @Override
        public Node createInstance() {
          return new Rectangle();
        }
      });
      // The root's size before install is the baseline, so anything install adds, such as the
      // indicator built from the template, must be gone after uninstall.
      int before = control.getRoot().size();
      mode.install(control.getInputModeContext());
      mode.uninstall(control.getInputModeContext());
      assertEquals(before, control.getRoot().size());
      return null;
    });
  }

  @Test
  void theModeInstallsWithoutATemplate() throws Exception {
    FxThread.call(() -> {
      CanvasControl control = new CanvasControl();
      assertDoesNotThrow(() -> new OverviewInputMode().install(control.getInputModeContext()));
      return null;
    });
  }
}
