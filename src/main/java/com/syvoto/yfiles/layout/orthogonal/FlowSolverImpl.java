package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;

/**
 * Embeds a graph with directed edges so that its directed edges are acyclic, and joins a source and
 * a target on the outer face.
 * <p>
 * A graph whose edges have no reverse edges yet is first embedded by a planar subgraph
 * ({@link GT}); the edges left out must be routed anew, and each reverse edge takes the opposite
 * direction of its edge. A directed edge left out keeps its direction if its cost is at most the
 * threshold or the solver is strict, else it loses it. A depth first search along the upward edges
 * (direction 1) then finds the edges that close directed cycles: they leave the embedding and lose
 * their direction, as no upward route exists for them. The source is a node without entering
 * edges on the outer face, the target one without leaving edges; if both lie on the outer face and
 * no edge joins them, an upward edge from source to target is added across the outer face.
 */
class FlowSolverImpl implements FlowSolver {
  private UpwardInformation upwardInfo;
  private IEdgeMap costMap;
  private boolean strict;
  private int threshold = 50;

  private final EdgeList result = new EdgeList();
  private final EdgeList pathEdges = new EdgeList();
  private Node sourceNode;
  private Node targetNode;

  /**
   * Whether directed edges left out of the embedding keep their direction whatever their cost.
   */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /**
   * Sets the highest cost at which a directed edge left out of the embedding keeps its direction.
   */
  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  @Override
  public void setUpwardInformation(UpwardInformation upwardInfo) {
    this.upwardInfo = upwardInfo;
  }

  @Override
  public void setCostMap(IEdgeMap costMap) {
    this.costMap = costMap;
  }

