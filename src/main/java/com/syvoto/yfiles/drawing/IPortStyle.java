package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.IPort;

/**
 * The style of a port.
 */
public interface IPortStyle extends IModelItemStyle<IPort> {
  /**
   * Returns the renderer that paints ports with this style.
   * @return the renderer
   */
  IPortStyleRenderer getRenderer();
}
