package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Tells the area that something occupies on the canvas.
 */
public interface IBoundsProvider {
  /**
   * Returns the bounds in world coordinates.
   * @param context the context of the canvas
   * @return the bounds
   */
  RectD getBounds(ICanvasContext context);
}
