package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

/**
 * The orthogonal representation of a planar embedding: for every edge the direction in which it
 * leaves its source and its bends, and for every node the quarter turns between its edges.
 * <p>
 * The embedding is the {@link PlanarInformation} of the graph, in which every edge has a reverse
 * edge and the out-edges of a node are ordered counterclockwise. The route count of an edge is the
 * number of quarter turns between the out-edge before it at its source and the edge itself, so the
 * out-edge after <code>e</code> points <code>routeCount</code> quarter turns clockwise of
 * <code>e</code>. A face is walked with the face on the left: at a node whose angle in the face is
 * <code>k</code> quarter turns the walk turns <code>k - 2</code> quarter turns to the right.
 */
class QuasiOrthogonalShape {

  /** State of a node of the input graph. */
  public static final int NORMAL_NODE = 0;
  /** State of a node inserted for a crossing or a bend. */
  public static final int DUMMY_NODE = 1;
  /** State of a node whose place and edge directions are fixed. */
  public static final int FIXED_NODE = 2;
  /** State of a node on the border of a box that stands for a large node. */
  public static final int BORDER_NODE = 4;

  private final Graph graph;
  private final PlanarInformation planarInfo;
  private final IEdgeMap tupels;
  private final INodeMap nodeStates;
  private FaceDataMap faceData;
  private Edge anchor;

  /**
   * Creates the shape of <code>graph</code>, whose edges come in pairs of an edge and its reverse
   * and whose out-edges are ordered as the embedding requires; the faces are computed from that
   * order, and the largest one becomes the outer face.
   */
  public QuasiOrthogonalShape(Graph graph) {
    this.graph = graph;
    this.planarInfo = new PlanarInformation(graph);
    this.tupels = graph.createEdgeMap();
    this.nodeStates = graph.createNodeMap();
    pairReverses();
    update();
  }

  /**
   * Pairs every edge with an edge in the opposite direction between the same nodes.
   */
  private void pairReverses() {
    for (com.syvoto.yfiles.algorithms.IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (planarInfo.getReverse(e) != null) {
        continue;
      }
      for (com.syvoto.yfiles.algorithms.IEdgeCursor oc = e.target().getOutEdgeCursor(); oc.ok(); oc.next()) {
        Edge r = oc.edge();
        if (r != e && r.target() == e.source() && planarInfo.getReverse(r) == null) {
          planarInfo.setReverse(e, r);
          break;
        }
      }
    }
  }

  /**
   * Computes the faces anew from the order of the out-edges, if every edge has its reverse, and
   * makes the largest face the outer face.
   */
  public void update() {
    for (com.syvoto.yfiles.algorithms.IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (planarInfo.getReverse(ec.edge()) == null) {
        return;
      }
    }
    planarInfo.calcFaces();
    Face outer = null;
    for (IFaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      if (outer == null || fc.getFace().edges().size() > outer.edges().size()) {
        outer = fc.getFace();
      }
    }
    planarInfo.setOuterFace(outer);
  }

  public Graph getGraph() {
    return graph;
  }

  public PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  /**
   * Returns the tuple of the edge, created on first use.
   */
  public EdgeTupel getEdgeTupel(Edge edge) {
    EdgeTupel tupel = (EdgeTupel) tupels.get(edge);
    if (tupel == null) {
      tupel = createEdgeTupel();
      tupels.set(edge, tupel);
    }
    return tupel;
  }

  /**
   * Creates the tuple of an edge; subclasses create tuples that carry more.
   */
  protected EdgeTupel createEdgeTupel() {
    return new EdgeTupel(this);
  }

  public int getNodeState(Node node) {
    return nodeStates.getInt(node);
  }

  public void setNodeState(Node node, int state) {
    nodeStates.setInt(node, state);
  }

  public boolean isFixed(Node node) {
    return getNodeState(node) == FIXED_NODE;
  }

  public boolean isDummyNode(Node node) {
    return getNodeState(node) == DUMMY_NODE;
  }

  public boolean isBorderNode(Node node) {
    return getNodeState(node) == BORDER_NODE;
  }

