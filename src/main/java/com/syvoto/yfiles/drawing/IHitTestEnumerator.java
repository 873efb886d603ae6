package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.PointD;

/**
 * Finds the items at a location.
 * @param <T> the type of the items
 */
public interface IHitTestEnumerator<T> {
  /**
   * Returns the items that the location hits, the front-most first.
   * @param location the location in world coordinates
   * @return the hits
   */
  Iterable<T> enumerateHits(PointD location);
}
