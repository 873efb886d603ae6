/*
 * Assigns x- and y-coordinates to the nodes of a layered graph so that every run of nodes with
 * exactly one incoming and one outgoing edge shares one x-coordinate and its edges come out
 * vertical. assignCoordinates first lets assignYCoords place the layers. buildChainGraph then
 * groups the nodes into chains and links chains that are neighbours in some layer, from left to
 * right. The chains are placed greedily in topological order of that chain graph, each as far left
 * as its layers allow. balanceLayout finally shifts non-chain nodes rightwards towards the median
 * of their neighbours, and its edge sort is what gives medianX a left-to-right cursor order.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LoggingUtil;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.Comparator;

/**
 * Linear segments coordinate calculation algorithm for
 * hierarchical graphs.
 * Places all nodes of a chain on a common x-coordinate, so that long
 * edges get straight vertical segments, and afterwards balances the layout.
 */
public class LinearSegmentsDrawer extends AbstractDrawer
{
  /*
   * LinearSegmentsDrawer speciality: Chain (and chain link) finding
   * algorithm. All chains are built before x-coordinates are
   * assigned.
   * Chains = maximal sequences of consecutive nodes with exactly one
   * incoming and one outgoing edge (even if there is only one such node);
   * every other node forms a chain of its own
   * Chain link = one node in a chain
   */

  /**
   * Places the chains in topological order of the chain graph. All nodes of a
   * chain get the same x-coordinate, the smallest one that keeps the minimal
   * node distance to the nodes already placed in their layers.
   */
  @Override
  protected void assignCoordinates(NodeList[] levels, IDataProvider IDs)
  {
    // Indexed by the int that IDs gives each node, so those values must lie in [0, levels.length);
    // each slot holds the leftmost x still free in that layer, starting at 0.
    double[] next_x = new double[levels.length];

    assignYCoords(graph, levels);

    //put all chains to different lists and build a chain graph for topological sorting

    Graph chaingraph = new Graph();
    INodeMap chainslist = chaingraph.createNodeMap();

    buildChainGraph(graph, levels, chaingraph, chainslist);
    //chaingraph filled with items def chain with parameter lists and toplogical sort for chain dependencies

    NodeList chains_sequence = NodeOrders.topological(chaingraph);

    // Topological order places every chain that lies to the left of this one in a shared layer
    // first, because buildChainGraph only adds left-to-right edges; so next_x already accounts for
    // them.
    INodeCursor nc = chains_sequence.nodes();
    while (nc.ok())
    {
      NodeList list = (NodeList) chainslist.get(nc.node());

      // The common centre is the smallest x at which every node of the chain starts at or right of
      // its layer's free position; with next_x 0 and 40 in the chain's two layers and widths 30
      // and 20, x = max(15, 50) = 50.
      double x = 0;
      INodeCursor lnc = list.nodes();

      while (lnc.ok()) {
        Node pnode = lnc.node();

        final int index = IDs.getInt(pnode);
        x = Math.max(x, next_x[index] + graph.getWidth(pnode)/2.0);
        lnc.next();
      }

      // Second pass moves each layer's free position past the node plus minimalNodeDistance; with
      // x 50, width 30 and distance 10, next_x becomes 75.
      lnc = list.nodes();
      while (lnc.ok()) {

        Node temp = lnc.node();

        double centerY = graph.getCenterY(temp);
        graph.setCenter(temp, x, centerY);
        final int index = IDs.getInt(temp);
        next_x[index] = x + graph.getWidth(temp)/2.0 + minimalNodeDistance;
        lnc.next();
      }
      nc.next();
    }

    // Balancing only moves nodes rightwards from these greedy positions.
    balanceLayout(levels);
  }

