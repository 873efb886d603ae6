package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NetworkFlows;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.HashMap;
import java.util.Map;

/**
 * Computes the bends of the edges of a {@link QuasiOrthogonalShape} whose angles at the nodes
 * are given by {@link EdgeSequence}s.
 * <p>
 * The quarter turns of the sequences of a node become the route counts of its out-edges, adjusted
 * so that they sum to a full turn (each at least one where the node has at most four edges). The
 * bends then follow from a min cost flow between the faces: a face needs as many more left than
 * right turns at its bends as its corners leave it short of a full turn, and every unit of flow
 * across an edge is a bend on it. Bends on the computed edges cost one, bends on the other edges
 * two. The directions of all edges relative to the first edge of the graph go to the direction
 * map as quarter turns.
 */
class EdgeBendSolver {
  private QuasiOrthogonalShape shape;
  private INodeMap sequences;
  private IEdgeMap computeEdges;
  private IEdgeMap spacingProvider;
  private IEdgeMap directionMap;
  private boolean flipEdges;
  private int bendCount;
  private boolean prepared;
  private boolean ownsComputeEdges;

  public void setShape(QuasiOrthogonalShape shape) {
    this.shape = shape;
  }

  /**
   * Sets the map from each node to the list of its {@link EdgeSequence}s.
   */
  public void setSequences(INodeMap sequences) {
    this.sequences = sequences;
  }

  /**
   * Sets the marks of the edges that take bends at the lower cost.
   */
  public void setComputeEdges(IEdgeMap computeEdges) {
    this.computeEdges = computeEdges;
  }

  /**
   * Sets the least spacing of each edge; it is kept for the placement of the segments and does not
   * change the bends.
   */
  public void setSpacingProvider(IEdgeMap spacingProvider) {
    this.spacingProvider = spacingProvider;
  }

  /**
   * Sets whether the out-edges of the nodes are ordered clockwise: the turn of a sequence then
   * belongs to its first edge instead of its last.
   */
  public void setFlipEdges(boolean flipEdges) {
    this.flipEdges = flipEdges;
  }

  public void setDirectionMap(IEdgeMap directionMap) {
    this.directionMap = directionMap;
  }

  public boolean isPrepared() {
    return prepared;
  }

  /**
   * Prepares a run on <code>graph</code>: without compute edges set, all edges take bends at the
   * higher cost until marked in a map created here.
   */
  public void prepare(Graph graph) {
    if (computeEdges == null) {
      computeEdges = graph.createEdgeMap();
      ownsComputeEdges = true;
    }
    prepared = true;
  }

  /**
   * Releases the map created by {@link #prepare(Graph)}; the solver stays prepared.
   */
  public void finish(Graph graph) {
    if (ownsComputeEdges) {
      graph.disposeEdgeMap(computeEdges);
      computeEdges = null;
      ownsComputeEdges = false;
    }
  }

  public int getBendCount() {
    return bendCount;
  }

