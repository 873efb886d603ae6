package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;

/**
 * A wrapper stage that inserts edges between all grouped nodes
 * before calling the core algorithm and removes the edges afterwards.
 * */
class GroupEdgeStage extends AbstractLayoutStage
{

                                
  ILayoutStage wrappedStage;
  private boolean hideGroupEdges;

  /**
   * Checks if grouping edges are hidden while the core layout runs.
   * @return true if grouping edges are hidden
   */
  boolean isHideGroupEdges() {
    return hideGroupEdges;
  }

  /**
   * Specifies whether grouping edges are hidden while the core layout runs.
   * @param value true to hide grouping edges
   */
  void setHideGroupEdges(boolean value) {
    hideGroupEdges = value;
  }

  /**
   * Initializes a new instance of the <see cref="GroupEdgeStage"/> class.
   * @param coreStage The core.
   */
  public GroupEdgeStage(ILayoutStage coreStage) {
    super((com.syvoto.yfiles.layout.ILayoutAlgorithm) null);
    hideGroupEdges = false;
    wrappedStage = coreStage;
  }

  /**
   * Applies the layout algorithm.
   * @param graph The graph.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    IEdgeMap ghostEdges = graph.createEdgeMap();
    EdgeList edgesToDelete = new EdgeList();
    IDataProvider groupPdp = graph.getDataProvider(CircularLayout.CUSTOM_GROUPS_DPKEY);
    if (groupPdp != null) {
      // connect all nodes in a group
      HashMap groupNodes = new HashMap();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        Object group = groupPdp.get(n);
        if (group != null) {
          // Each further group member is linked to the first node seen in that group, making a
          // star, and an edge that already joins the pair is not duplicated.
          if (groupNodes.containsKey(group)) {
            Node prev = (Node) groupNodes.get(group);
            if ((n.getEdge(prev) == null)) {
              Edge e = graph.createEdge(n, prev);
              // Only edges created here are marked, so the hiding stage hides only these edges and
              // never an edge that came with the input.
              ghostEdges.setBool(e, true);
              edgesToDelete.add(e);
            }
          } else {
            groupNodes.put(group, n);
          }
        }
      }
    }
    // The ghost-edge hiding is wrapped around this stage's core and placed in the wrapped stage
    // for this run only; the old core is put back once the layout finishes.
    ILayoutAlgorithm oldStage = this.getCoreLayout();

    EdgeHidingStage hidingStage = new EdgeHidingStage(this, ghostEdges, oldStage);
    wrappedStage.setCoreLayout(hidingStage);

    wrappedStage.applyLayout(graph);

    for (IEdgeCursor ghostEdgeCursor = edgesToDelete.edges(); ghostEdgeCursor.ok();
      ghostEdgeCursor.next()) {
      // The ghost edges are removed after the layout so the caller gets back its original edge
      // set, with the nodes placed as if group members were connected.
      graph.removeEdge(ghostEdgeCursor.edge());
    }

    graph.disposeEdgeMap(ghostEdges);

    // restore the core layout algorithm
    wrappedStage.setCoreLayout(oldStage);

  }

  /**
   * Helper layout stage that [un]hides the ghost edges before and after
   * calling the core of the {@link GroupEdgeStage}.
   */
  private final static class EdgeHidingStage extends AbstractLayoutStage
  {

                        
    private final IEdgeMap groupEdgeMap;
    private final ILayoutAlgorithm coreLayout;
    private final GroupEdgeStage owner;

    /**
     * Initializes a new instance of the <see cref="EdgeHidingStage"/> class.
     * @param owner The {@link GroupEdgeStage} that created this stage.
     * @param groupEdgeMap map indicating which edges are grouping edges.
     * @param coreLayout The core algorithm.
     */
    public EdgeHidingStage(
      GroupEdgeStage owner,
      IEdgeMap groupEdgeMap,
      ILayoutAlgorithm coreLayout
      ) {
      super((com.syvoto.yfiles.layout.ILayoutAlgorithm) null);
      this.owner = owner;
      this.groupEdgeMap = groupEdgeMap;
      this.coreLayout = coreLayout;
    }

    /**
     * Applies the layout to the given graph.
     * @param graph The graph.
     */
    @Override
    public void applyLayout(LayoutGraph graph) {
      EdgeList edgesToUnhide = new EdgeList();
      if (owner.hideGroupEdges) {
        // Hidden edges are recorded so that exactly these edges can be unhidden after the core
        // layout; the stages before the core still see them.
        for (IEdgeCursor hgec = graph.getEdgeCursor(); hgec.ok(); hgec.next()) {
          Edge e = hgec.edge();
          if (this.groupEdgeMap.getBool(e)) {
            edgesToUnhide.add(e);
            graph.hide(e);
          }
        }
      }
      coreLayout.applyLayout(graph);

      if (owner.hideGroupEdges) {
        for (IEdgeCursor ec = edgesToUnhide.edges(); ec.ok(); ec.next()) {
          graph.unhide(ec.edge());
        }
      }
    }
  }
}
