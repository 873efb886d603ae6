/*
 * Builds a cyclic node order for placing nodes on a circle: it eliminates nodes of lowest degree
 * one by one, then traces a long path through the graph. Unless the flags say otherwise, the graph
 * is first made connected and biconnected with temporary edges, computeNodeOrder runs on that
 * augmented graph, and those edges are removed before the cursor is returned. During elimination,
 * new edges join the neighbours of each removed node, a ListIntNodePQ keyed by degree picks the
 * next node, and a GraphHider hides the eliminated nodes. Nodes the path misses are then inserted
 * beside a placed neighbour, the best-connected first.
 */
package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.ListIntNodePQ;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Paths;

class OuterplanarNodeSequencer implements INodeSequencer {
    public Graph graph;

  /**
   * When true, nodes skips the connectivity augmentation; setConnected(false) also clears
   * biconnected, and setBiconnected(true) sets this flag.
   */
  public boolean connected = false;
  public boolean biconnected = false;

  public OuterplanarNodeSequencer() {
  }

  /**
   * Stores the graph in a field used by the helper methods, so one instance works on one graph at
   * a time.
   */
  @Override public INodeCursor nodes(final Graph g) {
    graph = g;
    final EdgeList dummyEdges = new EdgeList();

    if (!isConnected()) {
      final EdgeList connectedDummyEdges = GraphConnectivity.makeConnected(graph);
      dummyEdges.splice(connectedDummyEdges);
    }

    if (!isBiconnected()) {
      final EdgeList biconnectedDummyEdges = GraphConnectivity.makeBiconnected(graph);
      dummyEdges.splice(biconnectedDummyEdges);
    }

    // The order is computed while the augmentation edges are still present; they are deleted only
    // afterwards.
    final NodeList nodeList = computeNodeOrder();
    while (!dummyEdges.isEmpty()) {
      final Edge e = dummyEdges.popEdge();
      graph.removeEdge(e);
    }

    return nodeList.nodes();
  }

  /**
   * Gets the connectivity property.
   * @return Returns the connected.
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Sets the connectivity property.
   * If set to true, this sequencer assumes that the graph is
   * connected and does not use the GraphConnectivity algorithm to
   * make the graph connected.
   * Default is false.
   * @param connected The connected to set.
   */
  public void setConnected(boolean connected) {
    this.connected = connected;
    //if graph is non-connected, then biconnected has also to be false
    if (!this.connected) {
      this.biconnected = false;
    }
  }

  /**
   * Gets the biconnected property.
   * @return Returns the biconnected.
   */
  public boolean isBiconnected() {
    return biconnected;
  }

  /**
   * Sets the biconnected property.
   * @param biconnected property. If set to true, this sequencer assumes that the graph is
   * biconnected and does not use the GraphConnectivity algorithm to
   * make the graph biconnected.
   * Default is false.
   */
  public void setBiconnected(boolean biconnected) {
    this.biconnected = biconnected;
    //if graph is biconnected, it is also connected
    if (this.biconnected) {
      this.connected = true;
    }
  }

