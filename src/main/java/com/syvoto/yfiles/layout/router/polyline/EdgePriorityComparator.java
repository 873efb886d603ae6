/*
 * Orders edges first by a coarse class of the distance between their end node centers, nearer
 * classes first, then by a port score, higher first, then by exact distance, shorter first. The
 * port score is computed once per edge in the constructor and kept in a hashed edge map, while
 * distances are recomputed on every comparison.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.Comparator;
import java.util.List;

/**
 * Comparator for comparing edges according to their distance. The higher the priority the shorter the distance;
 * edges with a higher priority are ordered first.
 */
class EdgePriorityComparator implements Comparator<Object>
{
  private final static int NEAR_THRESHOLD = 100;
  private final static int FAR_THRESHOLD = 1000;
  private final IEdgeMap edgePriorities;
  private final LayoutGraph graph;

  public EdgePriorityComparator(final LayoutGraph graph, PathSearchConfiguration config) {
    this.graph = graph;
    edgePriorities = Maps.createHashedEdgeMap();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      EdgePortCandidates pcs = config.getEdgePortCandidates(edge);
      List<PortCandidate> sourcePCs = (List<PortCandidate>) (List) pcs.getFreeCandidates(true);
      List<PortCandidate> targetPCs = (List<PortCandidate>) (List) pcs.getFreeCandidates(false);

      // Each end scores 0 when it has no free candidates or any candidate allows any direction, 1
      // when all are directed and some are not fixed, and 3 when all are directed and fixed, so
      // the sum ranges from 0 to 6.
      int sourceFlexibility = portFlexibilityClass(sourcePCs);
      int targetFlexibility = portFlexibilityClass(targetPCs);
      int portFlexibility = sourceFlexibility + targetFlexibility;
      edgePriorities.setInt(edge, portFlexibility);
    }
  }

  /**
   * Below 100 gives 3, below 1000 gives 2, anything farther gives 1.
   */
  private int distanceClass(double distance) {
    return distance < NEAR_THRESHOLD
           ? 3 : (distance < FAR_THRESHOLD
                  ? 2 : 1);
  }

  private int portFlexibilityClass(List<PortCandidate> portCandidates) {
    if (portCandidates == null || portCandidates.isEmpty()) {
      return 0;
    }
    boolean hasSoftCandidate = false;
    for (PortCandidate pc : portCandidates) {
      int value = pc.getDirection().value();
      if (value == PortDirections.ANY.value()) {
        return 0;
      }
      if (!pc.isFixed()) {
        hasSoftCandidate = true;
      }
    }
    return hasSoftCandidate ? 1 : 3;
  }

  @Override
  public int compare(final Object o1, final Object o2) {
    final Edge e1 = (Edge) o1;
    final Edge e2 = (Edge) o2;
    final double dist1 = YPoint.distance(graph.getCenter(e1.source()), graph.getCenter(e1.target()));
    final double dist2 = YPoint.distance(graph.getCenter(e2.source()), graph.getCenter(e2.target()));
    // as bigger the priority is, as shorter is the distance between end points of the edges
    int p1 = distanceClass(dist1);
    int p2 = distanceClass(dist2);
    // Example: centers 50 apart against 500 apart give classes 3 and 2, so the first edge sorts
    // ahead with -1 before port scores are compared.
    if (p1 < p2) {
      return 1;
    }
    if (p2 < p1) {
      return -1;
    }

    p1 = edgePriorities.getInt(e1);
    p2 = edgePriorities.getInt(e2);
    if (p1 < p2) {
      return 1;
    }
    if (p2 < p1) {
      return -1;
    }

    if (dist1 < dist2) {
      return -1;
    } else if (dist2 < dist1) {
      return 1;
    }
    return 0;
  }

}
