package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;

/**
 * A face of a planar embedding: the cyclic sequence of edges met when walking around it, each
 * edge starting at the node where the previous one ends.
 */
@Deprecated
@Internal
public class Face {
  private final EdgeList edges;

  protected Face(final EdgeList edges) {
    this.edges = edges;
  }

  /**
   * Returns a cursor over the edges of this face in walking order; it can be moved cyclically.
   */
  public IEdgeCursor edges() {
    return edges.edges();
  }

  /**
   * Whether the walk around this face passes through <code>node</code>.
   */
  public boolean contains(final Node node) {
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      if (ec.edge().source() == node) {
        return true;
      }
    }
    return false;
  }

  EdgeList getEdgeList() {
    return edges;
  }

  public String toString() {
    return "Face" + edges;
  }
}
