package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;

/**
 * Listener interface for edge route updates, edge splits and edge merges.
 */
interface EdgeRouteListener {

  /**
   * Called when the route of an edge is set.
   * @param edge the edge whose route has been set
   * @param first the first part of the route
   * @param second the second part of the route
   */
  public void onRouteSet(Edge edge, Face[] first, Face[] second);

  /**
   * Called when the route of an edge is updated.
   * @param edge the edge whose route will be updated
   * @param segment the route segment to be replaced
   * @param newSegment the new route segment
   */
  public void onRouteUpdated(Edge edge, Face[] segment, Face[] newSegment);

  /**
   * Called on an edge split operation.
   * @param originalEdge the original edge
   * @param newEdges the new edges that subdivide the original edge
   */
  public void onEdgeSplit(Edge originalEdge, Edge[] newEdges);

  /**
   * Called on an edge merge operation.
   * @param mergedEdges the edges that are merged
   * @param newEdge the resulting new edge
   */
  public void onEdgesMerged(Edge[] mergedEdges, Edge newEdge);
}
