package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

/**
 * Undoes the subdivisions that a planar information records after a backup: the edges
 * subdivided since then come back in place of their paths, and the faces are computed anew.
 */
class EdgeRecovery {
  private final PlanarInformation planarInfo;
  private EdgeList recorded = new EdgeList();

  public EdgeRecovery(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  /**
   * Notes the subdivisions recorded so far; {@link #restore()} keeps them.
   */
  public void backup() {
    recorded = planarInfo.getRecoverableEdges();
  }

  /**
   * Notes the subdivisions recorded so far, like {@link #backup()}.
   */
  public void prepare() {
    backup();
  }

  /**
   * Puts back the edges subdivided since the backup, removing the nodes that subdivide them; an
   * edge put back without reverse edge gets one. The subdivision handlers learn of each path that
   * is replaced by its edge again.
   */
  public void restore() {
    EdgeList added = new EdgeList();
    for (IEdgeCursor ec = planarInfo.getRecoverableEdges().edges(); ec.ok(); ec.next()) {
      if (!recorded.contains(ec.edge())) {
        added.add(ec.edge());
      }
    }
    if (added.isEmpty()) {
      return;
    }
    java.util.List<Edge[]> paths = new java.util.ArrayList<Edge[]>();
    for (IEdgeCursor ec = added.edges(); ec.ok(); ec.next()) {
      paths.add(new EdgeList(planarInfo.getCurrentPath(ec.edge())).toEdgeArray());
    }
    planarInfo.doEdgeRecovery(added);
    for (IEdgeCursor ec = added.edges(); ec.ok(); ec.next()) {
      if (planarInfo.getGraph().contains(ec.edge()) && planarInfo.getReverse(ec.edge()) == null) {
        planarInfo.createReverse(ec.edge());
      }
    }
    int i = 0;
    for (IEdgeCursor ec = added.edges(); ec.ok(); ec.next(), i++) {
      if (planarInfo.getGraph().contains(ec.edge())) {
        planarInfo.fireUnsubdivisionEvent(paths.get(i), ec.edge());
      }
    }
    planarInfo.recalcFaces();
  }
}
