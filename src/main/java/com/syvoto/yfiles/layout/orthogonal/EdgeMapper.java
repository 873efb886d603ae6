package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.planar.EdgeInserter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Inserts the edges left out by a planarization into the embedding, each along a path that
 * crosses as few edges as possible: the crossed edges are subdivided by crossing nodes.
 */
class EdgeMapper {
  private Graph graph;
  private PlanarInformation planarInfo;

  /**
   * Prepares the mapping of edges of <code>graph</code>.
   */
  public void init(Graph graph) {
    this.graph = graph;
  }

  /**
   * Inserts the hidden edges <code>edges</code> one after the other into the embedding of
   * <code>planarInfo</code>. An edge between two nodes of one face splits that face; one whose
   * ends lie in different components bridges their faces; any other edge runs along a shortest
   * path of faces from a face at its source to a face at its target.
   */
  public void mapEdges(PlanarInformation planarInfo, EdgeList edges) {
    if (planarInfo.getGraph() != graph) {
      throw new IllegalArgumentException("Mapper was initialized on another graph");
    }
    this.planarInfo = planarInfo;
    EdgeInserter inserter = new EdgeInserter(planarInfo);
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      Node s = edge.source();
      Node t = edge.target();
      if (s == t || s.outDegree() == 0 || t.outDegree() == 0) {
        inserter.insertEdge(s == t ? new EdgeList() : null, edge);
        continue;
      }
      // breadth-first search over the faces, stepping from a face to the face across one of its
      // edges
      Map<Face, Edge> crossedTo = new HashMap<Face, Edge>();
      ArrayDeque<Face> queue = new ArrayDeque<Face>();
      for (IEdgeCursor oc = s.getOutEdgeCursor(); oc.ok(); oc.next()) {
        Face f = planarInfo.faceOf(oc.edge());
        if (f != null && !crossedTo.containsKey(f)) {
          crossedTo.put(f, null);
          queue.add(f);
        }
      }
      Face found = null;
      while (!queue.isEmpty() && found == null) {
        Face f = queue.poll();
        if (f.contains(t)) {
          found = f;
          break;
        }
        for (IEdgeCursor fc = f.edges(); fc.ok(); fc.next()) {
          Edge reverse = planarInfo.getReverse(fc.edge());
          Face g = reverse != null ? planarInfo.faceOf(reverse) : null;
          if (g != null && !crossedTo.containsKey(g)) {
            crossedTo.put(g, fc.edge());
            queue.add(g);
          }
        }
      }
      if (found == null) {
        inserter.insertEdge(null, edge);
        continue;
      }
      EdgeList crossed = new EdgeList();
      Face f = found;
      for (Edge e = crossedTo.get(f); e != null; e = crossedTo.get(f)) {
        crossed.addFirst(e);
        f = planarInfo.faceOf(e);
      }
      inserter.insertEdge(crossed, outEdgeOn(s, f), outEdgeOn(t, found), edge);
    }
  }

  /**
   * Returns an out-edge of <code>v</code> that lies on <code>face</code>.
   */
  private Edge outEdgeOn(Node v, Face face) {
    for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
      if (planarInfo.faceOf(ec.edge()) == face) {
        return ec.edge();
      }
    }
    return null;
  }

  /**
   * Brings the order of the out-edges at every node in line with the faces after the insertions.
   */
  public void finish() {
    if (planarInfo != null) {
      planarInfo.calcOrdering();
    }
  }
}