  public NodeList computeNodeOrder() {
    Graph g = graph;
    // Fewer than three nodes keep their cursor order.
    if (g.nodeCount() < 3) {
      return new NodeList(g.getNodeCursor());
    }

    INodeMap markMap = g.createNodeMap();
    INodeMap unused = g.createNodeMap();
    IEdgeMap addedMap = g.createEdgeMap();
    // Priorities start at each node's degree, and the range 0 to the maximum degree covers every
    // starting key.
    ListIntNodePQ q = new ListIntNodePQ(g, new DegreeProvider(), 0, maxDegree(g));
    // k counts the remaining nodes and doubles as the stamp written into markMap; since k only
    // decreases, marks from earlier steps never match the current one.
    int k = g.nodeCount();

    EdgeList remove = new EdgeList();
    EdgeList added = new EdgeList();
    GraphHider hider = new GraphHider(g);
    // Eliminates nodes until three remain.
    while (k > 3) {
      Node n = q.popMinNode();
      Integer kInt = (k);

      {
        INodeCursor nc = n.getNeighborCursor();
        for (; nc.ok(); nc.next()) {
          //mark the neighbors of n with the current step
          markMap.set(nc.node(), kInt);
          unused.setBool(nc.node(), false);
        }

        // Collects the edges that already join two neighbours of n, each seen once through
        // out-edges, and sets the unused flag on both endpoints.
        nc = n.getNeighborCursor();
        for (; nc.ok(); nc.next()) {
          for (IEdgeCursor ec = nc.node().getOutEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();

            if (markMap.getInt(e.target()) == k) {
              added.add(e);
              unused.setBool(e.source(), true);
              unused.setBool(e.target(), true);
            }
          }
        }
      }

      // With d = n.degree(), the loop aims for d - 1 edges among the neighbours; e.g. degree 4
      // with one existing edge falls short of three, so edges are created.
      if (added.size() < n.degree() - 1) {
        Node first = null;

        INodeCursor nc = n.getNeighborCursor();
        for (; nc.ok(); nc.next()) {
          Node cn = nc.node();

          // Pairs up neighbours whose unused flag is still false and joins each pair with a new
          // edge recorded in addedMap.
          if (markMap.getInt(cn) == k && !unused.getBool(cn)) {
            if (first != null) {
              Edge e = g.createEdge(first, cn);
              addedMap.setBool(e, true);
              added.add(e);
              first = null;
            } else {
              first = cn;
            }
          }
        }

        // A leftover unpaired neighbour is joined to the first other neighbour it is not yet
        // adjacent to.
        if (first != null) {
          nc = n.getNeighborCursor();
          for (; nc.ok(); nc.next()) {
            Node cn = nc.node();

            if (cn != first && cn.getEdge(first) == null) {
              Edge e = g.createEdge(first, cn);
              addedMap.setBool(e, true);
              added.add(e);
              break;
            }
          }
        }
      }

      // If still short, the neighbour of least degree becomes a hub joined to other neighbours
      // until d - 1 edges are counted.
      if (added.size() < n.degree() - 1) {
        Node helperNode = null;
        int minDeg = Integer.MAX_VALUE;
        INodeCursor nc = n.getNeighborCursor();
        for (; nc.ok(); nc.next()) {
          Node cn = nc.node();

          if (cn.degree() < minDeg) {
            helperNode = cn;
            minDeg = cn.degree();
          }
        }

        nc = n.getNeighborCursor();
        for (; nc.ok(); nc.next()) {
          Node cn = nc.node();

          if (helperNode.getEdge(cn) == null && helperNode != cn) {
            Edge e = g.createEdge(helperNode, cn);
            addedMap.setBool(e, true);
            added.add(e);

            if (added.size() >= n.degree() - 1) {
              break;
            }
          }
        }
      }

      // Each neighbour loses its edge to n, so its priority drops by one; only created edges add
      // one to both endpoints, while pre-existing edges in added change nothing.
      INodeCursor nc = n.getNeighborCursor();
      for (; nc.ok(); nc.next()) {
        q.decrementPriority(nc.node());
      }

      for (IEdgeCursor ec = added.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();

        if (addedMap.getBool(e)) {
          q.incrementPriority(e.source());
          q.incrementPriority(e.target());
        }
      }

      // splice moves the edges of added into remove, leaving added empty for the next step.
      remove.splice(added);
      hider.hide(n);
      k--;
    }

    //reset the graph
    hider.unhideAll();
    q.dispose();

    {
      // Created edges are deleted and pre-existing ones are hidden, so the path search runs
      // without them; the getGraph check skips edges no longer in the graph.
      IEdgeCursor ec = remove.edges();
      while (ec.ok()) {
        Edge e = ec.edge();

        if (e.getGraph() != null) {
          if (addedMap.getBool(e)) {
            g.removeEdge(e);
          } else {
            g.hide(e);
          }
        }
        ec.next();
      }
    }

    // The path must hold at least two edges. The start is the end of the first edge not shared
    // with the second, e.g. edges (a,b), (b,c) give a, and the loop then walks to b and c.
    EdgeList el = Paths.findLongPath(g);
    NodeList result = new NodeList();

    Edge e = (Edge) el.elementAt(0);
    Edge f = (Edge) el.elementAt(1);

    Node n = null;

    if ((e.source() == f.source()) || (e.source() == f.target())) {
      n = e.target(); //source is shared
    } else {
      n = e.source();
    }

    result.add(n);

    for (IEdgeCursor ec = el.edges(); ec.ok(); ec.next()) {
      n = ec.edge().opposite(n);
      result.add(n);
    }

    // Restores the hidden original edges; created edges were already deleted.
    for (IEdgeCursor ec = remove.edges(); ec.ok(); ec.next()) {
      Edge de = ec.edge();

      if (!addedMap.getBool(de) && de.getGraph() == null) {
        graph.unhide(de);
      }
    }

    g.disposeNodeMap(unused);
    g.disposeEdgeMap(addedMap);
    g.disposeNodeMap(markMap);

    insertMissingNodes(result);

    return result;
  }

