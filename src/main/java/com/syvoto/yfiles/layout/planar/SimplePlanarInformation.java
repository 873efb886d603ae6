package com.syvoto.yfiles.layout.planar;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeMap;

/**
 * Combinatorial information about a planar graph in which every edge has a reverse edge: the
 * pairing of edges with their reverses and the marking of edges that were inserted for the
 * embedding.
 */
public class SimplePlanarInformation {
  private final Graph graph;
  private final IEdgeMap reverseMap;
  private final IEdgeMap insertedMap;

  public SimplePlanarInformation(final Graph graph) {
    this.graph = graph;
    this.reverseMap = graph.createEdgeMap();
    this.insertedMap = graph.createEdgeMap();
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Pairs the two edges as reverses of each other.
   */
  public void setReverse(final Edge e1, final Edge e2) {
    reverseMap.set(e1, e2);
    reverseMap.set(e2, e1);
  }

  /**
   * Returns the reverse edge of <code>e</code>, or <code>null</code> if it has none.
   */
  public Edge getReverse(final Edge e) {
    return (Edge) reverseMap.get(e);
  }

  /**
   * Marks the edge as one that was inserted, not one of the original graph.
   */
  public void markAsInsertedEdge(final Edge e) {
    insertedMap.setBool(e, true);
  }

  public boolean isInsertedEdge(final Edge e) {
    return insertedMap.getBool(e);
  }

  /**
   * Marks the edge as one of the original graph, not one that was inserted.
   */
  public void markAsOriginalEdge(final Edge e) {
    insertedMap.setBool(e, false);
  }

  /**
   * Releases the maps this information holds on its graph.
   */
  public void dispose() {
    graph.disposeEdgeMap(reverseMap);
    graph.disposeEdgeMap(insertedMap);
  }
}
