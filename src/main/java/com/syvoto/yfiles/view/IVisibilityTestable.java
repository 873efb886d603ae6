package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.RectD;

/**
 * Tells whether something may be visible in a clip rectangle.
 */
public interface IVisibilityTestable {
  /**
   * A test that is always visible.
   */
  IVisibilityTestable ALWAYS = new IVisibilityTestable() {
    @Override
    public boolean isVisible(ICanvasContext context, RectD rectangle) {
      return true;
    }
  };

  /**
   * A test that is never visible.
   */
  IVisibilityTestable NEVER = new IVisibilityTestable() {
    @Override
    public boolean isVisible(ICanvasContext context, RectD rectangle) {
      return false;
    }
  };

  /**
   * Tells whether something may be visible in the rectangle.
   * @param context the context of the canvas
   * @param rectangle the clip in world coordinates
   * @return whether it may be visible
   */
  boolean isVisible(ICanvasContext context, RectD rectangle);
}