  /**
   * resultMap links placed nodes to their list cells. The queue holds only unplaced nodes, keyed
   * by their number of placed neighbours, and popMaxNode takes the best-connected one. It goes
   * before its first placed neighbour if it is adjacent to that neighbour's cyclic predecessor,
   * otherwise after it, and each of its unplaced neighbours then gains one priority.
   */
  public void insertMissingNodes(NodeList result) {
    if (result.size() < graph.nodeCount()) {
      INodeMap resultMap = graph.createNodeMap();
      for (ListCell cell = result.firstCell(); cell != null; cell = cell.succ()) {
        resultMap.set((Node) cell.getInfo(), cell);
      }
      ListIntNodePQ q = new ListIntNodePQ(graph, new CircleConnectivity(resultMap), 0, result.size(), new CircleConnectivity(resultMap));
      while (!q.isEmpty()) {
        Node n = q.popMaxNode();

        Node cn = null;
        for (INodeCursor nc = n.getNeighborCursor(); nc.ok(); nc.next()) {
          cn = nc.node();

          if (resultMap.get(cn) != null) {
            ListCell cell = (ListCell) resultMap.get(cn);
            Node predNode = (Node) result.cyclicPred(cell).getInfo();
            ListCell newCell = null;

            if (n.getEdge(predNode) != null) {
              newCell = result.insertBefore(n, cell);
            } else {
              newCell = result.insertAfter(n, cell);
            }

            resultMap.set(n, newCell);
            break;
          }
        }

        for (INodeCursor nc = n.getNeighborCursor(); nc.ok(); nc.next()) {
          cn = nc.node();

          if (resultMap.get(cn) == null) {
            q.incrementPriority(cn);
          }
        }
      }

      graph.disposeNodeMap(resultMap);
      q.dispose();
    }
  }

  /**
   * Largest degree over all nodes, 0 for a graph without nodes.
   */
  public int maxDegree(Graph g) {
    int result = 0;
    for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      result = Math.max(result, nc.node().degree());
    }
    return result;
  }

  /**
   * Supplies a node's current degree as its integer key.
   */
  public static class DegreeProvider extends DataProviderAdapter {

    @Override public int getInt(final Object domainItem) {
      return ((Node) domainItem).degree();
    }
  }

  /**
   * getInt counts the neighbours already present in the map; getBool accepts only nodes not yet in
   * it, which filters the queue to unplaced nodes.
   */
  public static class CircleConnectivity extends DataProviderAdapter {
    public INodeMap map;

    public CircleConnectivity(INodeMap map) {
      this.map = map;
    }

    @Override public int getInt(final Object domainItem) {
      Node node = (Node) domainItem;
      int outdeg = 0;
      for (INodeCursor nc = node.getNeighborCursor(); nc.ok(); nc.next()) {
        if (map.get(nc.node()) != null) {
          outdeg++;
        }
      }
      return outdeg;
    }

    @Override public boolean getBool(Object domainItem) {
      return map.get((Node) domainItem) == null;
    }
  }
}