  /**
   * Build a graph reflecting the dependencies between chains, i.e. in the same layer.
   * @param graph The orignal layered graph of the diagram.
   * @param levels List of nodelists rows
   * @param chaingraph The return value for the graph of chains.
   * @param chainslist A mapping from chain graph to node chains.
   */
  void buildChainGraph(Graph graph, NodeList[] levels, Graph chaingraph, INodeMap chainslist)
  {
    INodeMap nodemap = graph.createNodeMap(); //maps the nodes of the input graph to their chain nodes in chaingraph

    //first put chain links together to a chain, and store this in chainslist def list of chain links
    INodeCursor nc = graph.getNodeCursor();

    while (nc.ok())
    {
      Node fin = nc.node();
      final boolean chainnode = isChainNode(fin);

      if (chainnode) {
        // A chain node already reached from another member of its chain is skipped, so each chain
        // is built once, from whichever member the cursor meets first.
        if (nodemap.get(fin) == null)  {
          NodeList list = new NodeList();
          list.add(fin);
          Node cn = chaingraph.createNode();
          nodemap.set(fin, cn);
          // Walking up while prepending and then down while appending keeps the list ordered along
          // the edge direction; each walk stops at the first node whose degrees are not both one,
          // and that node is not added.
          Node curnode = fin.firstInEdge().source();

          while (isChainNode(curnode)) {
            nodemap.set(curnode, cn);
            list.addFirst(curnode);
            curnode = curnode.firstInEdge().source();
          }

          curnode = fin.firstOutEdge().target();
          while (isChainNode(curnode)) {
            nodemap.set(curnode, cn);
            list.addLast(curnode);
            curnode = curnode.firstOutEdge().target();
          }
          chainslist.set(cn, list);
        }
      } else { // not a chain node: a chain of its own
        Node cn = chaingraph.createNode();
        NodeList list = new NodeList();
        list.add(fin);
        chainslist.set(cn, list);
        nodemap.set(fin, cn);
      }

      nc.next();
    }

    //second step : get chains sequence in each row and sort
    final int nodeCount = graph.nodeCount();
    // Per chain-graph node index, the 1-based position its chain had in the most recent row
    // containing it; 0 means the chain has not been met yet.
    int[] positions = new int[nodeCount];
    int i = 0;

    while (i < levels.length) {
      NodeList nlist = levels[i];
      // last is the highest earlier-row position among the chains already passed in this row.
      int last = 0;
      Node lastnode = null;

      nc = nlist.nodes();
      nc.toFirst();

      Node lastcn = null;
      int curpos = 0;

      while (nc.ok()) {
        lastnode = nc.node();
        lastcn = (Node) nodemap.get(lastnode);
        curpos = positions[lastcn.index()];
        if (curpos != 0) { //chain got a position in a previous row already
          // A chain passed earlier in this row sits left of this one here but had a higher
          // position in an earlier row, so the two rows would add opposite edges and make a cycle;
          // the chain is cut at this node. Example: A and B at positions 1 and 2 in one row; in
          // the next row B comes first, last becomes 2, and A's 1 < 2 triggers the split.
          if (curpos < last) { //chain needs splitting
            Node newcn = chaingraph.createNode(); //add new chain in chaingraph
            Node start = lastnode;
            Node node = start;
            NodeList oldlist = (NodeList) chainslist.get(lastcn);
            NodeList newlist = new NodeList();
            chainslist.set(newcn, newlist);

            // Moves this node and the chain nodes below it to the new chain; as the old list is
            // ordered along the edges, each popLast removes one of these same nodes from its end.
            while (isChainNode(node)) {
              nodemap.set(node, newcn);
              newlist.addLast(node);
              oldlist.popLast();
              node = node.firstOutEdge().target();
            }
          } else {
            last = curpos;
          }
        }
        nc.next();
      }

      // Positions are renumbered from 1 for this row after the splits, using the chain nodes the
      // splits assigned.
      nc.toFirst();
      lastcn = (Node) nodemap.get(nc.node());
      curpos = 1;

      positions[lastcn.index()] = curpos++;
      nc.next();

      //connect the chains of neighbouring nodes in this row
      while (nc.ok()) {
        Node curnode = nc.node();
        Node curcn = (Node) nodemap.get(curnode);
        // Only one edge is kept per ordered pair of neighbouring chains, however many rows they
        // share.
        Edge E = lastcn.getEdgeTo(curcn);
        if (E == null) chaingraph.createEdge(lastcn, curcn);
        positions[curcn.index()] = curpos++;
        lastcn = curcn;
        nc.next();
      }

      i++;
    }

    graph.disposeNodeMap(nodemap);
  }

  private final boolean isChainNode(Node n) {
    return n.inDegree() == 1 && n.outDegree() == 1;
  }

