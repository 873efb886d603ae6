package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.planar.EdgeRecoveryPolicy;

/**
 * Inserts a routed edge into a planar embedding: every edge the route crosses is subdivided by a
 * crossing node, and the route becomes a path of new edges from the source through the crossing
 * nodes to the target, each splitting the face it runs through.
 */
class PathMerger {
  private final PlanarInformation planarInfo;

  public PathMerger(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  /**
   * Inserts the route of <code>edge</code>, which is hidden and crosses the edges
   * <code>crossedEdges</code> in this order. The route leaves the source of <code>edge</code> into
   * the face of <code>startDirEdge</code>, an edge of that face entering the source, and enters
   * the target from the face of <code>endDirEdge</code>, an edge of that face entering the target.
   * Without crossings <code>edge</code> itself comes back into the graph. The path is recorded as
   * the recovery path of <code>edge</code> and reported to the subdivision handlers.
   * @return the edges of the path from the source to the target of <code>edge</code>
   */
  public EdgeList merge(EdgeList crossedEdges, Edge startDirEdge, Edge endDirEdge, Edge edge) {
    Graph graph = planarInfo.getGraph();
    Node target = edge.target();
    EdgeList path = new EdgeList();
    if (crossedEdges.isEmpty()) {
      if (!graph.contains(edge)) {
        graph.unhide(edge);
      }
      planarInfo.splitFace(faceOf(startDirEdge), edge, startDirEdge, endDirEdge);
      path.add(edge);
      return path;
    }

    Node current = edge.source();
    Edge corner = startDirEdge;
    for (IEdgeCursor ec = crossedEdges.edges(); ec.ok(); ec.next()) {
      Edge crossed = ec.edge();
      Face face = faceOf(corner);
      // the side of the crossed edge that lies on the face the path runs through
      boolean forward = face == null || planarInfo.faceOf(crossed) == face;
      Edge reverse = planarInfo.getReverse(crossed);
      Node crossing = planarInfo.subdivideEdge(crossed);
      Edge firstHalf = null;
      Edge otherHalf = null;
      for (IEdgeCursor ic = crossing.getInEdgeCursor(); ic.ok(); ic.next()) {
        Edge in = ic.edge();
        boolean ofCrossed = in.source() == crossed.source();
        if (forward == ofCrossed) {
          firstHalf = in;
        } else {
          otherHalf = in;
        }
      }
      Edge piece = graph.createEdge(current, crossing);
      planarInfo.splitFace(face, piece, corner, firstHalf);
      path.add(piece);
      current = crossing;
      // the path goes on in the face on the other side of the crossed edge
      corner = otherHalf != null ? otherHalf : reverse;
    }
    Edge last = graph.createEdge(current, target);
    planarInfo.splitFace(faceOf(corner), last, corner, endDirEdge);
    path.add(last);

    planarInfo.updateEdgeRecoveryInfo(edge, path, EdgeRecoveryPolicy.SPLIT);
    planarInfo.fireSubdivisionEvent(edge, path.toEdgeArray());
    return path;
  }

  private Face faceOf(Edge edge) {
    return edge != null ? planarInfo.faceOf(edge) : null;
  }
}
