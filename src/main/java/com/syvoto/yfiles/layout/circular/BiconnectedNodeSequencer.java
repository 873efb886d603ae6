package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodeSequencer;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Paths;

/**
 * Node sequencer that heuristically orders the nodes of a graph for a
 * circular layout. A greedy heuristic removes low-degree nodes one by one,
 * then a long path through the remaining graph forms the sequence and the
 * remaining nodes are inserted next to their neighbors.
 */
class BiconnectedNodeSequencer implements INodeSequencer {

  Graph graph;
  boolean connected = false;
  boolean biconnected = false;

  public BiconnectedNodeSequencer() {

  }

  /**
   * Computes a long cycle through the graph.
   */
  @Override
  public INodeCursor nodes(Graph g) {
    graph = g;
    EdgeList temp = new EdgeList();
    //connect and biconnect the graph
    if(!getConnected()) temp = GraphConnectivity.makeConnected(g);
    // isBiconnected returns the connected flag, so biconnection is skipped only when the graph is
    // declared connected.
    if(!isBiconnected()) temp.splice(GraphConnectivity.makeBiconnected(g));

    //form greedy path
    NodeList path = buildSequence();

    //reconstruct graph
    while(!temp.isEmpty()) {
      g.removeEdge(temp.popEdge());
    }

    return path.nodes();
  }

  public boolean getConnected() {
    return connected;
  }

  public void setBiconnected(boolean b) {
    biconnected=b;
    // Clearing the biconnected flag also clears connected, keeping connected implying biconnected.
    if(!biconnected) connected=false;
  }

  public boolean isBiconnected() {
    return connected;
  }

  public void setConnected(boolean b) {
    connected=b;
    if(connected) biconnected=true;
  }

  /**
   * Greedy sequencing algorithm for biconnected graphs.
   */
  NodeList buildSequence() {
    // Graphs with fewer than three nodes have no meaningful cycle order, so they are returned in
    // graph order.
    if (graph.nodeCount() < 3) {
      return new NodeList(graph.getNodeCursor());
    }

    INodeMap order = graph.createNodeMap();
    INodeMap marked = graph.createNodeMap();
    IEdgeMap dummy = graph.createEdgeMap();
    // Nodes are bucketed by current degree so the lowest-degree node can be removed each round.
    ListNodePriorityQueue queue = new ListNodePriorityQueue(graph, new DegreeProvider(), 0, maxDegree(graph));
    int count = graph.nodeCount();
    EdgeList path = new EdgeList();
    EdgeList batch = new EdgeList();

    LayoutGraphHider hider = new LayoutGraphHider(graph);

    // Nodes are removed until three remain; the final long path search runs on those and the
    // collected edges.
    while (count > 3) {
      // get node with the lowest degree
      Node current = queue.popFirstNode();
      // mark all neighbors to check if nodes are adjacent
      {
        INodeCursor c = current.getNeighborCursor();
        while (c.ok()) {
          // Stamping neighbors with the current count avoids clearing the map between rounds,
          // since count strictly decreases.
          order.set(c.node(), count);
          marked.setBool(c.node(), false);
          c.next();
        }
      }

      // find all edges between neighbors
      {
        INodeCursor c = current.getNeighborCursor();
        while (c.ok()) {
          {
            IEdgeCursor d = c.node().getOutEdgeCursor((Edge) null);
            while (d.ok()) {
              Edge e = d.edge();
              // Only edges whose target is also a neighbor of the current node are collected, so
              // each batch edge joins two of its neighbors.
              if (order.getInt(e.target()) == count) {
                batch.add(e);
                marked.setBool(e.source(), true);
                marked.setBool(e.target(), true);
              }
              d.next();
            }
          }
          c.next();
        }
      }

      // there are still some neighbouring nodes left, chain them
      if (batch.size() < current.degree() - 1) {
        Node helper = null;
        {
          INodeCursor c = current.getNeighborCursor();
          while (c.ok()) {
            Node n = c.node();
            if (order.getInt(n) == count && !marked.getBool(n)) {
              // make a chain of neighbours
              if (helper == null) {
                helper = n;
              } else {
                Edge e = graph.createEdge(helper, n);
                dummy.setBool(e, true);
                batch.add(e);
                helper = null;
              }
            }
            c.next();
          }
        }

        // chain the leftover node to another neighbour
        if (helper != null) {
          INodeCursor c = current.getNeighborCursor();
          while (c.ok()) {
            {
              Node n = c.node();
              // The leftover neighbor is linked to any neighbor it is not already adjacent to,
              // avoiding parallel edges.
              if (n != helper && n.getEdge(helper) == null) {
                Edge e = graph.createEdge(helper, n);
                dummy.setBool(e, true);
                batch.add(e);
                break;
              }
            }
            c.next();
          }
        }
      }

      // chain rest of the neighbors to a node
      if (batch.size() < current.degree() - 1) {
        {
          // find the neighbour with the minimum degree
          int minimum = Integer.MAX_VALUE;
          Node minDegreeNode = null;
          INodeCursor c = current.getNeighborCursor();
          while (c.ok()) {
            {
              Node n = c.node();
              if (n.degree() < minimum) {
                minimum = n.degree();
                minDegreeNode = n;
              }
            }
            c.next();
          }

          // chain the rest of neighbours to that node
          c = current.getNeighborCursor();
          while (c.ok()) {
            {
              Node n = c.node();
              // The lowest-degree neighbor becomes a hub so the added dummy edges raise high
              // degrees as little as possible.
              if (minDegreeNode.getEdge(n) == null && minDegreeNode != n) {
                Edge e = graph.createEdge(minDegreeNode, n);
                dummy.setBool(e, true);
                batch.add(e);
                if (batch.size() >= current.degree() - 1) {
                  break;

                }
              }
            }
            c.next();
          }
        }
      }

      // decrement all neighbors and delete current node
      for(INodeCursor nc = current.getNeighborCursor();nc.ok();nc.next()) {
         // Neighbors lose the edge to the removed node, and each dummy edge endpoint regains one,
         // keeping the queue degrees current.
         queue.decrementBucket(nc.node());
      }

      // increment nodes between dummy edges
      IEdgeCursor ec = batch.edges();
      while (ec.ok()) {
        Edge e = ec.edge();
        if (dummy.getBool(e)) {
          queue.incrementBucket(e.source());
          queue.incrementBucket(e.target());
        }
        ec.next();
      }


      path.splice(batch);

      hider.hide(current);
      count--;
    }

    // All removed nodes come back before cleanup so the collected edges can be handled in the full
    // graph.
    hider.unhideAll();

    queue.dispose();

    //remove dummy edges and hide the collected edges
    {
      IEdgeCursor ec = path.edges();
      while (ec.ok()) {
        Edge e = ec.edge();
        // An edge without a graph was hidden together with its node earlier and is skipped.
        if (e.getGraph() != null) {
          if (dummy.getBool(e)) {
            graph.removeEdge(e);
          } else {
            // Original batch edges are hidden so the long path runs only on the remaining edges;
            // dummy edges are removed for good.
            graph.hide(e);
          }
        }
        ec.next();
      }
    }

    // get a long path in the remaining graph
    EdgeList longest = Paths.findLongPath(graph);

    {
      NodeList l = new NodeList();
      // collect the nodes along the path
      {
        // The start node is the endpoint of the first edge not shared with the second edge; this
        // assumes the path has at least two edges.
        Edge first = (Edge) longest.elementAt(0), second = (Edge) longest.elementAt(1);
        Node current = null;
        if (first.source() != second.source()
            && first.source() != second.target()) {
          current = first.source();
        } else {
          current = first.target();
        }
        l.add(current);
        {
          IEdgeCursor ec = longest.edges();
          while (ec.ok()) {
            Edge e = ec.edge();
            current = e.opposite(current);
            l.add(current);
            ec.next();
          }
        }
      }

      // unhide the hidden original edges
      {
        IEdgeCursor ec = path.edges();
        while (ec.ok()) {
          Edge e = ec.edge();
          // Only original edges still hidden are restored; removed dummy edges are never unhidden.
          if (!dummy.getBool(e) && e.getGraph() == null) {
            graph.unhide(e);
          }
          ec.next();
        }
      }

      graph.disposeNodeMap(marked);
      graph.disposeEdgeMap(dummy);
      graph.disposeNodeMap(order);

      insertRemainingNodes(l);

      return l;
    }
  }

