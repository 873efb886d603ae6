package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

/**
 * Allows to implement a bend creation strategy for edges.
 */
public interface IBendCreator {
  /**
   * Called to create a bend.
   * @return The index of the new bend.
   * @param context The current input mode context.
   * @param graph The current graph.
   * @param edge The edge to add a bend to.
   * @param coords The location to add a bend at in the world coordinate system.
   */
  public int createBend(IInputModeContext context, IGraph graph, IEdge edge, PointD coords);
}
