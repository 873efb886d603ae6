package com.syvoto.yfiles.drawing;

import javafx.scene.paint.Paint;

/**
 * The style of ports drawn as a small filled circle.
 */
public interface ISimplePortStyle extends IPortStyle {
  /**
   * Returns the paint of the circle.
   */
  Paint getPaint();
}
