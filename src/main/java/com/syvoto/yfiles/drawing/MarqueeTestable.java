package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Shared marquee tests.
 */
public final class MarqueeTestable implements IMarqueeTestable {
  /**
   * A marquee test that no box contains.
   */
  public static final IMarqueeTestable NEVER = new MarqueeTestable();

  private MarqueeTestable() {
  }

  @Override
  public boolean isInBox(RectD box, ICanvasContext context) {
    return false;
  }
}
