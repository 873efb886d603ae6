package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

/**
 * Used by input modes when creating a bend during interactive editing.
 * @see DefaultBendCreator
 */
public interface IBendCreator {

  /**
   * A bend creator that does not create bends.
   */
  IBendCreator NO_BENDS = DefaultBendCreator.create();

  /**
   * Adds a new bend at the given location to the given edge.
   * @param context The context in which this instance is running.
   * @param graph The graph.
   * @param edge The edge to add the new bend to.
   * @param location The location for the new bend.
   * @return The index of the new bend.
   */
  int createBend(IInputModeContext context, IGraph graph, IEdge edge, PointD location);
}
