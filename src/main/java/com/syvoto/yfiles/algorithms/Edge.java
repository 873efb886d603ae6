package com.syvoto.yfiles.algorithms;

/**
 * A directed edge of a {@link Graph}. It leads from its source node to its target node and is
 * linked into the list of outgoing edges of its source and the list of incoming edges of its
 * target.
 * @see Node
 * @see Graph
 */
public class Edge extends GraphObject {
  Graph graph;
  /** The source node. */
  Node i;
  /** The target node. */
  Node j;
  /** The next and previous edge in the out-list of the source. */
  Edge f;
  Edge h;
  /** The next and previous edge in the in-list of the target. */
  Edge l;
  Edge k;
  int indexValue;

  Edge(final Graph graph, final int dataSize, final Node source, final Node target) {
    super(dataSize);
    this.graph = graph;
    this.i = source;
    this.j = target;
  }

  /**
   * Returns the source node of this edge.
   */
  public final Node source() {
    return i;
  }

  /**
   * Returns the target node of this edge.
   */
  public final Node target() {
    return j;
  }

  /**
   * Returns the end of this edge that is not <code>v</code>; for a self-loop this is
   * <code>v</code> itself.
   */
  public final Node opposite(final Node v) {
    return v == i ? j : i;
  }

  /**
   * Whether source and target are the same node.
   */
  public final boolean isSelfLoop() {
    return i == j;
  }

  /**
   * Returns the next edge in the out-list of the source, or <code>null</code>.
   */
  public final Edge nextOutEdge() {
    return f;
  }

  /**
   * Returns the previous edge in the out-list of the source, or <code>null</code>.
   */
  public final Edge prevOutEdge() {
    return h;
  }

  /**
   * Returns the next edge in the in-list of the target, or <code>null</code>.
   */
  public final Edge nextInEdge() {
    return l;
  }

  /**
   * Returns the previous edge in the in-list of the target, or <code>null</code>.
   */
  public final Edge prevInEdge() {
    return k;
  }

  /**
   * Returns the graph this edge belongs to, or <code>null</code> if it has been removed.
   */
  public final Graph getGraph() {
    return graph;
  }

  /**
   * Returns the position of this edge in the edge sequence of its graph. If the indices of the
   * graph are outdated, they are updated first.
   */
  public final int index() {
    if (graph != null && graph.edgeIndicesDirty) {
      graph.reindexEdges();
    }
    return indexValue;
  }

  @Override
  public String toString() {
    return "edge index:" + index() + " (" + i + " -> " + j + ")";
  }
}
