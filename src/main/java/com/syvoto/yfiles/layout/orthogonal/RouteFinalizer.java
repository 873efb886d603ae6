/*
 * Inserts hidden edges into a planar embedding along cheapest routes through the faces, and can
 * route edges with many crossings anew. insert builds a directed dual graph with one node per
 * face, plus a start node tied to the faces around the source and an end node tied to the faces
 * around the target. It finds a shortest path there and hands the crossed edges and face corners
 * to PathMerger. setCostMap must come before insertion for its costs to count.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.ShortestPaths;

import java.util.HashMap;
import java.util.Map;

/**
 * Inserts hidden edges into an embedding along their cheapest routes: a shortest path through the
 * faces from a face at the source to a face at the target, where crossing an edge costs its value
 * in the cost map (1 without one). Each crossed edge is subdivided by a crossing node.
 */
class RouteFinalizer {
  private final PlanarInformation planarInfo;
  private IEdgeMap costMap;

  public RouteFinalizer(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  public void setCostMap(IEdgeMap costMap) {
    this.costMap = costMap;
  }

  /**
   * Inserts the given hidden edges one after the other.
   */
  public void addEdges(EdgeList edges) {
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      insert(ec.edge());
    }
  }

  /**
   * Routes anew, in the final embedding, each edge of <code>edges</code> that crosses more than
   * <code>limit</code> edges (any crossing one for a negative limit).
   */
  public void finish(int limit, EdgeList edges) {
    Graph graph = planarInfo.getGraph();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Starts at -1 because a path of n pieces crosses n - 1 edges: three pieces give 2
      // crossings, one piece gives 0 and an empty path -1, and both of the last two are skipped.
      int crossings = -1;
      for (IEdgeCursor pc = planarInfo.getCurrentPath(edge); pc.ok(); pc.next()) {
        crossings++;
      }
      if (crossings <= 0 || (limit >= 0 && crossings <= limit)) {
        continue;
      }
      // Recovery joins the pieces back into the edge; an edge that does not come back into the
      // graph is left alone.
      planarInfo.doEdgeRecovery(new EdgeList(edge));
      if (!graph.contains(edge)) {
        continue;
      }
      Edge reverse = planarInfo.getReverse(edge);
      if (reverse != null && graph.contains(reverse)) {
        graph.removeEdge(reverse);
      }
      // The edge is hidden because insert returns early for an edge in the graph; the faces are
      // recomputed because the dual is built from them.
      graph.hide(edge);
      planarInfo.recalcFaces();
      insert(edge);
    }
  }

  private void insert(Edge edge) {
    Graph graph = planarInfo.getGraph();
    Node source = edge.source();
    Node target = edge.target();
    // An end node without out-edges has no face for the route to start or end in.
    if (graph.contains(edge) || !graph.contains(source) || !graph.contains(target)
        || source.outDegree() == 0 || target.outDegree() == 0) {
      return;
    }

    Graph dual = new Graph();
    Map<Face, Node> faceNodes = new HashMap<Face, Node>();
    for (IFaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      faceNodes.put(fc.getFace(), dual.createNode());
    }
    Node start = dual.createNode();
    Node end = dual.createNode();
    Map<Edge, Edge> darts = new HashMap<Edge, Edge>();
    Map<Edge, Double> costs = new HashMap<Edge, Double>();
    for (IFaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      Face face = fc.getFace();
      // Each dart whose reverse lies in another face adds a dual edge, so two adjacent faces are
      // joined in both directions; a dart with both sides on one face adds none.
      for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
        Edge dart = ec.edge();
        Edge reverse = planarInfo.getReverse(dart);
        Face other = reverse != null ? planarInfo.faceOf(reverse) : null;
        if (other != null && other != face && faceNodes.containsKey(other)) {
          Edge d = dual.createEdge(faceNodes.get(face), faceNodes.get(other));
          darts.put(d, dart);
          costs.put(d, Double.valueOf(costMap != null ? costMap.getInt(dart) : 1));
        }
      }
    }
    // Start and end steps cost 0, so a route costs only its crossings; their darts are out-edges
    // that name the face the route leaves or enters.
    for (IEdgeCursor ec = source.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Face face = planarInfo.faceOf(ec.edge());
      if (faceNodes.containsKey(face)) {
        Edge d = dual.createEdge(start, faceNodes.get(face));
        darts.put(d, ec.edge());
        costs.put(d, Double.valueOf(0));
      }
    }
    for (IEdgeCursor ec = target.getOutEdgeCursor(); ec.ok(); ec.next()) {
      Face face = planarInfo.faceOf(ec.edge());
      if (faceNodes.containsKey(face)) {
        Edge d = dual.createEdge(faceNodes.get(face), end);
        darts.put(d, ec.edge());
        costs.put(d, Double.valueOf(0));
      }
    }
    // The dual graph is fresh, so edge indices run from 0 to edgeCount - 1.
    double[] costArray = new double[dual.edgeCount()];
    for (IEdgeCursor ec = dual.getEdgeCursor(); ec.ok(); ec.next()) {
      costArray[ec.edge().index()] = costs.get(ec.edge()).doubleValue();
    }
    EdgeList route = ShortestPaths.singleSourceSingleSink(dual, start, end, true, costArray);
    // An empty route means no face at the target is reachable, and the edge stays hidden.
    if (route.isEmpty()) {
      return;
    }

    EdgeList crossed = new EdgeList();
    for (IEdgeCursor ec = route.edges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      // Only face-to-face steps cross an edge; the stored dart is the side on the face the route
      // comes from.
      if (d.source() != start && d.target() != end) {
        crossed.add(darts.get(d));
      }
    }
    Edge startOut = darts.get(route.firstEdge());
    Edge endOut = darts.get(route.lastEdge());
    // PathMerger needs edges entering the source and the target on the chosen faces, which these
    // face predecessors are.
    Edge startDirEdge = predecessorInFace(startOut);
    Edge endDirEdge = predecessorInFace(endOut);
    new PathMerger(planarInfo).merge(crossed, startDirEdge, endDirEdge, edge);
  }

  /**
   * Returns the edge before <code>edge</code> on its face, which enters the source of
   * <code>edge</code>.
   */
  private Edge predecessorInFace(Edge edge) {
    Face face = planarInfo.faceOf(edge);
    Edge last = null;
    for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
      if (ec.edge() == edge && last != null) {
        return last;
      }
      last = ec.edge();
    }
    // Reached when the edge is first in its face, so the last edge is its cyclic predecessor.
    return last;
  }
}