  public Direction2 getDirection(Edge edge) {
    return getEdgeTupel(edge).getDirection();
  }

  /**
   * Returns the direction of the edge as the label placement reads it.
   */
  public EdgeDirection getEdgeDirection(Edge edge) {
    return EdgeDirection.of(getDirection(edge));
  }

  /**
   * Returns the direction of the edge as a character: '^' up, '&gt;' right, '_' down and
   * '&lt;' left; an edge without a direction gives the empty string.
   */
  public String getDirectionSymbol(Edge edge) {
    Direction2 direction = getDirection(edge);
    if (direction == null) {
      return "";
    }
    switch (direction) {
      case UP:
        return "^";
      case RIGHT:
        return ">";
      case DOWN:
        return "_";
      default:
        return "<";
    }
  }

  /**
   * Whether the edge runs against the edge of the graph it stands for: it is a reverse edge that
   * the embedding inserted.
   */
  public boolean isReverseEdge(Edge edge) {
    return planarInfo.isInsertedEdge(edge);
  }

  /**
   * Returns for a reverse edge the edge of the other direction that enters the same node, or the
   * edge itself if there is none.
   */
  public Edge getForwardInEdge(Edge edge) {
    for (com.syvoto.yfiles.algorithms.IEdgeCursor ec = edge.target().getInEdgeCursor(); ec.ok(); ec.next()) {
      if (ec.edge() != edge && !isReverseEdge(ec.edge())) {
        return ec.edge();
      }
    }
    return edge;
  }

  /**
   * Subdivides the edge and its reverse by <code>count</code> new nodes in one step; the pieces
   * run in the direction of the edge, the bends stay with the last piece, and the new nodes turn
   * by half a turn between their two edges.
   */
  public void subdivideEdge(Edge edge, int count) {
    Edge reverse = getReverseEdge(edge);
    EdgeTupel tupel = getEdgeTupel(edge);
    EdgeTupel reverseTupel = reverse != null ? getEdgeTupel(reverse) : null;
    Edge[] pieces = planarInfo.subdivideEdge(edge, count);
    for (int k = 0; k < pieces.length; k++) {
      Edge piece = pieces[k];
      EdgeTupel pieceTupel = getEdgeTupel(piece);
      pieceTupel.setDirection(tupel.getDirection());
      pieceTupel.setBends(k == pieces.length - 1 ? tupel.getBends() : "");
      pieceTupel.setRouteCount(k == 0 ? tupel.getRouteCount() : 2);
      Edge pieceReverse = getReverseEdge(piece);
      if (pieceReverse != null) {
        EdgeTupel reversePieceTupel = getEdgeTupel(pieceReverse);
        reversePieceTupel.setDirection(pieceTupel.getEndDirection() != null
            ? pieceTupel.getEndDirection().opposite() : null);
        reversePieceTupel.setBends(reversed(pieceTupel.getBends()));
        reversePieceTupel.setRouteCount(k == pieces.length - 1 && reverseTupel != null
            ? reverseTupel.getRouteCount() : 2);
      }
      if (k > 0) {
        setNodeState(piece.source(), DUMMY_NODE);
      }
    }
  }

  /**
   * Returns the bends of an edge as its reverse edge meets them: in the opposite order, each
   * turn the other way.
   */
  private static String reversed(String bends) {
    StringBuilder result = new StringBuilder(bends.length());
    for (int k = bends.length() - 1; k >= 0; k--) {
      result.append(bends.charAt(k) == '<' ? '>' : '<');
    }
    return result.toString();
  }

  /**
   * Turns a node that held a label into a plain bend point of its edges once the label is
   * placed.
   */
  public void convertToBendNode(Node node) {
    setNodeState(node, DUMMY_NODE);
  }

  public void setRouteCount(Edge edge, int count) {
    getEdgeTupel(edge).setRouteCount(count);
  }

  public int getRouteCount(Edge edge) {
    return getEdgeTupel(edge).getRouteCount();
  }

  public String getBends(Edge edge) {
    return getEdgeTupel(edge).getBends();
  }

