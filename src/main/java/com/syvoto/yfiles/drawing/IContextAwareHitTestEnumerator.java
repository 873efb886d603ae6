package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Finds the items at a location in a given canvas context.
 * @param <T> the type of the items
 */
public interface IContextAwareHitTestEnumerator<T> {
  /**
   * Returns the items that the location hits in the given context, the front-most first.
   * @param location the location in world coordinates
   * @param context the context, which gives the hit test radius
   * @return the hits
   */
  Iterable<T> enumerateHits(PointD location, ICanvasContext context);
}
