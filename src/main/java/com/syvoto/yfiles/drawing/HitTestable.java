package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Shared hit tests and an adapter from a {@link HitTestableHandler} to an {@link IHitTestable}.
 */
public final class HitTestable implements IHitTestable {
  /**
   * A hit test that every point hits.
   */
  public static final IHitTestable ALWAYS = new HitTestable(true);

  /**
   * A hit test that no point hits.
   */
  public static final IHitTestable NEVER = new HitTestable(false);

  private final boolean result;

  private HitTestable(boolean result) {
    this.result = result;
  }

  @Override
  public boolean isHit(PointD location, ICanvasContext context) {
    return result;
  }

  /**
   * Creates a hit test that asks the given handler.
   * @param handler the handler
   * @return the hit test
   */
  public static IHitTestable create(final HitTestableHandler handler) {
    return new IHitTestable() {
      @Override
      public boolean isHit(PointD location, ICanvasContext context) {
        return handler.isHit(location, context);
      }
    };
  }
}
