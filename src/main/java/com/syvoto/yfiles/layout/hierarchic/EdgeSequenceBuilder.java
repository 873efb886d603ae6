/*
 * Helpers around the edges of a layered graph: collectReversedEdges turns every edge that points
 * from a later to an earlier layer around, so that all edges point downwards, and returns them.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;

/**
 * Helpers around the edges of a layered graph.
 */
final class EdgeSequenceBuilder {
  private EdgeSequenceBuilder() {
  }

  /**
   * Reverses each edge whose source lies in a later layer than its target, by the given layer ids,
   * and returns these edges.
   */
  static EdgeList collectReversedEdges(Graph graph, IDataProvider layer) {
    EdgeList reversed = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (layer.getInt(edge.source()) > layer.getInt(edge.target())) {
        reversed.add(edge);
      }
    }
    for (ListCell cell = reversed.firstCell(); cell != null; cell = cell.succ()) {
      graph.reverseEdge((Edge) cell.getInfo());
    }
    return reversed;
  }
}
