package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Tells whether a point hits something on the canvas.
 */
public interface IHitTestable {
  /**
   * A test that every point hits.
   */
  IHitTestable ALWAYS = new IHitTestable() {
    @Override
    public boolean isHit(IInputModeContext context, PointD location) {
      return true;
    }
  };

  /**
   * A test that no point hits.
   */
  IHitTestable NEVER = new IHitTestable() {
    @Override
    public boolean isHit(IInputModeContext context, PointD location) {
      return false;
    }
  };

  /**
   * Tells whether the point hits.
   * @param context the context of the input mode, which gives the hit test radius
   * @param location the point in world coordinates
   * @return whether the point hits
   */
  boolean isHit(IInputModeContext context, PointD location);
}
