package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;

/**
 * Tells which bend of an edge a selection gesture hits; edges offer it through their lookup.
 */
public interface IBendSelectionTester {
  /**
   * Gets the bend that is hit at the location, if any.
   * @param context the context of the hit test, which gives the hit test radius
   * @param location the location in world coordinates
   * @return the bend that is hit, or <code>null</code>
   */
  IBend getHitBend(IInputModeContext context, PointD location);
}
