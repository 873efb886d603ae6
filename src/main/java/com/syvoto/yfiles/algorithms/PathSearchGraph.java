package com.syvoto.yfiles.algorithms;

import java.util.HashMap;
import java.util.Map;

/**
 * A copy of a graph on which path searches may add, reverse and remove edges without touching the
 * original. It maps original nodes to their copies and copied edges back to their originals.
 */
class PathSearchGraph extends Graph {
  private final Map<Node, Node> copiedNodes = new HashMap<Node, Node>();
  private final Map<Edge, Edge> originalEdges = new HashMap<Edge, Edge>();

  /**
   * Creates a copy of <code>original</code> with its nodes and edges in the same order.
   */
  PathSearchGraph(final Graph original) {
    for (INodeCursor nc = original.getNodeCursor(); nc.ok(); nc.next()) {
      copiedNodes.put(nc.node(), createNode());
    }
    for (IEdgeCursor ec = original.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      originalEdges.put(createEdge(copiedNodes.get(e.source()), copiedNodes.get(e.target())), e);
    }
  }

  /**
   * Returns the copy of a node of the original graph.
   */
  Node getCopiedNode(final Node original) {
    return copiedNodes.get(original);
  }

  /**
   * Stores, for each copied edge of the cursor, the double value that <code>source</code> holds
   * for its original edge in <code>target</code>.
   */
  void copyEdgeData(final IEdgeCursor ec, final IDataProvider source, final IEdgeMap target) {
    for (ec.toFirst(); ec.ok(); ec.next()) {
      final Edge original = originalEdges.get(ec.edge());
      if (original != null) {
        target.setDouble(ec.edge(), source.getDouble(original));
      }
    }
  }

  /**
   * Returns the original edges of the copied edges of the list, in list order. Edges that were
   * added to the copy have no original and are left out.
   */
  EdgeList getOriginalEdges(final EdgeList copies) {
    final EdgeList result = new EdgeList();
    for (IEdgeCursor ec = copies.edges(); ec.ok(); ec.next()) {
      final Edge original = originalEdges.get(ec.edge());
      if (original != null) {
        result.addLast(original);
      }
    }
    return result;
  }
}
