package com.syvoto.yfiles.layout.orthogonal;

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
   * Puts back the edges subdivided since the backup, removing the nodes that subdivide them.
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
    planarInfo.doEdgeRecovery(added);
    planarInfo.recalcFaces();
  }
}
