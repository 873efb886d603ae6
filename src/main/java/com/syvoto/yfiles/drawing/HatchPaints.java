package com.syvoto.yfiles.drawing;

import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.Stop;

/**
 * Hatch paints: fine diagonal stripes of black and transparent.
 */
public final class HatchPaints {
  /**
   * A hatch that covers half of the area: stripes of one pixel, black and transparent in turn.
   */
  public static final Paint HATCH_50 = new LinearGradient(0, 0, 2, 2, false, CycleMethod.REPEAT,
      new Stop(0, Color.BLACK), new Stop(0.5, Color.BLACK), new Stop(0.5, Color.TRANSPARENT), new Stop(1, Color.TRANSPARENT));

  private HatchPaints() {
  }
}
