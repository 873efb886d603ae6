package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The planar embedding of a clustered graph: every original edge runs along a cluster path of
 * embedded edges, one piece per cluster border it crosses, some of which may be hidden.
 */
class CPlanarInformation extends PlanarInformation {
  private final Map<Edge, EdgeList> clusterPaths = new HashMap<Edge, EdgeList>();
  private final Set<Edge> hidden = new HashSet<Edge>();

  public CPlanarInformation(Graph graph) {
    super(graph);
  }

  /**
   * Returns the path of the original edge, or null if it has none.
   */
  public EdgeList getClusterPath(Edge originalEdge) {
    return clusterPaths.get(originalEdge);
  }

  public boolean isHidden(Edge edge) {
    return hidden.contains(edge);
  }

  /**
   * Whether a piece of the cluster path of the original edge is hidden.
   */
  public boolean containsHiddenEdges(Edge originalEdge) {
    EdgeList path = clusterPaths.get(originalEdge);
    if (path == null) {
      return false;
    }
    for (IEdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
      if (hidden.contains(ec.edge())) {
        return true;
      }
    }
    return false;
  }
}
