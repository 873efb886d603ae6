package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

/**
 * Tells the area that something occupies on the canvas.
 */
public interface IBoundsProvider {
  /**
   * A provider whose bounds are always {@link RectD#EMPTY}.
   */
  IBoundsProvider EMPTY = new IBoundsProvider() {
    @Override
    public RectD getBounds(ICanvasContext context) {
      return RectD.EMPTY;
    }
  };

  /**
   * Returns the bounds in world coordinates.
   * @param context the context of the canvas
   * @return the bounds
   */
  RectD getBounds(ICanvasContext context);
}
