package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;

/**
 * Keeps edge data in step with the subdivisions of an embedding: the pieces of a split edge and
 * their reverses take its cost, mark and planarization mark, are mapped in the route map to the
 * edge of the input they stand for and get their position along it in the order map. A merged
 * edge takes the data of its first piece. Maps that are null are left out.
 */
class SubdivisionTracker implements EdgeRouteListener {
  private final PlanarInformation planarInfo;
  private final IEdgeMap costMap;
  private final IEdgeMap markMap;
  private final IEdgeMap planarization;
  private final IEdgeMap routeMap;
  private final IEdgeMap orderMap;

  public SubdivisionTracker(PlanarInformation planarInfo, IEdgeMap costMap, IEdgeMap markMap,
      IEdgeMap planarization, IEdgeMap routeMap, IEdgeMap orderMap) {
    this.planarInfo = planarInfo;
    this.costMap = costMap;
    this.markMap = markMap;
    this.planarization = planarization;
    this.routeMap = routeMap;
    this.orderMap = orderMap;
  }

  @Override
  public void onEdgeSplit(Edge originalEdge, Edge[] newEdges) {
    Object route = routeMap != null && routeMap.get(originalEdge) != null ? routeMap.get(originalEdge) : originalEdge;
    for (int i = 0; i < newEdges.length; i++) {
      copy(originalEdge, newEdges[i], route, i);
      Edge reverse = planarInfo.getReverse(newEdges[i]);
      if (reverse != null) {
        copy(originalEdge, reverse, route, newEdges.length - 1 - i);
      }
    }
  }

  @Override
  public void onEdgesMerged(Edge[] mergedEdges, Edge newEdge) {
    Object route = routeMap != null ? routeMap.get(mergedEdges[0]) : null;
    copy(mergedEdges[0], newEdge, route != null ? route : mergedEdges[0], 0);
  }

  private void copy(Edge from, Edge to, Object route, int position) {
    if (costMap != null) {
      costMap.setInt(to, costMap.getInt(from));
    }
    if (markMap != null) {
      markMap.setBool(to, markMap.getBool(from));
    }
    if (planarization != null) {
      planarization.setBool(to, planarization.getBool(from));
    }
    if (routeMap != null) {
      routeMap.set(to, route);
    }
    if (orderMap != null) {
      orderMap.setInt(to, position);
    }
  }

  @Override
  public void onRouteSet(Edge edge, Face[] first, Face[] second) {
  }

  @Override
  public void onRouteUpdated(Edge edge, Face[] segment, Face[] newSegment) {
  }
}
