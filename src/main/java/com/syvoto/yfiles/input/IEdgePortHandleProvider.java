package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;

/**
 * Implementation of this interface may create an {@link IHandle} for an endpoint of an edge.
 */
public interface IEdgePortHandleProvider {
  /**
   * Retrieves the drag handle for the given edge.
   * @param context The context.
   * @param edge The edge that is currently manipulated.
   * @param start Whether to create a start or end port handle.
   * @return The handle for the requested end of the edge.
   */
  IHandle getHandle(IInputModeContext context, IEdge edge, boolean start);
}
