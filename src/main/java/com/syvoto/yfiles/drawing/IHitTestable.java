package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Tells whether a point hits something on the canvas.
 */
public interface IHitTestable {
  /**
   * Tells whether the point hits.
   * @param location the point in world coordinates
   * @param context the context of the canvas, which gives the hit test radius
   * @return whether the point hits
   */
  boolean isHit(PointD location, ICanvasContext context);
}
