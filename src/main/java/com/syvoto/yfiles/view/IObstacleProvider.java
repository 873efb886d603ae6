package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;

/**
 * Gives the obstacles, as a path, that an item puts in the way of other items, for example for
 * the bridges of crossing edges.
 */
public interface IObstacleProvider {
  /**
   * Returns the obstacles of the item, or <code>null</code> if it has none.
   * @param context the context of the rendering
   */
  GeneralPath getObstacles(IRenderContext context);
}
