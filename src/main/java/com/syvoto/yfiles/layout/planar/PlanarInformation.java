package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The combinatorial embedding of a planar graph in which every edge has a reverse edge.
 * <p>
 * The embedding is the order of the outgoing edges at each node (counterclockwise). A face is
 * the cycle of edges reached from an edge <code>e</code> by repeatedly taking the outgoing edge
 * that follows the reverse of <code>e</code> at the target of <code>e</code>. The faces are
 * computed by {@link #calcFaces()}; the operations that add edges or nodes keep both the edge
 * order and the faces up to date and report the changes to the registered
 * {@link ISubdivisionHandler}s.
 */
@Deprecated
@Internal
public class PlanarInformation extends SimplePlanarInformation {
  private final YList faces;
  private final IEdgeMap faceMap;
  private final INodeMap vertexMap;
  private final IEdgeMap recoveryPaths;
  private final IEdgeMap recoveryPolicies;
  private final List<ISubdivisionHandler> subdivisionHandlers;
  private final EdgeList recoverableEdges;
  private Face outerFace;

  public PlanarInformation(final Graph graph) {
    super(graph);
    faces = new YList();
    faceMap = graph.createEdgeMap();
    vertexMap = graph.createNodeMap();
    recoveryPaths = graph.createEdgeMap();
    recoveryPolicies = graph.createEdgeMap();
    subdivisionHandlers = new ArrayList<ISubdivisionHandler>();
    recoverableEdges = new EdgeList();
  }

  /**
   * Creates the reverse edge of <code>e</code>, appended to the edge lists of its end nodes, and
   * marks it as inserted.
   */
  public Edge createReverse(final Edge e) {
    final Edge reverse = getGraph().createEdge(e.target(), e.source());
    setReverse(e, reverse);
    markAsInsertedEdge(reverse);
    return reverse;
  }

  /**
   * Computes all faces from the order of the outgoing edges at the nodes. Every edge must have a
   * reverse edge.
   */
  public void calcFaces() {
    faces.clear();
    outerFace = null;
    final Graph graph = getGraph();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      faceMap.set(ec.edge(), null);
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge start = ec.edge();
      if (faceMap.get(start) != null) {
        continue;
      }
      final EdgeList cycle = new EdgeList();
      Edge e = start;
      do {
        cycle.add(e);
        e = cyclicSuccessor(getReverse(e));
      } while (e != start);
      addFace(createFace(cycle));
    }
  }

  /**
   * Orders the outgoing edges of every node as the faces require: at a node, the edge that
   * follows the outgoing edge <code>e</code> is the edge that follows the reverse of
   * <code>e</code> in its face.
   */
  public void calcOrdering() {
    final Graph graph = getGraph();
    final IEdgeMap faceSuccessor = graph.createEdgeMap();
    final IEdgeMap rank = graph.createEdgeMap();
    try {
      for (ICursor fc = faces.cursor(); fc.ok(); fc.next()) {
        final IEdgeCursor ec = ((Face) fc.current()).edges();
        for (; ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          ec.cyclicNext();
          faceSuccessor.set(e, ec.edge());
          ec.cyclicPrev();
        }
      }
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node v = nc.node();
        final Edge first = v.firstOutEdge();
        if (first == null) {
          continue;
        }
        int index = 0;
        Edge e = first;
        do {
          rank.setInt(e, ++index);
          final Edge reverse = getReverse(e);
          e = reverse != null ? (Edge) faceSuccessor.get(reverse) : null;
        } while (e != null && e != first && e.source() == v && rank.getInt(e) == 0);
        // edges not reached keep their order behind the reached ones
        for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
          if (rank.getInt(ec.edge()) == 0) {
            rank.setInt(ec.edge(), ++index);
          }
        }
        v.sortOutEdges(new Comparator<Object>() {
          public int compare(final Object o1, final Object o2) {
            return rank.getInt(o1) - rank.getInt(o2);
          }
        });
      }
    } finally {
      graph.disposeEdgeMap(faceSuccessor);
      graph.disposeEdgeMap(rank);
    }
  }

  /**
   * Returns a cursor over all faces.
   */
  public IFaceCursor faces() {
    return new FaceCursor(faces.cursor());
  }

  /**
   * Returns the face that <code>e</code> belongs to.
   */
  public Face faceOf(final Edge e) {
    return (Face) faceMap.get(e);
  }

  public void setOuterFace(final Face face) {
    outerFace = face;
  }

  public Face getOuterFace() {
    return outerFace;
  }

  /**
   * Marks <code>v</code> as a node that stands for a vertex of the drawing.
   */
  public void markAsVertex(final Node v) {
    vertexMap.setBool(v, true);
  }

  public void addSubdivisionHandler(final ISubdivisionHandler handler) {
    subdivisionHandlers.add(handler);
  }

  public void removeSubdivisionHandler(final ISubdivisionHandler handler) {
    subdivisionHandlers.remove(handler);
  }

  /**
   * Tells every subdivision handler that <code>edge</code> is now represented by the path
   * <code>newEdges</code>.
   */
  public void fireSubdivisionEvent(final Edge edge, final Edge[] newEdges) {
    for (ISubdivisionHandler handler : new ArrayList<ISubdivisionHandler>(subdivisionHandlers)) {
      handler.subdivide(edge, newEdges);
    }
  }

  /**
   * Tells every subdivision handler that the path <code>edges</code> is represented by
   * <code>edge</code> again.
   */
  public void fireUnsubdivisionEvent(final Edge[] edges, final Edge edge) {
    for (ISubdivisionHandler handler : new ArrayList<ISubdivisionHandler>(subdivisionHandlers)) {
      handler.unsubdivide(edges, edge);
    }
  }

  /**
   * Records that <code>edge</code> is represented by the path <code>path</code> and how it is to
   * be recovered from it.
   */
  public void updateEdgeRecoveryInfo(final Edge edge, final EdgeList path,
                                     final EdgeRecoveryPolicy policy) {
    if (recoveryPaths.get(edge) == null) {
      recoverableEdges.add(edge);
    }
    recoveryPaths.set(edge, path);
    recoveryPolicies.set(edge, policy);
  }

  /**
   * Returns the edges that now represent <code>edge</code>: the edge itself if it was never
   * subdivided, else the current paths of the edges of its recorded path, one after the other.
   */
  public IEdgeCursor getCurrentPath(final Edge edge) {
    final EdgeList path = new EdgeList();
    appendCurrentPath(edge, path);
    return path.edges();
  }

  private void appendCurrentPath(final Edge edge, final EdgeList path) {
    final EdgeList recorded = (EdgeList) recoveryPaths.get(edge);
    if (recorded == null) {
      path.add(edge);
      return;
    }
    for (IEdgeCursor ec = recorded.edges(); ec.ok(); ec.next()) {
      appendCurrentPath(ec.edge(), path);
    }
  }

  /**
   * Returns the subdivided edges recorded so far, in the order of their recording.
   */
  public EdgeList getRecoverableEdges() {
    return new EdgeList(recoverableEdges.edges());
  }

  /**
   * Puts every subdivided edge back in place of its current path; see
   * {@link #doEdgeRecovery(EdgeList)}.
   */
  public void doEdgeRecovery() {
    doEdgeRecovery(getRecoverableEdges());
  }

  /**
   * Puts the given subdivided edges back in place of their current paths: each edge and its
   * reverse come back at the places of the first and last edges of the path in the edge orders,
   * the nodes inside the path are removed with their edges and, in a layout graph, the edge bends
   * at the centers of the removed nodes and the bends of the path. Edges recovered as part of the
   * path of an edge recovered before are skipped. The faces are left as they were.
   */
  public void doEdgeRecovery(final EdgeList edges) {
    final Graph graph = getGraph();
    final LayoutGraph layout = graph instanceof LayoutGraph ? (LayoutGraph) graph : null;
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      if (recoveryPaths.get(edge) == null) {
        continue;
      }
      recoverableEdges.remove(edge);
      final EdgeList path = new EdgeList();
      appendCurrentPath(edge, path);
      clearRecords(edge);

      final YList bends = new YList();
      final NodeList inner = new NodeList();
      boolean first = true;
      for (IEdgeCursor pc = path.edges(); pc.ok(); pc.next(), first = false) {
        final Edge e = pc.edge();
        if (!first) {
          inner.add(e.source());
          if (layout != null && graph.contains(e.source())) {
            bends.add(layout.getCenter(e.source()));
          }
        }
        if (layout != null && graph.contains(e)) {
          bends.addAll(layout.getPointList(e));
        }
      }
      final Edge firstEdge = path.firstEdge();
      final Edge lastEdge = path.lastEdge();
      final Edge reverse = getReverse(edge);
      restoreAt(edge, firstEdge, lastEdge);
      if (reverse != null) {
        restoreAt(reverse, getReverse(lastEdge), getReverse(firstEdge));
      }
      for (INodeCursor nc = inner.nodes(); nc.ok(); nc.next()) {
        if (graph.contains(nc.node())) {
          graph.removeNode(nc.node());
        }
      }
      if (layout != null && graph.contains(edge)) {
        layout.setPoints(edge, bends);
      }
    }
  }

  /**
   * Puts the hidden <code>edge</code> back into the graph, before <code>first</code> in the
   * out-edges of its source and before <code>last</code> in the in-edges of its target where
   * these are in the graph.
   */
  private void restoreAt(final Edge edge, final Edge first, final Edge last) {
    final Graph graph = getGraph();
    if (graph.contains(edge) || !graph.contains(edge.source()) || !graph.contains(edge.target())) {
      return;
    }
    graph.unhide(edge);
    final boolean atFirst = first != null && graph.contains(first) && first.source() == edge.source();
    final boolean atLast = last != null && graph.contains(last) && last.target() == edge.target();
    graph.changeEdge(edge, edge.source(), atFirst ? first : null,
        atFirst ? GraphElementInsertion.BEFORE : GraphElementInsertion.AFTER,
        edge.target(), atLast ? last : null,
        atLast ? GraphElementInsertion.BEFORE : GraphElementInsertion.AFTER);
  }

  /**
   * Computes the faces anew; the face that keeps an edge of the former outer face becomes the
   * outer face.
   */
  public void recalcFaces() {
    Edge outerEdge = null;
    if (outerFace != null) {
      for (IEdgeCursor ec = outerFace.edges(); ec.ok(); ec.next()) {
        if (getGraph().contains(ec.edge())) {
          outerEdge = ec.edge();
          break;
        }
      }
    }
    calcFaces();
    if (outerEdge != null) {
      outerFace = faceOf(outerEdge);
    } else if (!faces.isEmpty()) {
      outerFace = (Face) faces.first();
    }
  }

  /**
   * Forgets the recorded path of <code>edge</code> and of the edges on it.
   */
  private void clearRecords(final Edge edge) {
    final EdgeList recorded = (EdgeList) recoveryPaths.get(edge);
    if (recorded == null) {
      return;
    }
    recoveryPaths.set(edge, null);
    recoveryPolicies.set(edge, null);
    recoverableEdges.remove(edge);
    for (IEdgeCursor ec = recorded.edges(); ec.ok(); ec.next()) {
      clearRecords(ec.edge());
    }
  }

  /**
   * Removes the given edges and their reverse edges from the graph and computes the faces anew;
   * the face that keeps an edge of the former outer face becomes the outer face.
   */
  public void doRemoveOriginalEdges(final EdgeList edges) {
    final Graph graph = getGraph();
    Edge outerEdge = null;
    if (outerFace != null) {
      for (IEdgeCursor ec = outerFace.edges(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        if (!edges.contains(e) && !edges.contains(getReverse(e)) && graph.contains(e)) {
          outerEdge = e;
          break;
        }
      }
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final Edge reverse = getReverse(e);
      if (reverse != null && graph.contains(reverse)) {
        graph.removeEdge(reverse);
      }
      if (graph.contains(e)) {
        graph.removeEdge(e);
      }
    }
    calcFaces();
    if (outerEdge != null) {
      outerFace = faceOf(outerEdge);
    } else if (!faces.isEmpty()) {
      outerFace = (Face) faces.first();
    }
  }

  /**
   * Releases the maps this information holds on its graph.
   */
  public void dispose() {
    final Graph graph = getGraph();
    graph.disposeEdgeMap(faceMap);
    graph.disposeNodeMap(vertexMap);
    graph.disposeEdgeMap(recoveryPaths);
    graph.disposeEdgeMap(recoveryPolicies);
    super.dispose();
  }

  /**
   * Subdivides <code>e</code> and its reverse edge by a new node. <code>e</code> and its reverse
   * are hidden and replaced by the paths source - new node - target and back, which take their
   * places in the edge order and in their faces. The out edges of the new node are the second
   * half of <code>e</code>, then the second half of its reverse.
   * @return the new node
   */
  public Node subdivideEdge(final Edge e) {
    final Graph graph = getGraph();
    final Edge r = getReverse(e);
    final Node u = e.source();
    final Node v = e.target();
    final Node w = graph.createNode();

    final Edge e1 = graph.createEdge(u, e, w, null, GraphElementInsertion.BEFORE, GraphElementInsertion.AFTER);
    final Edge r1 = graph.createEdge(v, r, w, null, GraphElementInsertion.BEFORE, GraphElementInsertion.AFTER);
    final Edge e2 = graph.createEdge(w, null, v, e, GraphElementInsertion.AFTER, GraphElementInsertion.BEFORE);
    final Edge r2 = graph.createEdge(w, null, u, r, GraphElementInsertion.AFTER, GraphElementInsertion.BEFORE);
    setReverse(e1, r2);
    setReverse(e2, r1);
    if (isInsertedEdge(e)) {
      markAsInsertedEdge(e1);
      markAsInsertedEdge(e2);
    }
    if (isInsertedEdge(r)) {
      markAsInsertedEdge(r1);
      markAsInsertedEdge(r2);
    }
    replaceInFace(e, e1, e2);
    replaceInFace(r, r1, r2);
    graph.hide(e);
    graph.hide(r);

    final Edge[] path = new Edge[]{e1, e2};
    updateEdgeRecoveryInfo(e, new EdgeList(path), EdgeRecoveryPolicy.SPLIT);
    fireSubdivisionEvent(e, path);
    return w;
  }

  /**
   * Subdivides <code>e</code> and its reverse edge by <code>count</code> new nodes, like
   * {@link #subdivideEdge(Edge)} with one node: <code>e</code> and its reverse are hidden and
   * replaced by the paths through the new nodes, which take their places in the edge order and
   * in their faces; the change is reported to the subdivision handlers as one subdivision.
   * @return the edges of the path that replaces <code>e</code>, from its source to its target
   */
  public Edge[] subdivideEdge(final Edge e, final int count) {
    final Graph graph = getGraph();
    final Edge r = getReverse(e);
    final Node u = e.source();
    final Node v = e.target();
    final Node[] nodes = new Node[count + 2];
    nodes[0] = u;
    nodes[count + 1] = v;
    for (int i = 1; i <= count; i++) {
      nodes[i] = graph.createNode();
    }
    final Edge[] forward = new Edge[count + 1];
    final Edge[] backward = new Edge[count + 1];
    for (int i = 0; i <= count; i++) {
      final Node a = nodes[i];
      final Node b = nodes[i + 1];
      // the first piece takes the place of e at its source, the last one at its target
      forward[i] = graph.createEdge(a, i == 0 ? e : null, b, i == count ? e : null,
          GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
    }
    for (int i = 0; i <= count; i++) {
      if (isInsertedEdge(e)) {
        markAsInsertedEdge(forward[i]);
      }
    }
    replaceInFace(e, forward);
    graph.hide(e);
    if (r != null) {
      for (int i = count; i >= 0; i--) {
        final Node a = nodes[i + 1];
        final Node b = nodes[i];
        backward[count - i] = graph.createEdge(a, i == count ? r : null, b, i == 0 ? r : null,
            GraphElementInsertion.BEFORE, GraphElementInsertion.BEFORE);
        setReverse(forward[i], backward[count - i]);
        if (isInsertedEdge(r)) {
          markAsInsertedEdge(backward[count - i]);
        }
      }
      replaceInFace(r, backward);
      graph.hide(r);
    }

    updateEdgeRecoveryInfo(e, new EdgeList(forward), EdgeRecoveryPolicy.SPLIT);
    fireSubdivisionEvent(e, forward);
    return forward;
  }

  /**
   * Splits <code>face</code> by <code>edge</code>, whose end nodes both lie on the face. A reverse
   * edge is created. <code>sourceEdge</code> and <code>targetEdge</code> may name the places on
   * the face where the edge starts and ends (an edge of the face that enters or leaves the end
   * node); if they are <code>null</code> or <code>face</code> is <code>null</code>, the first
   * place found is used.
   */
  public void splitFace(Face face, final Edge edge, final Edge sourceEdge, final Edge targetEdge) {
    final Node a = edge.source();
    final Node b = edge.target();
    if (face == null) {
      face = findCommonFace(a, b, sourceEdge, targetEdge);
    }
    final EdgeList cycle = face.getEdgeList();
    final int size = cycle.size();
    final int i = cornerIndex(cycle, a, sourceEdge);
    final int j = cornerIndex(cycle, b, targetEdge);
    if (i < 0 || j < 0) {
      throw new IllegalArgumentException("End nodes of the edge are not on the face");
    }
    final Edge[] darts = cycle.toEdgeArray();
    final Edge afterA = darts[(i + 1) % size];
    final Edge afterB = darts[(j + 1) % size];

    // the edge goes between the reverse of darts[i] and afterA at a, its reverse likewise at b
    final Graph graph = getGraph();
    graph.changeEdge(edge, a, afterA, GraphElementInsertion.BEFORE, b, null, GraphElementInsertion.AFTER);
    final Edge reverse = graph.createEdge(b, afterB, a, null, GraphElementInsertion.BEFORE, GraphElementInsertion.AFTER);
    setReverse(edge, reverse);
    markAsInsertedEdge(reverse);

    final EdgeList first = new EdgeList();
    first.add(edge);
    for (int k = (j + 1) % size; ; k = (k + 1) % size) {
      first.add(darts[k]);
      if (k == i) {
        break;
      }
    }
    final EdgeList second = new EdgeList();
    second.add(reverse);
    for (int k = (i + 1) % size; ; k = (k + 1) % size) {
      second.add(darts[k]);
      if (k == j) {
        break;
      }
    }
    replaceFace(face, createFace(first), createFace(second), edge);
  }

  /**
   * Inserts the self-loop <code>loop</code> and a reverse loop at its node. The loop goes into
   * the face of <code>faceEdge</code>, an outgoing edge of the node, just before that edge; if
   * <code>faceEdge</code> is <code>null</code>, the first outgoing edge of the node is used. The
   * reverse loop bounds a new face of its own.
   */
  public void splitFaceWithSelfLoop(Edge faceEdge, final Edge loop) {
    final Graph graph = getGraph();
    final Node v = loop.source();
    if (faceEdge == null) {
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        if (ec.edge() != loop && faceOf(ec.edge()) != null) {
          faceEdge = ec.edge();
          break;
        }
      }
    }
    if (faceEdge == null) {
      // the node has no other edge: the loop and its reverse bound a face each
      graph.changeEdge(loop, v, null, GraphElementInsertion.AFTER, v, null, GraphElementInsertion.AFTER);
      final Edge reverse = graph.createEdge(v, v);
      setReverse(loop, reverse);
      markAsInsertedEdge(reverse);
      addFace(createFace(new EdgeList(loop)));
      addFace(createFace(new EdgeList(reverse)));
      return;
    }
    graph.changeEdge(loop, v, faceEdge, GraphElementInsertion.BEFORE, v, null, GraphElementInsertion.AFTER);
    final Edge reverse = graph.createEdge(v, faceEdge, v, null, GraphElementInsertion.BEFORE, GraphElementInsertion.AFTER);
    setReverse(loop, reverse);
    markAsInsertedEdge(reverse);

    final Face face = faceOf(faceEdge);
    final EdgeList first = new EdgeList();
    for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
      if (ec.edge() == faceEdge) {
        first.add(loop);
      }
      first.add(ec.edge());
    }
    replaceFace(face, createFace(first), createFace(new EdgeList(reverse)), loop);
  }

  /**
   * Inserts <code>edge</code> between two nodes that lie on different faces, the faces of
   * different components, and a reverse edge; the two faces become one.
   * <code>sourceEdge</code> and <code>targetEdge</code> may name the faces and the places on
   * them at the end nodes, as for {@link #splitFace(Face, Edge, Edge, Edge)}. An end node without
   * other edges lies on no face.
   */
  public void bridgeFace(final Edge edge, final Edge sourceEdge, final Edge targetEdge) {
    final Node a = edge.source();
    final Node b = edge.target();
    final Face faceA = sourceEdge != null ? faceOf(sourceEdge) : anyFaceAt(a, edge);
    final Face faceB = targetEdge != null ? faceOf(targetEdge) : anyFaceAt(b, edge);
    if (faceA != null && faceA == faceB) {
      splitFace(faceA, edge, sourceEdge, targetEdge);
      return;
    }
    final Edge[] dartsA = faceA != null ? faceA.getEdgeList().toEdgeArray() : new Edge[0];
    final Edge[] dartsB = faceB != null ? faceB.getEdgeList().toEdgeArray() : new Edge[0];
    final int i = faceA != null ? cornerIndex(faceA.getEdgeList(), a, sourceEdge) : -1;
    final int j = faceB != null ? cornerIndex(faceB.getEdgeList(), b, targetEdge) : -1;
    final Edge afterA = i >= 0 ? dartsA[(i + 1) % dartsA.length] : null;
    final Edge afterB = j >= 0 ? dartsB[(j + 1) % dartsB.length] : null;

    final Graph graph = getGraph();
    graph.changeEdge(edge, a, afterA, afterA != null ? GraphElementInsertion.BEFORE : GraphElementInsertion.AFTER,
        b, null, GraphElementInsertion.AFTER);
    final Edge reverse = graph.createEdge(b, afterB, a, null,
        afterB != null ? GraphElementInsertion.BEFORE : GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    setReverse(edge, reverse);
    markAsInsertedEdge(reverse);

    final EdgeList cycle = new EdgeList();
    cycle.add(edge);
    appendFrom(cycle, dartsB, j);
    cycle.add(reverse);
    appendFrom(cycle, dartsA, i);
    final Face merged = createFace(cycle);
    if (faceA != null) {
      faces.remove(faceA);
    }
    if (faceB != null) {
      faces.remove(faceB);
    }
    final boolean outer = outerFace != null && (outerFace == faceA || outerFace == faceB);
    addFace(merged);
    if (outer) {
      outerFace = merged;
    }
  }

  /**
   * Appends the edges of a face cycle, starting after the place <code>corner</code> and ending
   * with it.
   */
  private static void appendFrom(final EdgeList list, final Edge[] darts, final int corner) {
    if (corner < 0) {
      return;
    }
    for (int k = 1; k <= darts.length; k++) {
      list.add(darts[(corner + k) % darts.length]);
    }
  }

  /**
   * Returns the index of the edge of <code>cycle</code> that enters <code>node</code> at the place
   * named by <code>anchor</code> (an edge of the cycle entering or leaving the node), or at the
   * first place if the anchor names none; -1 if the cycle does not pass through the node.
   */
  private int cornerIndex(final EdgeList cycle, final Node node, final Edge anchor) {
    final int size = cycle.size();
    if (anchor != null) {
      final int index = cycle.indexOf(anchor);
      if (index >= 0) {
        if (anchor.target() == node) {
          return index;
        }
        if (anchor.source() == node) {
          return (index + size - 1) % size;
        }
      }
    }
    int index = 0;
    for (IEdgeCursor ec = cycle.edges(); ec.ok(); ec.next(), index++) {
      if (ec.edge().target() == node) {
        return index;
      }
    }
    return -1;
  }

  private Face findCommonFace(final Node a, final Node b, final Edge sourceEdge, final Edge targetEdge) {
    if (sourceEdge != null && faceOf(sourceEdge) != null && faceOf(sourceEdge).contains(b)) {
      return faceOf(sourceEdge);
    }
    if (targetEdge != null && faceOf(targetEdge) != null && faceOf(targetEdge).contains(a)) {
      return faceOf(targetEdge);
    }
    for (ICursor fc = faces.cursor(); fc.ok(); fc.next()) {
      final Face face = (Face) fc.current();
      if (face.contains(a) && face.contains(b)) {
        return face;
      }
    }
    throw new IllegalArgumentException("No common face found");
  }

  /**
   * Returns the outer face if <code>node</code> lies on it, else the face of an outgoing edge of
   * the node other than <code>except</code>, or <code>null</code>.
   */
  private Face anyFaceAt(final Node node, final Edge except) {
    if (outerFace != null && outerFace.contains(node)) {
      return outerFace;
    }
    for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
      if (ec.edge() != except && faceOf(ec.edge()) != null) {
        return faceOf(ec.edge());
      }
    }
    return null;
  }

  private void replaceInFace(final Edge e, final Edge[] pieces) {
    final Face face = faceOf(e);
    if (face == null) {
      return;
    }
    final EdgeList cycle = face.getEdgeList();
    final ListCell cell = cycle.findCell(e);
    for (Edge piece : pieces) {
      cycle.insertBefore(piece, cell);
      faceMap.set(piece, face);
    }
    cycle.removeCell(cell);
    faceMap.set(e, null);
  }

  private void replaceInFace(final Edge e, final Edge first, final Edge second) {
    final Face face = faceOf(e);
    if (face == null) {
      return;
    }
    final EdgeList cycle = face.getEdgeList();
    final ListCell cell = cycle.findCell(e);
    cycle.insertBefore(first, cell);
    cycle.insertBefore(second, cell);
    cycle.removeCell(cell);
    faceMap.set(first, face);
    faceMap.set(second, face);
    faceMap.set(e, null);
  }

  /**
   * Puts the two faces in the place of <code>face</code>, which <code>edge</code> has split. If
   * <code>face</code> was the outer face, the larger of the two becomes the outer face.
   */
  private void replaceFace(final Face face, final Face first, final Face second, final Edge edge) {
    faces.remove(face);
    addFace(first);
    addFace(second);
    if (outerFace == face) {
      outerFace = first.getEdgeList().size() >= second.getEdgeList().size() ? first : second;
    }
    final Face[] oldFaces = new Face[]{face};
    final Face[] newFaces = new Face[]{first, second};
    for (ISubdivisionHandler handler : new ArrayList<ISubdivisionHandler>(subdivisionHandlers)) {
      handler.splitFace(edge, oldFaces, newFaces);
    }
  }

  /**
   * Creates the face for the cycle of edges <code>edges</code>; subclasses may create faces of
   * their own kind.
   */
  protected Face createFace(final EdgeList edges) {
    return new Face(edges);
  }

  private void addFace(final Face face) {
    faces.add(face);
    for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
      faceMap.set(ec.edge(), face);
    }
  }

  /**
   * Returns the outgoing edge that follows <code>e</code> at its source, cyclically.
   */
  private static Edge cyclicSuccessor(final Edge e) {
    final Edge next = e.nextOutEdge();
    return next != null ? next : e.source().firstOutEdge();
  }

  private static final class FaceCursor implements IFaceCursor {
    private final ICursor cursor;

    FaceCursor(final ICursor cursor) {
      this.cursor = cursor;
    }

    public Face getFace() {
      return (Face) cursor.current();
    }

    public boolean ok() {
      return cursor.ok();
    }

    public void next() {
      cursor.next();
    }

    public void prev() {
      cursor.prev();
    }

    public void toFirst() {
      cursor.toFirst();
    }

    public void toLast() {
      cursor.toLast();
    }

    public Object current() {
      return cursor.current();
    }

    public int size() {
      return cursor.size();
    }
  }
}
