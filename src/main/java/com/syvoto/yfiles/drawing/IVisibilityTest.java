package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Tells whether something is visible within a clip.
 */
public interface IVisibilityTest {
  /**
   * Tells whether the thing may be visible within the clip.
   * @param clip the clip in world coordinates
   * @param context the context of the canvas
   * @return whether the thing may be visible
   */
  boolean isVisible(RectD clip, ICanvasContext context);
}