  //here comes the real balancing algorithm
  /**
   * Harmonize the new x coordinates of nodes in each layer by repeatedly pulling them
   * towards the median of their predecessors in up the layers and their successors in
   * layers below in order to achieve a more symmetric layout and shorter edges.
   * @param levels List of the nodes in each layer.
   */
  void balanceLayout(NodeList[] levels)
  {
    LoggingUtil.log(this, "balanceLayout");
    //sort the edges of every node by the x-coordinates of their opposite nodes

    OutEdgeTargetComparator oetc = new OutEdgeTargetComparator(this);
    // Sorting edges by the x of their far ends makes the successor and predecessor cursors used by
    // medianX run from left to right.
    InEdgeSourceComparator iesc = new InEdgeSourceComparator(this);
    INodeCursor nc = graph.getNodeCursor();
    while (nc.ok())
    {
      Node n = nc.node();
      n.sortOutEdges(oetc);
      n.sortInEdges(iesc);
      nc.next();
    }

    //notice: only nonchain nodes are moved, and only to the right
    for (int k = 0; k < 3; k++) // loop 3 times down and up
    {
      double next_max_x;

      //downwards: median of the successors in the layer below
      for (int i = 0; i < levels.length - 1; i++)
      {
        // Each row is scanned right to left so that the right neighbour's final x, less
        // getMinimalNodeDistance, bounds how far the current node may move.
        next_max_x = Double.MAX_VALUE;
        nc = levels[i].nodes();

        LoggingUtil.log(this, "ROW : " + i);

        nc.toLast();
        while (nc.ok())
        {
          Node act_node = nc.node();
          LoggingUtil.log(this, "balancing node "+ act_node + " old centerX = "+graph.getCenter(act_node).getX());

          //only non chain nodes:
          // x position is calculated as median of successors
          // positions on layer below,
          // but not beyond the right next neighbour
          if (! isChainNode(act_node))
          {
            double new_x = medianX(act_node, act_node.getSuccessorCursor()) - graph.getWidth(act_node)/2.0;

            LoggingUtil.log(this, "medianX = "+new_x+"  upperLimitX = "+next_max_x);

            // The new left x is the median centre minus half the width, capped so the node ends at
            // least the distance before its right neighbour, and never below its current x.
            // Example: width 20 at x 10, median centre 100, neighbour at 80, distance 10: 90 is
            // capped to 50.
            new_x = Math.max(graph.getX(act_node), Math.min(new_x, next_max_x-graph.getWidth(act_node)));
            LoggingUtil.log(this, "node "+act_node+" previous posX = "+graph.getX(act_node)+" freshX = "+new_x);

            graph.setLocation(act_node, new YPoint(new_x, graph.getY(act_node)));
          }

          // Uses the possibly updated x and is also set for chain nodes, so chains act as fixed
          // obstacles.
          next_max_x = graph.getX(act_node) - getMinimalNodeDistance();
          nc.prev();
        }
      }

      //upwards: median of the predecessors in the layer above
      for (int i = levels.length - 1; i > 0; i--)
      {
        // Same rule mirrored: rows run from the bottom up to the second row, and each node is
        // pulled towards the median of its predecessors.
        next_max_x = Double.MAX_VALUE;
        nc = levels[i].nodes();

        nc.toLast();
        while (nc.ok())
        {
          Node act_node = nc.node();

          if (! isChainNode(act_node))
          {
            double new_x = medianX(act_node, act_node.getPredecessorCursor()) - graph.getWidth(act_node)/2.0;
            new_x = Math.max(graph.getX(act_node), Math.min(new_x, next_max_x-graph.getWidth(act_node)));
            graph.setLocation(act_node, new YPoint(new_x, graph.getY(act_node)));
          }

          next_max_x = graph.getX(act_node) - getMinimalNodeDistance();
          nc.prev();
        }
      }
    }
  }

  /**
   * Compares left x-coordinates, not centres.
   */
  private final int compareX ( Node a, Node b ) {
    return compareDoubles(graph.getX(a), graph.getX(b));
  }

  /**
   * A comparator used to sort incoming edges of two nodes based on the x-coordinate
   * of the source nodes.
   */
  private static final class InEdgeSourceComparator implements Comparator {

    private final LinearSegmentsDrawer drawer;

    public InEdgeSourceComparator(LinearSegmentsDrawer drawer) {
      this.drawer = drawer;
    }


    /**
     * Edges are ordered by their sources' x-coordinates, so edges from the same source compare
     * equal.
     */
    @Override
    public final int compare(Object o0, Object o1) {
      Node k0 = ((Edge)o0).source();
      Node k1 = ((Edge)o1).source();
      return drawer.compareX(k0, k1);
    }

  }

  private final static int compareDoubles(double a, double b) {
    // Yields 0 whenever either value is NaN.
    return (a > b) ? 1 : ((a < b) ? -1 : 0);
  }

  /**
   * Returns the center x-coordinate of the median node of the given cursor,
   * or the center x-coordinate of the node itself if the cursor is empty.
   * @param node a node
   * @param c cursor over the neighbours of the node
   */
  double medianX ( Node node, INodeCursor c )
  {
    // With no neighbours the node's own centre is returned, which in balanceLayout gives a target
    // equal to its current x.
    if ( ! c.ok() ) {
      return graph.getCenter(node).getX();
    }
    // Advancing (size-1)/2 steps picks the middle of an odd count and the left of the two middle
    // ones for an even count: 5 neighbours give the third and 4 give the second.
    for(int i = (c.size()-1)/2; i > 0; --i)
      c.next();
    return graph.getCenter(c.node()).getX();
  }

/**
   * A comparator used to sort outgoing edges of two nodes based on the x-coordinate
   * of the target nodes.
   */
 private static final class OutEdgeTargetComparator implements Comparator {

    private final LinearSegmentsDrawer drawer;

    public OutEdgeTargetComparator(LinearSegmentsDrawer drawer) {
      this.drawer = drawer;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      Node k0 = ((Edge)o0).target();
      Node k1 = ((Edge)o1).target();
      return drawer.compareX(k0, k1);
    }
  }
}
