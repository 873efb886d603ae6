package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Shared visibility tests.
 */
public final class VisibilityTest implements IVisibilityTest {
  /**
   * A visibility test that is visible in every clip.
   */
  public static final IVisibilityTest ALWAYS = new VisibilityTest(true);

  /**
   * A visibility test that is never visible.
   */
  public static final IVisibilityTest NEVER = new VisibilityTest(false);

  private final boolean result;

  private VisibilityTest(boolean result) {
    this.result = result;
  }

  @Override
  public boolean isVisible(RectD clip, ICanvasContext context) {
    return result;
  }
}
