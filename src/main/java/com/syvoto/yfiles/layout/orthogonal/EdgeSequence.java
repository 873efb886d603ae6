package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;

/**
 * Consecutive out-edges of a node: from the first to the last edge the drawing turns by
 * <code>direction + 1</code> quarter turns, the edges between them leave in the direction of the
 * first; the spacing is the least distance between the ports of the first and the last edge.
 */
class EdgeSequence {
  private final EdgeList edges = new EdgeList();
  private int direction;
  private Integer spacing;

  public void addEdge(Edge edge) {
    edges.add(edge);
  }

  public EdgeList getEdges() {
    return edges;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public Integer getSpacing() {
    return spacing;
  }

  public void setSpacing(Integer spacing) {
    this.spacing = spacing;
  }
}