  @Override
  public void attach(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    result.clear();
    pathEdges.clear();

    if (!isEmbedded(planarInfo)) {
      Planarizer planarizer = new PlanarSubgraphAdapter(new GT());
      planarizer.planarize(planarInfo);
      for (IEdgeCursor ec = planarizer.getPlanarizedEdges().edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!strict && costMap != null && costMap.getInt(edge) > threshold) {
          upwardInfo.setDirection(edge, UpwardInformation.UNDEFINED);
        }
        result.add(edge);
      }
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!planarInfo.isInsertedEdge(edge) && planarInfo.getReverse(edge) != null) {
          upwardInfo.setDirection(planarInfo.getReverse(edge),
              UpwardInformation.reverseDirection(upwardInfo.getDirection(edge)));
        }
      }
    }

    EdgeList cycleEdges = findCycleEdges(graph);
    for (IEdgeCursor ec = cycleEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      upwardInfo.setDirection(edge, UpwardInformation.UNDEFINED);
      Edge reverse = planarInfo.getReverse(edge);
      if (reverse != null && graph.contains(reverse)) {
        if (planarInfo.isInsertedEdge(reverse)) {
          graph.removeEdge(reverse);
        } else {
          upwardInfo.setDirection(reverse, UpwardInformation.UNDEFINED);
          graph.hide(reverse);
        }
      }
      if (planarInfo.isInsertedEdge(edge) && reverse != null) {
        graph.removeEdge(edge);
        result.add(reverse);
      } else {
        graph.hide(edge);
        result.add(edge);
      }
    }
    if (!cycleEdges.isEmpty()) {
      planarInfo.recalcFaces();
    }

    Face outer = planarInfo.getOuterFace();
    sourceNode = findEnd(graph, outer, UpwardInformation.UPWARD, null);
    targetNode = findEnd(graph, outer, UpwardInformation.DOWNWARD, sourceNode);
    if (sourceNode == null || targetNode == null) {
      return;
    }
    markRuns(graph, outer);

    Edge sourceEntry = enteringEdge(outer, sourceNode);
    Edge targetEntry = enteringEdge(outer, targetNode);
    if (sourceEntry != null && targetEntry != null && sourceNode.getEdgeTo(targetNode) == null
        && targetNode.getEdgeTo(sourceNode) == null) {
      Edge st = graph.createEdge(sourceNode, targetNode);
      upwardInfo.setDirection(st, UpwardInformation.UPWARD);
      planarInfo.splitFace(outer, st, sourceEntry, targetEntry);
      Edge ts = planarInfo.getReverse(st);
      upwardInfo.setDirection(ts, UpwardInformation.DOWNWARD);
      upwardInfo.setOutgoing(sourceNode, st);
      upwardInfo.setIncoming(targetNode, ts);
      planarInfo.setOuterFace(planarInfo.faceOf(ts));
      pathEdges.add(st);
    }
  }

  private static boolean isEmbedded(PlanarInformation planarInfo) {
    for (IEdgeCursor ec = planarInfo.getGraph().getEdgeCursor(); ec.ok(); ec.next()) {
      if (planarInfo.getReverse(ec.edge()) == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the upward edges that close directed cycles, found by a depth first search that
   * starts at the nodes without entering upward edges.
   */
  private EdgeList findCycleEdges(Graph graph) {
    EdgeList cycleEdges = new EdgeList();
    INodeMap state = graph.createNodeMap();
    NodeList starts = new NodeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (!hasDirection(nc.node(), UpwardInformation.DOWNWARD)) {
        starts.addFirst(nc.node());
      } else {
        starts.addLast(nc.node());
      }
    }
    for (INodeCursor nc = starts.nodes(); nc.ok(); nc.next()) {
      if (state.getInt(nc.node()) == 0) {
        search(nc.node(), state, cycleEdges);
      }
    }
    graph.disposeNodeMap(state);
    return cycleEdges;
  }

  /**
   * Marks nodes 1 while on the search path and 2 when done; an upward edge to a node on the path
   * closes a cycle.
   */
  private void search(Node start, INodeMap state, EdgeList cycleEdges) {
    NodeList stack = new NodeList();
    java.util.ArrayList<IEdgeCursor> cursors = new java.util.ArrayList<IEdgeCursor>();
    state.setInt(start, 1);
    stack.push(start);
    cursors.add(start.getOutEdgeCursor());
    while (!stack.isEmpty()) {
      IEdgeCursor ec = cursors.get(cursors.size() - 1);
      if (!ec.ok()) {
        state.setInt(stack.popNode(), 2);
        cursors.remove(cursors.size() - 1);
        continue;
      }
      Edge edge = ec.edge();
      ec.next();
      if (upwardInfo.getDirection(edge) != UpwardInformation.UPWARD) {
        continue;
      }
      Node next = edge.target();
      int s = state.getInt(next);
      if (s == 1) {
        cycleEdges.add(edge);
      } else if (s == 0) {
        state.setInt(next, 1);
        stack.push(next);
        cursors.add(next.getOutEdgeCursor());
      }
    }
  }

  /**
   * Marks at every node the first edge of its run of upward out-edges as outgoing and the first of
   * its run of downward ones as incoming; at the source an upward edge of the outer face is
   * preferred, at the target a downward one.
   */
  private void markRuns(Graph graph, Face outer) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      upwardInfo.setOutgoing(v, firstOfRun(v, UpwardInformation.UPWARD, v == sourceNode ? outer : null));
      upwardInfo.setIncoming(v, firstOfRun(v, UpwardInformation.DOWNWARD, v == targetNode ? outer : null));
    }
  }

  private Edge firstOfRun(Node v, int direction, Face preferred) {
    Edge any = null;
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (upwardInfo.getDirection(e) != direction) {
        continue;
      }
      if (preferred != null && preferred.edges().size() > 0 && containsEdge(preferred, e)) {
        return e;
      }
      Edge prev = e.prevOutEdge() != null ? e.prevOutEdge() : v.lastOutEdge();
      if (any == null || (preferred == null && upwardInfo.getDirection(prev) != direction)) {
        any = e;
        if (preferred == null && upwardInfo.getDirection(prev) != direction) {
          return e;
        }
      }
    }
    return any;
  }

  private static boolean containsEdge(Face face, Edge edge) {
    for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
      if (ec.edge() == edge) {
        return true;
      }
    }
    return false;
  }

  private boolean hasDirection(Node node, int direction) {
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
      if (upwardInfo.getDirection(ec.edge()) == direction) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a node with out-edges of the given direction only, preferring nodes of the outer face;
   * else a node of the outer face, else any node, never <code>other</code>.
   */
  private Node findEnd(Graph graph, Face outer, int direction, Node other) {
    int opposite = UpwardInformation.reverseDirection(direction);
    if (outer != null) {
      for (IEdgeCursor ec = outer.edges(); ec.ok(); ec.next()) {
        Node v = ec.edge().source();
        if (v != other && hasDirection(v, direction) && !hasDirection(v, opposite)) {
          return v;
        }
      }
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v != other && hasDirection(v, direction) && !hasDirection(v, opposite)) {
        return v;
      }
    }
    if (outer != null) {
      for (IEdgeCursor ec = outer.edges(); ec.ok(); ec.next()) {
        if (ec.edge().source() != other) {
          return ec.edge().source();
        }
      }
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (nc.node() != other) {
        return nc.node();
      }
    }
    return null;
  }

  /**
   * Returns an edge of the face that enters the node, or null.
   */
  static Edge enteringEdge(Face face, Node node) {
    if (face == null) {
      return null;
    }
    for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
      if (ec.edge().target() == node) {
        return ec.edge();
      }
    }
    return null;
  }

  @Override
  public EdgeList getResult() {
    return result;
  }

  @Override
  public EdgeList getPathEdges() {
    return pathEdges;
  }

  @Override
  public Node getSourceNode() {
    return sourceNode;
  }

  @Override
  public Node getTargetNode() {
    return targetNode;
  }

  @Override
  public IEdgeCursor getCurrentEdges() {
    return result.edges();
  }
}
