package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

/**
 * A path of a flow network with the capacity of each of its edges; <code>ends</code> holds its first
 * and its last edge.
 */
class FlowPath {
  final Edge[] ends;
  private final EdgeList edges;
  private final int capacity;

  FlowPath(EdgeList edges, int capacity) {
    this.edges = edges;
    this.capacity = capacity;
    this.ends = new Edge[]{edges.firstEdge(), edges.lastEdge()};
  }

  /**
   * Returns a cursor over the edges of the path.
   */
  public IEdgeCursor edges() {
    return edges.edges();
  }

  /**
   * Returns the capacity of the edges of the path.
   */
  public int getCapacity() {
    return capacity;
  }

  /**
   * Returns the edge of the path that carries the capacity and the cost of <code>edge</code>:
   * the edge itself if it lies on the path, else the first edge of the path.
   */
  public Edge getCarrier(Edge edge) {
    return edges.contains(edge) ? edge : ends[0];
  }
}
