package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

/**
 * The checks around taking an edge of the input out of a {@link ContractionContext}.
 */
final class ContractionUtil {

  private ContractionUtil() {
  }

  /**
   * Whether all pieces of the edge and their twins are still in the graph and the edge has not been
   * taken out of contraction.
   */
  static boolean canContract(ContractionContext context, Edge edge) {
    EdgeList chain = context.getBlockEdges(edge);
    if (chain == null || context.isExcluded(edge)) {
      return false;
    }
    Graph graph = context.getGraph();
    for (IEdgeCursor ec = chain.edges(); ec.ok(); ec.next()) {
      Edge twin = context.getTwin(ec.edge());
      if (!graph.contains(ec.edge()) || (twin != null && !graph.contains(twin))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Ends the contraction of the edge: it no longer stands as a chain and is taken out of further
   * contraction.
   */
  static void finishContraction(ContractionContext context, Edge edge) {
    context.clearBlockEdges(edge);
    context.setContracted(edge, false);
    context.discardEdge(edge);
  }
}
