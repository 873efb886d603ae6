/*
 * Adds an edge to the planar embedding held by a PlanarInformation, using one of three strategies:
 * it bridges two faces when no crossing list is given, splits one shared face when the list is
 * empty, or subdivides every crossed edge and chains new edges through the new nodes. Self-loops
 * are handled first, by splitting a face with the loop and recomputing the ordering. Every path
 * unhides or creates edges in the cached graph before asking PlanarInformation to update its
 * faces. The crossing path reports its chain through a subdivision event and records it as SPLIT
 * recovery information.
 */
package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Inserts edges into the planar embedding described by a <code>PlanarInformation</code> instance.
 */
@Deprecated
@Internal
public class EdgeInserter {

  private PlanarInformation planarInformation;
  private Graph graph;


  /**
   * Creates an instance to use with <code>planarInformation</code>.
   */
  public EdgeInserter(PlanarInformation planarInformation) {
    this.planarInformation = planarInformation;
    // The graph is taken from planarInformation, so edges are unhidden, hidden and created in the
    // same graph whose faces are being updated.
    this.graph = planarInformation.getGraph();
  }

  /**
   * Inserts <code>edge</code> using the specified <code>EdgeList</code>.
   * If the <code>subdivisionEdges</code> parameter is <code>null</code> the edge bridges two faces.
   * If it is empty the edge splits a single face.
   */
  public EdgeList insertEdge(EdgeList subdivisionEdges, Edge edge) {
    return insertEdge(subdivisionEdges, null, null, edge);
  }

  /**
   * Inserts <code>edge</code> using the specified <code>EdgeList</code>.
   * If the <code>subdivisionEdges</code> parameter is <code>null</code> the edge bridges two faces.
   * If it is empty the edge splits a single face.
   * Otherwise each edge of <code>subdivisionEdges</code> is subdivided and the edge is routed
   * through the new nodes.
   * The <code>source</code> and <code>target</code> edges, if not <code>null</code>, determine
   * the faces used at the end nodes.
   */
  public EdgeList insertEdge(EdgeList subdivisionEdges, Edge source, Edge target, Edge edge) {
    if (edge.source() == edge.target()) {
      graph.unhide(edge);
      // No reference edge is given, so the loop is placed without a constraint, and the result
      // holds only the original edge.
      planarInformation.splitFaceWithSelfLoop(null, edge);
      planarInformation.calcOrdering();
      EdgeList result = new EdgeList();
      result.add(edge);
      return result;
    }
    if (subdivisionEdges == null) {
      return insertEdgeExternal(source, target, edge);
    }
    if (subdivisionEdges.size() == 0) {
      return insertEdgeSimple(source, target, edge);
    }
    // the edge crosses the given subdivision edges
    Node s = edge.source();
    Node t = edge.target();

    Edge sourceEdge = source;
    Edge targetEdge = target;
    Edge source2 = null;
    Edge target2 = null;
    Face constraintsFace = null;
    EdgeList newEdges = new EdgeList();

    // pred walks along the chain: it starts at s and becomes each new subdivision node, so each
    // created edge runs from the previous node to the next one.
    Node pred = s;

    if (source != null) {
      // use the face of the source edge
      constraintsFace = planarInformation.faceOf(source);
    } else {
      // otherwise gather this face
      Edge ise = subdivisionEdges.firstEdge();
      // the source node is on the same face as the first subdivision edge
      if (planarInformation.faceOf(ise).contains(pred)) {
        constraintsFace = planarInformation.faceOf(ise);
      } else {
        // A crossed edge borders two faces; if the face of the first subdivision edge lacks s, the
        // face on its reverse side is the one s lies on.
        constraintsFace = planarInformation.faceOf(planarInformation.getReverse(ise));
      }
    }

    for (IEdgeCursor iedge = subdivisionEdges.edges(); iedge.ok(); iedge.next()) {
      Edge originalEdge = iedge.edge();
      boolean isCreatedEdge = planarInformation.isInsertedEdge(originalEdge);
      if (isCreatedEdge) {
        // An edge flagged as inserted is subdivided through its reverse.
        originalEdge = planarInformation.getReverse(originalEdge);
      }

      // subdivide the edge
      Node node = planarInformation.subdivideEdge(originalEdge);

      // These lists are taken before newEdge is created, so newEdge is never among them.
      EdgeList leftEdges = new EdgeList(node.getInEdgeCursor());
      EdgeList rightEdges = new EdgeList(node.getOutEdgeCursor());

      // update the source-refered edge
      if (originalEdge == sourceEdge) {
        sourceEdge = rightEdges.firstEdge();
      } else if (planarInformation.getReverse(originalEdge) == sourceEdge) {
        sourceEdge = rightEdges.lastEdge();
      }
      if (originalEdge == targetEdge) {
        targetEdge = rightEdges.firstEdge();
      } else if (planarInformation.getReverse(originalEdge) == targetEdge) {
        targetEdge = rightEdges.lastEdge();
      }
      Edge newEdge = graph.createEdge(pred, node);
      newEdges.add(newEdge);

      // sourceEdge anchors the segment at pred; from the second crossing on it is whatever the
      // face search below chose.
      planarInformation.splitFace(constraintsFace, newEdge, sourceEdge, null);

      // compute the constraint's face for the next subdivided edge
      sourceEdge = null;
      constraintsFace = null;
      // For each incoming edge of the new node, its position in its face cycle is found and the
      // next edge is checked; if that edge leaves the new node, the face lies beyond the crossed
      // edge and becomes the next constraint. The loop stops at the first match, and
      // constraintsFace stays null if none matches.
      for (IEdgeCursor lit = leftEdges.edges(); lit.ok() && constraintsFace == null; lit.next()) {
        Face lastFace = planarInformation.faceOf(lit.edge());
        IEdgeCursor ier = lastFace.edges();
        while (ier.ok()) {
          if (ier.edge() == lit.edge()) {
            break;
          }
          ier.next();
        }
        // the face is the right one if the edge following the incoming edge leaves the new node
        ier.cyclicNext();
        if (rightEdges.contains(ier.edge())) {
          sourceEdge = lit.edge();
          constraintsFace = lastFace;
        }
      }
      // update the pred node
      pred = node;
    }
    // insert the last edge between its face and the target
    Edge newEdge = graph.createEdge(pred, t);
    newEdges.add(newEdge);
    // The last segment joins the final subdivision node to t, and targetEdge anchors it at t.
    planarInformation.splitFace(constraintsFace, newEdge, sourceEdge, targetEdge);

    Edge[] newEdgeArray = new Edge[newEdges.size()];
    Edge[] eventArray = newEdges.toArray(newEdgeArray);
    // Listeners receive the original edge and its segments in order from s to t.
    planarInformation.fireSubdivisionEvent(edge, eventArray);
    planarInformation.updateEdgeRecoveryInfo(edge, newEdges, EdgeRecoveryPolicy.SPLIT);
    return newEdges;
  }

