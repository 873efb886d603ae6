/*
 * Records an upward orientation: an int direction per edge (UNDEFINED, UPWARD or DOWNWARD) and,
 * per node, one marked incoming and one marked outgoing edge held in a NodeInfo. Attached as a
 * listener to a PlanarInformation, it keeps both in step when edges are split, merged or change
 * faces, copying directions to the new edges and giving each reverse edge the opposite value. The
 * maps are created from the graph when it is built and are released by dispose. The directions
 * also feed hasSingleSourceAndSink and an IDataProvider view.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

class UpwardInformation implements EdgeRouteListener {

  public static final int UNDEFINED = 0;
  public static final int UPWARD = 1;
  public static final int DOWNWARD = 2;

  protected INodeMap nodeInfo;
  protected IEdgeMap edgeDirection;

  protected PlanarInformation planarInfo = null;

  protected Graph graph = null;

  public UpwardInformation(Graph graph) {
    this.graph = graph;
    nodeInfo = graph.createNodeMap();
    edgeDirection = graph.createEdgeMap();
  }

  public UpwardInformation(PlanarInformation planarInfo) {
    this(planarInfo.getGraph());
    attach(planarInfo);
  }

  /**
   * Connects this instance to a {@link PlanarInformation} that acts as source for edge subdivision
   * changes.
   */
  public void attach(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    // Registering as subdivision handler is what makes the on... callbacks arrive here. Those
    // callbacks, normalizeOutEdges and describe all read planarInfo, so the Graph-only constructor
    // needs attach before any of them is used.
    planarInfo.addSubdivisionHandler(this);
  }

  PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  public void dispose() {
    graph.disposeNodeMap(nodeInfo);
    graph.disposeEdgeMap(edgeDirection);
  }

  public void setIncoming(Node node, Edge edge) {
    getNodeInfo(node).setIncoming(edge);
  }

  public void setOutgoing(Node node, Edge edge) {
    getNodeInfo(node).setOutgoing(edge);
  }

  public Edge getIncoming(Node node) {
    return getNodeInfo(node).getIncoming();
  }

  public Edge getOutgoing(Node node) {
    return getNodeInfo(node).getOutgoing();
  }

  public int getDirection(Edge edge) {
    return edgeDirection.getInt(edge);
  }

  public void setDirection(Edge edge, int direction) {
    edgeDirection.setInt(edge, direction);
  }

  /**
   * Returns the side of the upward drawing on which the edge runs: an UPWARD edge lies on side 1
   * (the left), a DOWNWARD one, its reverse, on side 2.
   */
  public int getSide(Edge edge) {
    return getDirection(edge);
  }

  @Override
  public void onEdgeSplit(Edge sourceEdge, Edge[] newEgdes) {
    final Node src = sourceEdge.source(), tgt = sourceEdge.target();
    // Every piece takes the old direction and its reverse the opposite. Example: a DOWNWARD edge
    // split into three gives three DOWNWARD pieces with UPWARD reverses.
    int dir = edgeDirection.getInt(sourceEdge);
    int rdir = reverseDirection(dir);
    for (int i = 0; i < newEgdes.length; i++) {
      edgeDirection.setInt(newEgdes[i], dir);
      edgeDirection.setInt(planarInfo.getReverse(newEgdes[i]), rdir);
    }
    Edge oldRev = planarInfo.getReverse(sourceEdge);
    // The first piece starts at src, and the reverse of the last piece starts at tgt. A node mark
    // that named the old edge or its reverse therefore moves to the piece that touches the same
    // node.
    Edge newFwd = newEgdes[0];
    Edge newBwd = planarInfo.getReverse(newEgdes[newEgdes.length - 1]);

    if (sourceEdge == getIncoming(src)) {
      setIncoming(src, newFwd);
    }
    if (sourceEdge == getOutgoing(src)) {
      setOutgoing(src, newFwd);
    }
    if (oldRev != null) {
      if (oldRev == getIncoming(tgt)) {
        setIncoming(tgt, newBwd);
      }
      if (oldRev == getOutgoing(tgt)) {
        setOutgoing(tgt, newBwd);
      }
    }
  }

  @Override
  public void onEdgesMerged(Edge[] oldEdges, Edge newEdge) {
    Edge oldRev = planarInfo.getReverse(newEdge);
    // Assumes two old pieces: oldEdges[0] starts at the source end, and the reverse of oldEdges[1]
    // starts at the other end. Marks that name either piece move to newEdge or to its reverse.
    Edge newFwd = oldEdges[0];
    Edge newBwd = planarInfo.getReverse(oldEdges[1]);

    if (getOutgoing(newFwd.source()) == newFwd) {
      setOutgoing(newFwd.source(), newEdge);
    }
    if (getIncoming(newFwd.source()) == newFwd) {
      setIncoming(newFwd.source(), newEdge);
    }
    if (getOutgoing(newBwd.source()) == newBwd) {
      setOutgoing(newBwd.source(), oldRev);
    }
    if (getIncoming(newBwd.source()) == newBwd) {
      setIncoming(newBwd.source(), oldRev);
    }

    // The merged edge takes the direction of its first piece, and its reverse gets the opposite.
    edgeDirection.setInt(newEdge, edgeDirection.getInt(newFwd));
    edgeDirection.setInt(oldRev, reverseDirection(edgeDirection.getInt(newEdge)));
  }

  @Override
  public void onRouteSet(Edge edge, Face[] oldFaces, Face[] newFaces) {
    int dir = edgeDirection.getInt(edge);
    // Only the reverse is rewritten, so it stays the mirror of the edge's current direction.
    edgeDirection.setInt(planarInfo.getReverse(edge), reverseDirection(dir));
  }

  @Override
  public void onRouteUpdated(Edge v, Face[] e1, Face[] e2) {
  }

  public IDataProvider getDataProvider() {
    return new EdgeDirectionProvider(this);
  }

  public boolean hasSingleSourceAndSink() {
    int sources = 0;
    int sinks = 0;

    for (INodeCursor nodeCur = graph.getNodeCursor(); nodeCur.ok(); nodeCur.next()) {
      int outgoing = 0;
      int incoming = 0;
      // Only out-edges are scanned: an UPWARD out-edge counts as incoming and a DOWNWARD one as
      // outgoing. A node whose edges are all UNDEFINED counts as neither source nor sink. Example:
      // two DOWNWARD out-edges and no UPWARD one make a source.
      for (IEdgeCursor ec = nodeCur.node().getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        int dir = getDirection(ec.edge());
        if (dir == UPWARD) {
          ++incoming;
        }
        if (dir == DOWNWARD) {
          ++outgoing;
        }
      }
      if ((incoming == 0) && (outgoing > 0)) {
        ++sources;
      }
      if ((incoming > 0) && (outgoing == 0)) {
        ++sinks;
      }
    }
    // True only for exactly one source and exactly one sink; extra sources or sinks, or none at
    // all, give false.
    return ((sources == 1) && (sinks == 1));
  }

  public void normalizeOutEdges(Node source, Node sink) {
    for (INodeCursor nodeCur = planarInfo.getGraph().getNodeCursor(); nodeCur.ok(); nodeCur.next()) {
      if (source.equals(nodeCur.node()) || sink.equals(nodeCur.node())) {
        continue;
      }

      // For every node except source and sink, this walks the out-edges cyclically and records
      // where the direction switches. Example: in order D1, D2, U1, U2, dir is DOWNWARD; the first
      // opposite edge U1 becomes the outgoing mark, then the cycle wraps to D1, which becomes the
      // incoming mark.
      IEdgeCursor ec = nodeCur.node().getOutEdgeCursor((Edge) null);
      // Turn ec to the first non-undefined edge
      while (ec.ok() && edgeDirection.getInt(ec.edge()) == UNDEFINED) {
        ec.cyclicNext();
      }
      int dir = edgeDirection.getInt(ec.edge());
      int opposite = (dir == DOWNWARD ? UPWARD : DOWNWARD);

      // Turn ec to the next edge with the opposite direction
      while (ec.ok() && edgeDirection.getInt(ec.edge()) != opposite) {
        ec.cyclicNext();
      }

      // DOWNWARD edges are recorded as incoming and UPWARD ones as outgoing, matching the counting
      // in hasSingleSourceAndSink.
      if (edgeDirection.getInt(ec.edge()) == DOWNWARD) {
        setIncoming(nodeCur.node(), ec.edge());
      } else {
        setOutgoing(nodeCur.node(), ec.edge());
      }

      // Turn ec to the next edge with the first found direction
      while (ec.ok() && edgeDirection.getInt(ec.edge()) != dir) {
        ec.cyclicNext();
      }

      if (edgeDirection.getInt(ec.edge()) == DOWNWARD) {
        setIncoming(nodeCur.node(), ec.edge());
      } else {
        setOutgoing(nodeCur.node(), ec.edge());
      }
    }
  }

  public String describe() {
    String des = "\n";
    for (INodeCursor nodeCur = planarInfo.getGraph().getNodeCursor(); nodeCur.ok(); nodeCur.next()) {
      Node node = nodeCur.node();
      // getIncoming creates a NodeInfo on demand, so describing a node with no marks stores an
      // empty info and prints null for both.
      des += "Node: " + node + " First Incoming: " + getIncoming(node) + " First Outgoing: "
          + getOutgoing(node) + "\n";
    }
    return des;

  }

  /**
   * UNDEFINED maps to itself, and any value outside the three constants gives -1.
   */
  final static int reverseDirection(int direction) {
    switch (direction) {
    case UPWARD:
      return DOWNWARD;
    case DOWNWARD:
      return UPWARD;
    case UNDEFINED:
      return UNDEFINED;
    default:
      // some arbitrary value
      return -1;
    }
  }

  protected NodeInfo getNodeInfo(Node node) {
    // Infos are created on first access, so the getters never see a missing info; a node whose
    // marks were never set returns null edges.
    NodeInfo info = (NodeInfo) nodeInfo.get(node);
    if (info == null) {
      info = createNodeInfo();
      nodeInfo.set(node, info);
    }
    return info;
  }

  protected NodeInfo createNodeInfo() {
    return new NodeInfo();
  }

  public static class NodeInfo {
    private Edge incoming, outgoing;

    void setIncoming(Edge edge) {
      this.incoming = edge;
    }

    void setOutgoing(Edge edge) {
      this.outgoing = edge;
    }

    Edge getIncoming() {
      return incoming;
    }

    Edge getOutgoing() {
      return outgoing;
    }
  }

  private static final class EdgeDirectionProvider extends DataProviderAdapter {
    private final UpwardInformation information;

    public EdgeDirectionProvider(UpwardInformation information) {
      super();
      this.information = information;
    }

    @Override
    public int getInt(Object dataHolder) {
      // Only the int view is provided, and it reports the live direction, so later changes show up
      // without building a new provider.
      return information.getDirection((Edge) dataHolder);
    }
  }
}
