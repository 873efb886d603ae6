package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Tells whether something lies within a marquee rectangle.
 */
public interface IMarqueeTestable {
  /**
   * Tells whether the thing lies in the box.
   * @param box the marquee in world coordinates
   * @param context the context of the canvas
   * @return whether the thing lies in the box
   */
  boolean isInBox(RectD box, ICanvasContext context);
}
