package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;

/**
 * Tells whether something lies within a marquee rectangle.
 */
public interface IMarqueeTestable {
  /**
   * A test that is never in the box.
   */
  IMarqueeTestable NEVER = new IMarqueeTestable() {
    @Override
    public boolean isInBox(IInputModeContext context, RectD rectangle) {
      return false;
    }
  };

  /**
   * Tells whether the thing lies in the box.
   * @param context the context of the input mode
   * @param rectangle the marquee in world coordinates
   * @return whether the thing lies in the box
   */
  boolean isInBox(IInputModeContext context, RectD rectangle);
}
