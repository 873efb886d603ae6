package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEnumerable;

/**
 * Finds the items that are hit at a location.
 */
public interface IHitTester<T> {
  /**
   * Enumerates the items that are hit at the location, in world coordinates.
   */
  IEnumerable<T> enumerateHits(IInputModeContext context, PointD location);
}
