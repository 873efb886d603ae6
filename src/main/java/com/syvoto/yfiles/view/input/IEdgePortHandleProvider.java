package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IEdge;

/**
 * Provides the handles that move the ends of an edge to other ports.
 */
public interface IEdgePortHandleProvider {
  /**
   * Gets the handle of the source end (or the target end) of the edge, or <code>null</code>.
   */
  IHandle getHandle(IInputModeContext context, IEdge edge, boolean sourceHandle);
}
