package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IEdge;

/**
 * Provides snapping support for edges whose segments are moved.
 */
public interface IEdgeSnapResultProvider {
  /**
   * Initializes the algorithm for the given edge whose segments will be moved.
   * @param context The {@link GraphSnapContext} that provides snapping functionality.
   * @param affectedEdgeSegments An array of the affected edge segments.
   * @param edge The edge whose segments will be moved.
   */
  public void initializeSnapping(GraphSnapContext context, MovementInfo[] affectedEdgeSegments, IEdge edge);

  /**
   * Provides additional snap results for the edge.
   * @param context The {@link GraphSnapContext} that provides snapping functionality.
   * @param collectSnapResultsEventArgs The arguments to collect the snap results.
   * @param affectedEdgeSegments An array of the affected edge segments.
   * @param edge The edge whose segments will be moved.
   */
  public void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs collectSnapResultsEventArgs, MovementInfo[] affectedEdgeSegments, IEdge edge);

  /**
   * Cleans any references to objects that have been introduced to the state in
   * {@link #initializeSnapping(GraphSnapContext, MovementInfo[], IEdge)}.
   * @param context The {@link GraphSnapContext} that provides snapping functionality.
   * @param edge The edge whose segments will be moved.
   */
  public void cleanupSnapping(GraphSnapContext context, IEdge edge);
}
