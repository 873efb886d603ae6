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
  Node sourceNode;
  /** The target node. */
  Node targetNode;
  /** The next and previous edge in the out-list of the source. */
  Edge nextOut;
  Edge prevOut;
  /** The next and previous edge in the in-list of the target. */
  Edge nextIn;
  Edge prevIn;
  int indexValue;

  Edge(final Graph graph, final int dataSize, final Node source, final Node target) {
    super(dataSize);
    this.graph = graph;
    this.sourceNode = source;
    this.targetNode = target;
  }

  /**
   * Returns the source node of this edge.
   */
  public final Node source() {
    return sourceNode;
  }

  /**
   * Returns the target node of this edge.
   */
  public final Node target() {
    return targetNode;
  }

  /**
   * Returns the end of this edge that is not <code>v</code>; for a self-loop this is
   * <code>v</code> itself.
   */
  public final Node opposite(final Node v) {
    return v == sourceNode ? targetNode : sourceNode;
  }

  /**
   * Whether source and target are the same node.
   */
  public final boolean isSelfLoop() {
    return sourceNode == targetNode;
  }

  /**
   * Returns the next edge in the out-list of the source, or <code>null</code>.
   */
  public final Edge nextOutEdge() {
    return nextOut;
  }

  /**
   * Returns the previous edge in the out-list of the source, or <code>null</code>.
   */
  public final Edge prevOutEdge() {
    return prevOut;
  }

  /**
   * Returns the next edge in the in-list of the target, or <code>null</code>.
   */
  public final Edge nextInEdge() {
    return nextIn;
  }

  /**
   * Returns the previous edge in the in-list of the target, or <code>null</code>.
   */
  public final Edge prevInEdge() {
    return prevIn;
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
    return "edge index:" + index() + " (" + sourceNode + " -> " + targetNode + ")";
  }
}
