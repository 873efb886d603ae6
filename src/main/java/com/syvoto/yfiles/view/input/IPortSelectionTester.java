package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IPort;

/**
 * Tells which port of an item a selection gesture hits; items offer it through their lookup.
 */
public interface IPortSelectionTester {
  /**
   * Gets the port that is hit at the location, if any.
   * @param context the context of the hit test, which gives the hit test radius
   * @param location the location in world coordinates
   * @return the port that is hit, or <code>null</code>
   */
  IPort getHitPort(IInputModeContext context, PointD location);
}
