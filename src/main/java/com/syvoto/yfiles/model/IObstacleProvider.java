package com.syvoto.yfiles.model;

import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.IRenderContext;

/**
 * Provides the obstacles that the paths of a {@link BridgeManager} bridge over.
 */
public interface IObstacleProvider
{
  /**
   * Gets the obstacles for the given context as a path.
   * @param context The render context.
   * @return The obstacles, or <code>null</code> if there are none.
   */
  GeneralPath getObstacles(IRenderContext context);
}