  /**
   * Inserts all nodes of the component that are not yet contained into the
   * path.
   * @param l The cycle list to insert the nodes into.
   */
  void insertRemainingNodes(NodeList l) {
    // Nodes not on the path are added one at a time, always the one with the most neighbors
    // already in the cycle.
    if (l.size() < graph.nodeCount()) {
      INodeMap cells = graph.createNodeMap();
      for (ListCell c = l.firstCell(); c != null; c = c.succ()) {
        cells.set((Node) c.getInfo(), c);
      }

      ListNodePriorityQueue queue = new ListNodePriorityQueue(graph,
          new NeighborCountProvider(cells), 0, l.size(), new NeighborCountProvider(cells));
      while (!queue.isEmpty()) {
        Node remaining = queue.popLastNode();
        // find neighbor in the cycle
        {
          INodeCursor cur = remaining.getNeighborCursor();
          while (cur.ok()) {
            Node m = cur.node();
            if (cells.get(m) != null) {
              // found one
              ListCell ml = (ListCell) cells.get(m);
              Node prev = (Node) l.cyclicPred(ml).getInfo();
              ListCell rl = null;
              // Placing the node before m when it also touches m's predecessor keeps both its
              // neighbors adjacent in the cycle.
              if (remaining.getEdge(prev) != null) {
                // insert before m in cycle
                rl = l.insertBefore(remaining, ml);
              } else {
                // insert after m in cycle
                rl = l.insertAfter(remaining, ml);
              }
              cells.set(remaining, rl);
              break;
            }
            cur.next();
          }
        }

        // now increment the rest
        {
          INodeCursor cur = remaining.getNeighborCursor();
          while (cur.ok()) {
            Node m = cur.node();
            if (cells.get(m) == null) {
              // Each inserted node raises the cycle-neighbor count of its neighbors that are still
              // outside the cycle.
              queue.incrementBucket(m);
            }
            cur.next();
          }
        }
      }

      graph.disposeNodeMap(cells);

      queue.dispose();
    }
  }

  int maxDegree(Graph g) {
    int max = 0;
    for(INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
       max = Math.max(max, nc.node().degree());
    }
    return max;
  }

  static class DegreeProvider extends DataProviderAdapter {
    @Override
    public int getInt(Object dataHolder) {
      return ((Node) dataHolder).degree();
    }
  }

  static class NeighborCountProvider extends DataProviderAdapter {
    INodeMap nodeMap;

    NeighborCountProvider(INodeMap nodeMap) {
      this.nodeMap = nodeMap;
    }

    @Override
    public int getInt(Object key) {
      int count = 0;
      for (INodeCursor nc = ((Node) key).getNeighborCursor(); nc.ok();
          nc.next()) {
        if (nodeMap.get(nc.node()) != null)
          count++;
      }
      return count;
    }

    @Override
    public boolean getBool(Object key) {
      // Used by the queue to admit only nodes not yet in the cycle.
      return nodeMap.get((Node) key) == null;
    }
  }
}
