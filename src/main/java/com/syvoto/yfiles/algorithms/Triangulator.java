package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * Provides some methods for calculating triangulations and delauney-triangulations
 * of unsorted and sorted point sets.
 *
 * Methods of this class do not calculate convex hulls.
 */
public final class Triangulator {

  private Triangulator() {}

  /**
   * Triangulates unsorted points given by the data provider <code>nodeCoordPairs</code>.
   * The triangulation is stored in <code>newEdges</code>.
   * @param g A graph containing the points stored as nodes within the data provider <code>nodeCoordPairs</code>.
   * All edges of the graph are removed first.
   * @param nodeCoordPairs A data provider containing the coordinates for each node in the graph
   * @param newEdges A edge map in which to store the resulting triangle edges.
   */
  public static final Edge triangulatePoints(Graph g, final IDataProvider nodeCoordPairs, final IEdgeMap newEdges) {
    for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
      g.removeEdge(ec.edge());
    }
    // sort point list
    final IDataProvider points = nodeCoordPairs;

    NodeList sortedNodeList = new NodeList(g.getNodeCursor());
    sortedNodeList.sort(new PointComparator(points));
    return triangulateSorted(g,sortedNodeList, nodeCoordPairs, newEdges);
  }

  /**
   * Triangulates unsorted points given by the YList
   * <code>nodeCoordPairs</code> of <code>YPoint</code> data
   * items. For each YPoint, a new node is created with an associated
   * point map entry in the <code>nodeCoordPairs</code>
   * NodeMap. Thus, <code>g</code> and
   * <code>nodeCoordPairs</code> are guaranteed to be in a consistent
   * state.  The triangulation is stored in
   * <code>newEdges</code>.
   * @param nodeCoordPairs A list containing the coordinates for each node in the graph.
   * Node to point associations are stored in <code>nodePointMap</code>
   * @param g The graph to contain the nodes; it is cleared first.
   * @param nodePointMap For each node this map specifies its coordinates.
   * @param newEdges A edge map in which to store the resulting triangle edges.
   * <p>
   * <b>Precondition:</b> The yLists list must contain only YPoint
   * objects.
   * </p>
   */
  public static final Edge triangulatePoints(YList nodeCoordPairs,
                                             Graph g,
                                             INodeMap nodePointMap,
                                             IEdgeMap newEdges) {
    // clear graph
    g.clear();
    // make a sorted list of the given points
    YList list = new YList(nodeCoordPairs.cursor());
    // Sorting the YPoints first means the nodes are created in sorted order, so the node cursor is
    // already lexicographically sorted.
    list.sort();
    ICursor c = list.cursor();
    while (c.ok()) {
      Node node = g.createNode();
      nodePointMap.set(node, c.current());
      c.next();
    }

    NodeList sortedNodeList = new NodeList(g.getNodeCursor());
    return triangulateSorted(g,sortedNodeList, nodePointMap, newEdges);
  }


  /**
   * Triangulates the given point set from a graph in such a way that the
   * Delauney criteria is fullfilled.
   * @param g The graph to modify.
   * @param coords Returns the coordinate data for given nodes.
   * @param delEdges A map of edges to offer additional informations. If <code>null</code>,
   * no additional informations will be offered.
   * @return The (greatest) edge of the triangulation.
   * <p>
   * <b>Precondition:</b>: The points are represented by the data provider coords.
   * </p>
   */
  public static final Edge calcDelauneyTriangulation(Graph g, IDataProvider coords, IEdgeMap delEdges)
  {
    boolean createdDelEdgeMap = false;
    if (delEdges == null) {
      delEdges = g.createEdgeMap();
      createdDelEdgeMap = true;
    }
    Edge e = triangulatePoints(g, coords, delEdges);

    if (e != null) {
      flipEdges(g, coords, delEdges, e);
    }

    if (createdDelEdgeMap) {
      g.disposeEdgeMap(delEdges);
    }
    return e;
  }

  /**
   * Performs all possible edge flipping operations on a graph containing
   * a triangulation.
   * @param g Holds the graph on which edge-flips will be made.
   * @param coords Holds the coordinates of the nodes by given nodes.
   * @param delEdges A map that assigns each edge its reverse edge.
   * @param e Holds the greatest edge of the triangulation.
   * @return Determines the number of edge flips.
   */
  private static int flipEdges(Graph g, IDataProvider coords, IEdgeMap delEdges, Edge e) {
    if (g.nodeCount() <= 3) //There are not possible edge-flips
    {
      return 0;
    }
    // Indexed by edge index, so edge indices are assumed to run from 0 to edgeCount minus one.
    boolean[] visited = new boolean[g.edgeCount()];

    Edge end = e;
    // Marks every edge on the outer boundary walk starting at e; boundary edges have a triangle
    // only on one side and are never flipped.
    do {
      Edge ePrev = prevCircularEdge(e, delEdges);
      visited[e.index()] = true;
      e = ePrev;
    } while (end != e);
    EdgeList list = new EdgeList(g.getEdgeCursor());
    int count = 0;
    while(!list.isEmpty()) {
      Edge e1 = list.popEdge();
      // newEdges maps every edge to its reverse, so e2 is the other half of the same undirected
      // edge.
      Edge e2 = (Edge) delEdges.get(e1);
      {
        boolean isVisited1 = visited[e1.index()];
        boolean isVisited2 = visited[e2.index()];
        //Edge flips made in a former step can invalidate the editList:
        if (isVisited1 || isVisited2) {
          continue;
        }
        Edge ep2 = prevCircularEdge(e2, delEdges);
        Edge ep1 = prevCircularEdge(e1, delEdges);

        YPoint a = (YPoint) coords.get(ep2.source());
        YPoint b = (YPoint) coords.get(ep2.target());
        YPoint c = (YPoint) coords.get(ep1.source());
        YPoint d = (YPoint) coords.get(ep1.target());

        // Both left turns mean the quadrilateral around e1 and e2 is convex, the only case in
        // which replacing the diagonal keeps a valid triangulation.
        if (Geom.leftTurn(d, a, b) &&
            Geom.leftTurn(b, c, d)) {
            //Make an edge flip and add the edges which can be affected to the list
            int sideOfCircle = Geom.sideOfCircle(a,b,c,d);
            if (sideOfCircle > 0) //d lies within a circumcircle of a,b,c
            {
              Edge ep3 = prevCircularEdge(ep2, delEdges);
              Edge ep4 = prevCircularEdge(ep1, delEdges);
              // The four outer edges of the quadrilateral are pushed again because the flip may
              // make them non-Delaunay.
              list.push(ep2);
              list.push(ep3);
              list.push(ep1);
              list.push(ep4);
              // Reattaches both halves of the diagonal to the other two corners, placing them
              // after ep3 and ep4 in the out edge order so that the cyclic order around each node
              // stays correct.
              g.changeEdge(e1,ep3,ep1,GraphElementInsertion.AFTER,GraphElementInsertion.AFTER);
              g.changeEdge(e2,ep4,ep2,GraphElementInsertion.AFTER,GraphElementInsertion.AFTER);
              count++;
            }
        }
      }
    }
    return count;
  }

  /**
   * Internal version which triangulates nodes given by a node list. Nodes must be sorted
   * in increasing lexicographical order.
   */
  private static Edge triangulateSorted(Graph g, NodeList sortedNodeList, final IDataProvider nodeCoordPairs, IEdgeMap newEdges) {
    Graph graph = g;
    if (g.isEmpty()) {
      return null;
    }
    boolean createdNewEdgesMap = false;
    if (newEdges == null) {
      newEdges = graph.createEdgeMap();
      createdNewEdgesMap = true;
    }

    Node cur = null;
    YPoint current = null;
    NodeList sortedNodes = sortedNodeList;
    cur = sortedNodes.popNode();
    current = (YPoint) nodeCoordPairs.get(cur);
    // do loop until current is different from next or sorted nodes
    // are all identical in which case triangulation is not possible!
    while((!sortedNodes.isEmpty()) && current.equals(nodeCoordPairs.get(sortedNodes.first()))) {
      // remove duplicate point from list
      sortedNodes.pop();
    }

    if (!sortedNodes.isEmpty()) {
      // we have at least two different points, so we can triangulate them!

      Node virtualNode = sortedNodes.popNode();
      current = (YPoint) nodeCoordPairs.get(virtualNode);
      // Each segment is stored as two opposite edges linked to each other in newEdges; the
      // circular walks below depend on that pairing.
      Edge e = graph.createEdge(cur, virtualNode);
      Edge correspondingEdge = graph.createEdge(virtualNode, cur);

      newEdges.set(e, correspondingEdge);
      newEdges.set(correspondingEdge, e);
      cur = virtualNode;
    }
    for (INodeCursor nc = sortedNodes.nodes(); nc.ok(); nc.next()) {
      Edge  lastOutEdge = cur.lastOutEdge();
      Node next = nc.node();
      YPoint nextP = (YPoint) nodeCoordPairs.get(next);
      // A repeated point would create a zero length edge, so it is logged and skipped; this only
      // catches repeats of the directly preceding point, which sorting brings together.
      if (nextP.equals(current)) {
        LoggingUtil.log("PRECONDITION VIOLATED! Identical points given to Triangulator!");
        continue;
      }
      cur = next;
      Edge e = lastOutEdge;
      current = nextP; // copy coordinates of current one
      // move forward past all edges that have the point on their left side
      do {
        e = nextCircularEdge(e, newEdges);
      } while (isPointLeftOfEdge(nextP, e, nodeCoordPairs));

      // connect the point to the sources of the preceding edges as long
      // as the point lies left of them
      do {
        Edge prev = prevCircularEdge(e, newEdges);
        Edge ne = graph.createEdge(prev.source(), prev, next, null, GraphElementInsertion.AFTER,GraphElementInsertion.AFTER);
        Edge r = graph.createEdge(next, prev.source());
        newEdges.set(ne, r);
        newEdges.set(r, ne);
        e = prev;
      } while (isPointLeftOfEdge(nextP, e, nodeCoordPairs));


    }

    // A map created here is disposed before returning, so the caller gets no reverse edge
    // information from it.
    if (createdNewEdgesMap) {
      graph.disposeEdgeMap(newEdges);
    }

    if (g.edgeCount() == 0) {
      return null;
    }
    // return the last edge of the graph
    return g.lastEdge();
  }

  private static Edge nextCircularEdge(Edge e, IDataProvider data) {
    Edge ne = e.nextOutEdge();
    if (ne == null) {
      ne = e.source().firstOutEdge();
    }
    // Returns the reverse of the next out edge, wrapping from the last out edge of the source to
    // its first.
    return (Edge) data.get(ne);
  }

  // returns the out edge preceding the edge stored for e in data and
  // handles wrap around by using the last out edge of its source
  private static Edge prevCircularEdge(Edge e, IDataProvider data) {
    e = (Edge) data.get(e);
    Edge pe = e.prevOutEdge();
    if (pe == null) {
      pe = e.source().lastOutEdge();
    }
    return pe;
  }

  private static boolean isPointLeftOfEdge(YPoint p, Edge e, IDataProvider nodeCoordPairs) {
    // A positive orientation means p lies strictly left of the directed edge; collinear points
    // count as not left.
    return Geom.orientation(p, (YPoint) nodeCoordPairs.get(e.source()), (YPoint) nodeCoordPairs.get(e.target())) > 0;
  }

  private static final class PointComparator implements Comparator<Object> {

    private final IDataProvider points;

    public PointComparator(final IDataProvider points) {
      this.points = points;
    }

    public final int compare(Object o1, Object o2) {
      return ((YPoint) points.get(o1)).compareTo(points.get(o2));
    }
  }
}