  public Edge getReverseEdge(Edge edge) {
    return planarInfo.getReverse(edge);
  }

  public Edge getReverse(Edge edge) {
    return getReverseEdge(edge);
  }

  /**
   * Gives <code>edge</code> the direction <code>direction</code> and every other edge the
   * direction turned from it by the difference of their quarter turns in
   * <code>relativeDirections</code>.
   */
  public void setDirection(IDataProvider relativeDirections, Edge edge, Direction2 direction) {
    this.anchor = edge;
    int base = relativeDirections.getInt(edge);
    for (com.syvoto.yfiles.algorithms.IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      getEdgeTupel(e).setDirection(direction.rotate(relativeDirections.getInt(e) - base));
    }
  }

  /**
   * Derives the directions of the edges from the direction last given by
   * {@link #setDirection(IDataProvider, Edge, Direction2)}, through the bends and the route
   * counts.
   */
  public void propagateDirections() {
    if (anchor == null) {
      return;
    }
    Direction2 direction = getDirection(anchor);
    IEdgeMap bends = com.syvoto.yfiles.algorithms.Maps.createHashedEdgeMap();
    for (com.syvoto.yfiles.algorithms.IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      bends.set(ec.edge(), getBends(ec.edge()));
    }
    setBends(bends, anchor, direction);
  }

  public Face getFaceOf(Edge edge) {
    return planarInfo.faceOf(edge);
  }

  public Face getOuterFace() {
    return planarInfo.getOuterFace();
  }

  public IFaceCursor faces() {
    return planarInfo.faces();
  }

  public IFaceCursor getFaceCursor() {
    return faces();
  }

  /**
   * Returns how the edge bounds its face: 2 for an edge on the border of a node box (it bounds no
   * channel), 4 for an edge into a node of degree one (the face runs along both its sides), 3 for
   * an edge with bends and 1 for a straight edge.
   */
  public int getEdgeType(Edge edge) {
    if (isBorderNode(edge.source()) && isBorderNode(edge.target())) {
      return 2;
    }
    if (edge.target().outDegree() == 1) {
      return 4;
    }
    String bends = getBends(edge);
    return bends != null && bends.length() > 0 ? 3 : 1;
  }

  /**
   * Returns the map that holds data for the faces of this shape.
   */
  public FaceDataMap getFaceDataMap() {
    if (faceData == null) {
      faceData = planarInfo.createFaceMap();
    }
    return faceData;
  }

  /**
   * Takes the bend strings of all edges from <code>bends</code> (a missing string means no bend),
   * gives <code>start</code> the direction <code>direction</code> and derives the directions of
   * all edges of its component from the bends and the route counts.
   */
  public void setBends(IDataProvider bends, Edge start, Direction2 direction) {
    for (com.syvoto.yfiles.algorithms.IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      getEdgeTupel(e).setBends((String) bends.get(e));
      getEdgeTupel(e).setDirection(null);
    }
    if (start == null) {
      return;
    }
    getEdgeTupel(start).setDirection(direction);
    EdgeList queue = new EdgeList();
    queue.add(start);
    while (!queue.isEmpty()) {
      Edge e = queue.popEdge();
      EdgeTupel tupel = getEdgeTupel(e);
      Edge reverse = getReverseEdge(e);
      if (reverse != null) {
        assign(reverse, tupel.getEndDirection().opposite(), queue);
      }
      Edge next = e.nextOutEdge() != null ? e.nextOutEdge() : e.source().firstOutEdge();
      assign(next, tupel.getDirection().rotate(getRouteCount(next)), queue);
      Edge prev = e.prevOutEdge() != null ? e.prevOutEdge() : e.source().lastOutEdge();
      assign(prev, tupel.getDirection().rotate(-getRouteCount(e)), queue);
    }
  }

  private void assign(Edge edge, Direction2 direction, EdgeList queue) {
    EdgeTupel tupel = getEdgeTupel(edge);
    if (tupel.getDirection() == null) {
      tupel.setDirection(direction);
      queue.add(edge);
    }
  }
}