  public void solve() {
    Graph graph = shape.getGraph();
    assignRouteCounts(graph);
    Map<Edge, String> bends = computeBends(graph);
    bendCount = 0;
    for (String s : bends.values()) {
      bendCount += s.length();
    }
    bendCount /= 2;
    Edge first = graph.firstEdge();
    if (first == null) {
      return;
    }
    shape.setBends(new com.syvoto.yfiles.algorithms.DataProviderAdapter() {
      @Override
      public Object get(Object edge) {
        return bends.get(edge);
      }
    }, first, Direction2.UP);
    if (directionMap != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Direction2 d = shape.getDirection(ec.edge());
        directionMap.setInt(ec.edge(), d != null ? d.getIndex() : 0);
      }
    }
  }

  private void assignRouteCounts(Graph graph) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      int degree = v.outDegree();
      if (degree == 0) {
        continue;
      }
      Map<Edge, Integer> counts = new HashMap<Edge, Integer>();
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        counts.put(ec.edge(), degree == 1 ? 4 : 1);
      }
      YList list = sequences != null ? (YList) sequences.get(v) : null;
      if (list != null) {
        for (ICursor c = list.cursor(); c.ok(); c.next()) {
          EdgeSequence seq = (EdgeSequence) c.current();
          int turns = Math.max(0, Math.min(4, seq.getDirection() + 1));
          boolean firstDone = false;
          for (IEdgeCursor sc = seq.getEdges().edges(); sc.ok(); sc.next()) {
            if (firstDone && sc.edge() != seq.getEdges().lastEdge()) {
              counts.put(sc.edge(), 0);
            }
            firstDone = true;
          }
          counts.put(flipEdges ? seq.getEdges().firstEdge() : seq.getEdges().lastEdge(), turns);
        }
      }
      int least = degree <= 4 ? 1 : 0;
      int sum = 0;
      for (Map.Entry<Edge, Integer> entry : counts.entrySet()) {
        entry.setValue(Math.max(least, entry.getValue()));
        sum += entry.getValue();
      }
      // take turns from the widest angles or give them to the narrowest until a full turn is left
      while (sum != 4) {
        Edge pick = null;
        for (Map.Entry<Edge, Integer> entry : counts.entrySet()) {
          int value = entry.getValue();
          if (sum > 4 ? value > least && (pick == null || value > counts.get(pick))
              : (pick == null || value < counts.get(pick))) {
            pick = entry.getKey();
          }
        }
        if (pick == null) {
          break;
        }
        counts.put(pick, counts.get(pick) + (sum > 4 ? -1 : 1));
        sum += sum > 4 ? -1 : 1;
      }
      for (Map.Entry<Edge, Integer> entry : counts.entrySet()) {
        shape.setRouteCount(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Solves the flow between the faces and returns the bend string of every edge.
   */
  private Map<Edge, String> computeBends(Graph graph) {
    Map<Edge, String> result = new HashMap<Edge, String>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      result.put(ec.edge(), "");
    }
    Graph network = new Graph();
    Map<Face, Node> faceNodes = new HashMap<Face, Node>();
    INodeMap supply = network.createNodeMap();
    IEdgeMap capacity = network.createEdgeMap();
    IEdgeMap cost = network.createEdgeMap();
    IEdgeMap flow = network.createEdgeMap();
    Map<Edge, Edge> dual = new HashMap<Edge, Edge>();
    int total = 0;
    for (IFaceCursor fc = shape.faces(); fc.ok(); fc.next()) {
      Face face = fc.getFace();
      Node node = network.createNode();
      faceNodes.put(face, node);
      int need = face == shape.getOuterFace() ? -4 : 4;
      for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
        need += shape.getRouteCount(ec.edge()) - 2;
      }
      supply.setInt(node, need);
      total += Math.abs(need);
    }
    if (faceNodes.isEmpty()) {
      return result;
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge reverse = shape.getReverseEdge(e);
      Node from = faceNodes.get(shape.getFaceOf(e));
      Node to = reverse != null ? faceNodes.get(shape.getFaceOf(reverse)) : null;
      if (from == null || to == null) {
        continue;
      }
      Edge arc = network.createEdge(from, to);
      capacity.setInt(arc, total + 1);
      cost.setInt(arc, computeEdges != null && computeEdges.getBool(e) ? 1 : 2);
      dual.put(e, arc);
    }
    NetworkFlows.minCostFlow(network, capacity, cost, supply, flow, null);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge arc = dual.get(e);
      Edge reverseArc = dual.get(shape.getReverseEdge(e));
      StringBuilder s = new StringBuilder();
      for (int i = reverseArc != null ? flow.getInt(reverseArc) : 0; i > 0; i--) {
        s.append('>');
      }
      for (int i = arc != null ? flow.getInt(arc) : 0; i > 0; i--) {
        s.append('<');
      }
      result.put(e, s.toString());
    }
    return result;
  }
}
