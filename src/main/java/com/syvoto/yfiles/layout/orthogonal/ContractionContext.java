package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The state of a planarization while edges are taken out of it again. Every edge of the input that
 * crosses others is hidden and stands as a chain of pieces through crossing nodes; every piece has
 * a twin in the opposite direction. The block edges of an edge are its chain, its degree the number
 * of its crossings. A crossing node is contractible once it has only two out-edges left. Each node
 * keeps the list of its out-edges, and the edges to its children in the hierarchy also at parent
 * level.
 */
class ContractionContext {
  private final PlanarInformation planarInfo;
  private final Graph graph;
  private final HierarchyTree nodeInfos;
  private final FaceDataMap faceData;

  private final Map<Edge, Edge> twins = new HashMap<Edge, Edge>();
  private final Set<Edge> reversed = new HashSet<Edge>();
  private final Map<Edge, Edge> originals = new HashMap<Edge, Edge>();
  private final Map<Edge, EdgeList> chains = new HashMap<Edge, EdgeList>();
  private final Map<Edge, ListCell> cells = new HashMap<Edge, ListCell>();
  private final Map<Edge, Edge> links = new HashMap<Edge, Edge>();
  private final Set<Edge> contracted = new HashSet<Edge>();
  private final Set<Edge> excluded = new HashSet<Edge>();
  private final Set<Node> crossings = new HashSet<Node>();
  private final Map<Node, EdgeList> outEdges = new HashMap<Node, EdgeList>();
  private final Map<Node, EdgeList> parentEdges = new HashMap<Node, EdgeList>();

  /**
   * Builds the context from the embedding: the subdivided edges recorded in it become the chains,
   * the inner nodes of their paths the crossing nodes. Nodes without a record in
   * <code>nodeInfos</code> get one below its root.
   */
  public ContractionContext(PlanarInformation planarInfo, HierarchyTree nodeInfos) {
    this.planarInfo = planarInfo;
    this.graph = planarInfo.getGraph();
    this.nodeInfos = nodeInfos;
    this.faceData = planarInfo.createFaceMap();

    if (nodeInfos.getRoot() == null) {
      nodeInfos.createRoot(null);
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      ensureRecord(nc.node());
    }
    for (IEdgeCursor ec = planarInfo.getRecoverableEdges().edges(); ec.ok(); ec.next()) {
      Edge original = ec.edge();
      EdgeList chain = new EdgeList();
      for (IEdgeCursor pc = planarInfo.getCurrentPath(original); pc.ok(); pc.next()) {
        Edge piece = pc.edge();
        cells.put(piece, chain.addLast(piece));
        originals.put(piece, original);
        if (chain.size() > 1) {
          crossings.add(piece.source());
        }
      }
      chains.put(original, chain);
      contracted.add(original);
      Edge reverse = planarInfo.getReverse(original);
      if (reverse != null) {
        twins.put(original, reverse);
        twins.put(reverse, original);
        reversed.add(reverse);
      }
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge reverse = planarInfo.getReverse(e);
      if (reverse != null && !twins.containsKey(e)) {
        twins.put(e, reverse);
        twins.put(reverse, e);
      }
      if (!originals.containsKey(e) && planarInfo.isInsertedEdge(e)) {
        reversed.add(e);
      }
      if (!originals.containsKey(e) && !reversed.contains(e)) {
        originals.put(e, e);
      }
      link(e.source(), e);
    }
  }

  private void ensureRecord(Node node) {
    if (nodeInfos.getInfo(node) == null) {
      NodeRecord root = nodeInfos.getRoot();
      root.addChild(nodeInfos.createRecord(root, null, node));
    }
  }

  private void link(Node node, Edge e) {
    list(outEdges, node).add(e);
    Node other = e.opposite(node);
    NodeRecord record = nodeInfos.getInfo(other);
    if (record != null && record.getParent() == nodeInfos.getInfo(node)) {
      list(parentEdges, node).add(e);
    }
  }

  private static EdgeList list(Map<Node, EdgeList> map, Node node) {
    EdgeList list = map.get(node);
    if (list == null) {
      list = new EdgeList();
      map.put(node, list);
    }
    return list;
  }

  public Graph getGraph() {
    return graph;
  }

  public HierarchyTree getNodeInfos() {
    return nodeInfos;
  }

  public FaceDataMap getFaceData() {
    return faceData;
  }

  /**
   * Takes <code>edge</code> into the out-edges of its source, unless it is there already.
   */
  public void addEdge(Edge edge) {
    ensureRecord(edge.source());
    ensureRecord(edge.target());
    if (!list(outEdges, edge.source()).contains(edge)) {
      link(edge.source(), edge);
    }
    if (!originals.containsKey(edge) && !reversed.contains(edge)) {
      originals.put(edge, edge);
    }
  }

