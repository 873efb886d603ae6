package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Groups the edges of a graph that run from the same source to the same target: the first edge of
 * each group is kept, the others are reported as hidden. The face data of the caller is not
 * changed.
 */
class EdgeGrouping {
  private final Graph graph;
  private final EdgeList hiddenEdges = new EdgeList();
  private final EdgeList keptEdges = new EdgeList();
  private INodeMap firstEdgeTo;

  public EdgeGrouping(Graph graph, FaceDataMap faceData) {
    this.graph = graph;
  }

  public void run() {
    hiddenEdges.clear();
    keptEdges.clear();
    dispose();
    firstEdgeTo = graph.createNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (firstEdgeTo.get(e.target()) == null) {
          firstEdgeTo.set(e.target(), e);
          keptEdges.add(e);
        } else {
          hiddenEdges.add(e);
        }
      }
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        firstEdgeTo.set(ec.edge().target(), null);
      }
    }
  }

  public EdgeList getHiddenEdges() {
    return hiddenEdges;
  }

  public EdgeList getKeptEdges() {
    return keptEdges;
  }

  public void dispose() {
    if (firstEdgeTo != null) {
      graph.disposeNodeMap(firstEdgeTo);
      firstEdgeTo = null;
    }
  }
}
