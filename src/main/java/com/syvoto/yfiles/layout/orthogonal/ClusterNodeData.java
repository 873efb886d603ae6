package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

/**
 * The data of a cluster: the edges that run inside it, which are hidden while the cluster is
 * collapsed.
 */
class ClusterNodeData extends TreeNodeData implements TreeNodeBinding {
  private final EdgeList edges = new EdgeList();
  private boolean hidden;

  @Override
  public void setNode(HierarchyNode node) {
    setNode((HierarchyElement) node);
  }

  public void addEdge(Edge edge) {
    edges.add(edge);
  }

  /**
   * Hides the edges of the cluster that the graph holds.
   */
  public void hideEdges(Graph graph) {
    if (hidden) {
      return;
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      if (graph.contains(ec.edge())) {
        graph.hide(ec.edge());
      }
    }
    hidden = true;
  }

  /**
   * Shows the edges hidden by {@link #hideEdges(Graph)} again.
   */
  public void unhideEdges(Graph graph) {
    if (!hidden) {
      return;
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      if (!graph.contains(ec.edge())) {
        graph.unhide(ec.edge());
      }
    }
    hidden = false;
  }
}