  /**
   * Returns the number of crossings of the edge, 0 if it crosses nothing.
   */
  public int getDegree(Edge edge) {
    EdgeList chain = chains.get(edge);
    return chain != null ? chain.size() - 1 : 0;
  }

  public boolean isExcluded(Edge edge) {
    return excluded.contains(edge);
  }

  /**
   * Takes the edge out of further contraction.
   */
  public void discardEdge(Edge edge) {
    excluded.add(edge);
  }

  /**
   * Returns the pieces of the edge, or null if it has none.
   */
  public EdgeList getBlockEdges(Edge edge) {
    return chains.get(edge);
  }

  /**
   * Drops the pieces of the edge.
   */
  void clearBlockEdges(Edge edge) {
    chains.remove(edge);
  }

  /**
   * Returns the chain of the edge of the input that the piece belongs to.
   */
  public EdgeList getChain(Edge piece) {
    return chains.get(getOriginalEdge(piece));
  }

  public Edge getOriginalEdge(Edge piece) {
    Edge original = originals.get(piece);
    return original != null ? original : piece;
  }

  public void setOriginalEdge(Edge piece, Edge original) {
    originals.put(piece, original);
  }

  public ListCell getCell(Edge piece) {
    ListCell cell = cells.get(piece);
    if (cell == null) {
      EdgeList chain = getChain(piece);
      cell = chain != null ? chain.findCell(piece) : null;
    }
    return cell;
  }

  public void setCell(Edge piece, ListCell cell) {
    cells.put(piece, cell);
  }

  public Edge getTwin(Edge edge) {
    return twins.get(edge);
  }

  /**
   * Creates the twin of the edge, running the other way between its nodes.
   */
  public Edge createTwin(Edge edge) {
    Edge twin = graph.createEdge(edge.target(), edge.source());
    planarInfo.setReverse(edge, twin);
    planarInfo.markAsInsertedEdge(twin);
    twins.put(edge, twin);
    twins.put(twin, edge);
    reversed.add(twin);
    return twin;
  }

  /**
   * Whether the edge is the twin of a piece, running against its chain.
   */
  public boolean isReversedEdge(Edge edge) {
    return reversed.contains(edge);
  }

  /**
   * Returns the piece before this one in its chain, or null; for a twin the twin of the piece
   * after its own.
   */
  public Edge getPredecessor(Edge edge) {
    if (reversed.contains(edge)) {
      Edge next = getSuccessor(twins.get(edge));
      return next != null ? twins.get(next) : null;
    }
    EdgeList chain = getChain(edge);
    ListCell cell = chain != null ? chain.findCell(edge) : null;
    return cell != null && cell.pred() != null ? (Edge) cell.pred().getInfo() : null;
  }

  /**
   * Returns the piece after this one in its chain, or null; for a twin the twin of the piece
   * before its own.
   */
  public Edge getSuccessor(Edge edge) {
    if (reversed.contains(edge)) {
      Edge prev = getPredecessor(twins.get(edge));
      return prev != null ? twins.get(prev) : null;
    }
    EdgeList chain = getChain(edge);
    ListCell cell = chain != null ? chain.findCell(edge) : null;
    return cell != null && cell.succ() != null ? (Edge) cell.succ().getInfo() : null;
  }

  public Edge getLink(Edge edge) {
    return links.get(edge);
  }

  public void setLink(Edge edge, Edge link) {
    links.put(edge, link);
  }

  /**
   * Sets whether the edge of the input stands as a chain of pieces.
   */
  public void setContracted(Edge edge, boolean value) {
    if (value) {
      contracted.add(edge);
    } else {
      contracted.remove(edge);
    }
  }

  /**
   * Returns the out-edges of the node in their order.
   */
  public EdgeList getOutEdges(Node node) {
    return list(outEdges, node);
  }

  public void unlinkEdge(Node node, Edge edge) {
    list(outEdges, node).remove(edge);
  }

  /**
   * Unlinks the edge, which leads to a child of the node, also at parent level.
   */
  public void unlinkEdgeAtParent(Node node, Edge edge) {
    list(parentEdges, node).remove(edge);
    unlinkEdge(node, edge);
  }

  public void replaceEdge(Node node, Edge oldEdge, Edge newEdge) {
    replace(list(outEdges, node), oldEdge, newEdge);
  }

  public void replaceEdgeAtParent(Node node, Edge oldEdge, Edge newEdge) {
    replace(list(parentEdges, node), oldEdge, newEdge);
    replaceEdge(node, oldEdge, newEdge);
  }

  private static void replace(EdgeList list, Edge oldEdge, Edge newEdge) {
    ListCell cell = list.findCell(oldEdge);
    if (cell != null) {
      list.insertBefore(newEdge, cell);
      list.removeCell(cell);
    } else {
      list.add(newEdge);
    }
  }

  /**
   * Whether the node is a crossing node with only two out-edges left.
   */
  public boolean isContractible(Node node) {
    return crossings.contains(node) && graph.contains(node) && node.outDegree() == 2;
  }
}
