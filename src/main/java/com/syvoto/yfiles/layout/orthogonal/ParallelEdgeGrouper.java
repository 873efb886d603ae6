/*
 * Hides all but one edge of each set of parallel edges, choosing as the visible representative an
 * edge marked by intData or boolData where possible. groups maps each representative to the list
 * of its hidden partners, and pending holds every hidden edge for partitionEdges. dispose releases
 * the groups map.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Groups ("hides") parallel edges (but leaves at least one edge per set of parallel edges).
 */
class ParallelEdgeGrouper {
  private IDataProvider intData;
  private IDataProvider boolData;

  private Graph graph;

  private IEdgeMap groups;
  private EdgeList pending;

  /**
   * Creates an instance for grouping the parallel edges of the given graph.
   * 
   * @param g the graph instance to process.
   * @param intData data map whose value 1 marks edges that are preferred to stay visible
   * @param boolData data map marking edges that are preferred to stay visible
   */
  public ParallelEdgeGrouper(Graph g, IDataProvider intData, IDataProvider boolData) {
    this.graph = g;

    this.intData = intData;
    this.boolData = boolData;

    pending = new EdgeList();

    groups = graph.createEdgeMap();
  }

  /**
   * Detects parallel edges and groups them (by hiding all but one of them from the graph).
   */
  public void groupParallelEdges() {

    // node2edge maps each neighbour of the current node to the first edge seen towards it; it is
    // reset after each node, so it only ever describes one node's edges.
    INodeMap node2edge = this.graph.createNodeMap();

    Edge expected;

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node opposite = edge.opposite(n);
        expected = (Edge) node2edge.get(opposite);

        // A second edge to the same neighbour is parallel regardless of direction, since
        // getEdgeCursor yields both in- and out-edges.
        if ((expected != null) && (expected != edge)) {
          if (groups.get(expected) == null) {
            groups.set(expected, new EdgeList());
          }

          // The new edge takes over as representative when it is marked and the current one is
          // not. Example: edges a (unmarked) then b (intData 1) give b as representative, with a
          // hidden and listed under b.
          if ((isMarked(expected) == false && isMarked(edge) == true)
              || (boolData.getBool(expected) == false && boolData.getBool(edge) == true)) {
            // swap edges:
            EdgeList grouping = (EdgeList) groups.get(expected);

            node2edge.set(opposite, edge);
            groups.set(edge, grouping);
            groups.set(expected, null);

            grouping.add(expected);
            pending.push(expected);
            graph.hide(expected);
          } else {
            ((EdgeList) groups.get(expected)).add(edge);
            pending.push(edge);
            graph.hide(edge);
          }
        } else {

          if (expected == null) {
            node2edge.set(opposite, edge);
          }

        }
      }

      for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
        // Clears the entries set for this node so they cannot mark edges of the next node as
        // parallel.
        node2edge.set(ec.edge().opposite(n), null);
      }

    }

    graph.disposeNodeMap(node2edge);
  }

  public int getGroupSize(Edge edge) {
    // Counts the representative itself plus its hidden partners. Example: with three parallel
    // edges the representative reports 3, and a hidden edge, having no list, reports 1.
    int r = 1;
    if (groups.get(edge) != null) {
      r += ((EdgeList) groups.get(edge)).size();
    }
    return r;
  }

  public void dispose() {
    graph.disposeEdgeMap(groups);
  }

  public void partitionEdges(PlanarInformation planar, EdgeList edges, EdgeList bridges) {
    for (IEdgeCursor ec = pending.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();

      // Hidden edges marked in intData go to bridges and all others to edges, in the order they
      // were hidden.
      if (isMarked(edge)) {
        bridges.add(edge);
      } else {
        edges.add(edge);
      }
    }

  }

  private boolean isMarked(Edge edge) {
    // Only the exact value 1 counts as a mark.
    return intData.getInt(edge) == 1;
  }



}