  /**
   * Bridges the faces of <code>sourceFace</code> and <code>targetFace</code>
   * by <code>edge</code>.
   */
  protected EdgeList insertEdgeExternal(Edge sourceFace, Edge targetFace, Edge edge) {
    EdgeList result = new EdgeList();
    graph.unhide(edge);
    planarInformation.bridgeFace(edge, sourceFace, targetFace);
    result.add(edge);
    return result;
  }
  /**
   * Splits the corresponding face by <code>edge</code>.
   * The corresponding face is given by <code>sourceFace</code> or <code>targetFace</code>.
   * If both parameters are <code>null</code> a face shared by both end nodes is searched.
   */
  protected EdgeList insertEdgeSimple(Edge sourceFace, Edge targetFace, Edge edge) {
    EdgeList result = new EdgeList();
    Face face = null;
    Node s = edge.source();
    Node t = edge.target();
    graph.unhide(edge);
    if (sourceFace == null && targetFace == null) {
      // the faces around the start node
      YList sourceFaces = new YList();
      // start at the end node with the lower out-degree
      Node startNode = t;
      Node endNode = s;

      // Scanning from the end node with fewer out-edges keeps the candidate face list short, for
      // example 2 faces instead of 5; on a tie t is the start node.
      if (s.outDegree() < t.outDegree()) {
        startNode = s;
        endNode = t;
      }

      for (IEdgeCursor startNodeEdgeCursor = startNode.getOutEdgeCursor(); startNodeEdgeCursor.ok(); startNodeEdgeCursor.next()) {
        // omit the current edge
        if (startNodeEdgeCursor.edge() == edge) {
          continue;
        }
        sourceFaces.add(planarInformation.faceOf(startNodeEdgeCursor.edge()));
      }

      ICursor sourceFacesCursor = sourceFaces.cursor();
      // iterate the source faces
      for (;sourceFacesCursor.ok(); sourceFacesCursor.next()) {
        Face candidateFace = (Face)sourceFacesCursor.current();
        // iterate edges of source face
        for(IEdgeCursor sourceFaceEdgeCursor = candidateFace.edges(); sourceFaceEdgeCursor.ok(); sourceFaceEdgeCursor.next()) {
          // check whether the target node is on the same face
          if (sourceFaceEdgeCursor.edge().target() == endNode) {
            face = planarInformation.faceOf(sourceFaceEdgeCursor.edge());
          }
        }
      }
    } else {
      // use one of the given constraints
      if ( sourceFace != null ) {
        face = planarInformation.faceOf(sourceFace);
      } else {
        face = planarInformation.faceOf(targetFace);
      }
    }
    // The edge is hidden again so that a failed search leaves the graph as it was before the call.
    if (face == null) {
      // hide the edge again before throwing the exception
      graph.hide(edge); 
      throw new RuntimeException("No common face found !");
    }
    // Any given constraint edges are passed on as anchors at the end nodes.
    planarInformation.splitFace(face, edge, sourceFace, targetFace);
    result.add(edge);
    return result;
  }
}
