/*
 * Converts a planar embedding into a second planar graph and maps the drawing of that graph back
 * onto the original. In the copy, each node with out-degree up to degreeThreshold keeps one
 * representative node, and each higher-degree node becomes a ring of per-edge port nodes that
 * bounds a face. setPlanarInformation must come first. route() then builds planarGraph, the edge
 * and anchor maps and the face size data. applyLayout() expects planarGraph to carry coordinates
 * by then, and it reads the maps filled by route(), so the two calls must run in that order on the
 * same instance.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * An orthogonal edge router that works on a planar copy of the graph.
 *
 * Nodes whose out-degree exceeds the degree threshold are represented by a face of the planar copy,
 * all other nodes by a single node.
 */
class OrthogonalRouter implements IPlanarRouter {

  /**
   * Registered on the planar graph. Through FaceNodeDataProvider it yields int[]{width, height}
   * for faces that stand for high-degree nodes, and the stored YDimension for low-degree
   * representative nodes that have a non-zero size.
   */
  public static final NodeDpKey<Object> NODE_SIZE_KEY = new NodeDpKey<>(OrthogonalRouter.class, "NodeSizeDpKey");

  /**
   * Input graph, taken from the planar information passed to setPlanarInformation().
   */
  private LayoutGraph graph;

  /**
   * Input embedding; it supplies the outer face, the reverse of each edge and which edges were
   * inserted.
   */
  private SimplePlanarInformation planarInfo;

  /**
   * Planar copy created by route(); applyLayout() reads back its node centers and edge points.
   */
  private LayoutGraph planarGraph;

  /**
   * Embedding of planarGraph, returned by getPlanarInformation().
   */
  private PlanarInformation planarInformation;
  /**
   * Only MODE_CENTER and MODE_PATH cause node placement and edge rewriting in applyLayout().
   */
  private short mode;
  private int routingStyle;
  /**
   * Per original node, this holds its single planar node if its out-degree is at most
   * degreeThreshold. Otherwise it first holds an edge of the node's port ring and, after face
   * calculation, the face that ring bounds.
   */
  private INodeMap nodeAnchorMap;
  /**
   * Maps each original edge to the planar edge that runs between its source and target port nodes.
   */
  private IEdgeMap planarEdgeMap;
  /**
   * Maps each original edge to the planar node at its source end. That is the shared
   * representative for a low-degree node, or a dedicated port node for a high-degree one.
   */
  private IEdgeMap sourceNodeMap;
  /**
   * Maps each original edge to the planar node at its target end, taken from the source entry of
   * its reverse edge.
   */
  private IEdgeMap targetNodeMap;
  // Nodes with degree > degreeThreshold are represented by a face in the planar graph
  private int degreeThreshold = 4;
  /**
   * These index the first dimension of the edge ordering table in applyLayout() and the switch in
   * SideComparator.
   */
  private static final int SIDE_NORTH = 0;
  private static final int SIDE_EAST = 1;
  private static final int SIDE_SOUTH = 2;
  private static final int SIDE_WEST = 3;
  public static final short MODE_CENTER = 2;
  public static final short MODE_PATH = 3;

  /**
   * Holds sizes of low-degree representative nodes; it is created in route() and disposed at the
   * end of applyLayout().
   */
  private INodeMap nodeSizeMap;


  public OrthogonalRouter() {
  }

  /**
   * Must precede route(). The graph of pi is cast to LayoutGraph, so it has to be one.
   */
  @Override
  public void setPlanarInformation( PlanarInformation pi ) {
    graph = (LayoutGraph) pi.getGraph();
    planarInfo = pi; // saves the given planar solution
  }

  public void setMode( short mode ) {
    this.mode = mode;
  }

  @Override
  public void setRoutingStyle( int routingStyle ) {
    this.routingStyle = routingStyle;
  }

  @Override
  public PlanarInformation getPlanarInformation() {
    return planarInformation;
  }

  /**
   * Builds the copy in stages: representative nodes, then port nodes, port rings and one planar
   * edge per original edge. It then copies the inserted/original flags and reverse pairs, and
   * finally computes faces, the outer face and the size data.
   */
  @Override
  public void route() {
    // Taken before anything is built, so the outer face can be restored on the copy after
    // calcFaces().
    Edge outerFaceEdge = planarInfo.getOuterFace().edges().edge();
    // Create new graph
    planarGraph = new DefaultLayoutGraph();
    planarInformation = new PlanarInformation( planarGraph );
    nodeAnchorMap = Maps.createIndexNodeMap( new Object[graph.nodeCount()] );
    planarEdgeMap = Maps.createIndexEdgeMap( new Object[graph.edgeCount()] );
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // High-degree nodes get no node here; getPortNode() gives them one port node per out-edge
      // instead.
      if (n.outDegree() <= degreeThreshold) {
        Node np = planarGraph.createNode();
        nodeAnchorMap.set( n, np );
      }
    }
    sourceNodeMap = Maps.createIndexEdgeMap( new Object[graph.edgeCount()] );
    targetNodeMap = Maps.createIndexEdgeMap( new Object[graph.edgeCount()] );
    // Must run after the representative nodes exist, because getPortNode() reads nodeAnchorMap for
    // low-degree sources.
    mapReverseEdges( sourceNodeMap, targetNodeMap );
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Skipped because the cursor would have no first edge.
      if (n.outDegree() == 0)
        continue;
      IEdgeCursor ec = n.getOutEdgeCursor( null );
      // The walk starts after the first edge and ends on it, so each out-edge is visited once and
      // the last link joins the final port back to the first.
      Edge firstEdge = ec.edge();
      Node oldTarget = (Node) sourceNodeMap.get( firstEdge );
      for (ec.cyclicNext(); ec.ok(); ec.cyclicNext()) {
        Edge ne = ec.edge();
        Node m = (Node) sourceNodeMap.get( ne );
        Node m2 = (Node) targetNodeMap.get( ne );
        // Connect the port nodes of consecutive edges around node n;
        // might be null, if m and oldTarget are the same node
        Edge connectEdge = connectNodes( oldTarget, m );
        // For a high-degree node every call links two distinct ports, so the anchor ends up
        // holding the last ring edge created; route() later uses it to find the face that stands
        // for n.
        if (n.outDegree() > degreeThreshold) {
          nodeAnchorMap.set( n, connectEdge );
        }
        oldTarget = (Node) sourceNodeMap.get( ne );
        // When both ends are low-degree nodes, m and m2 are their representatives and the edge
        // links them directly; a high-degree end uses that edge's own port node.
        Edge pEdge = planarGraph.createEdge( m, m2 );
        planarEdgeMap.set( ne, pEdge );
        if (ne == firstEdge) { // went once around the node
          break;
        }
      }
    }
    // By now both e and its reverse have planar images, so the inserted flag and the reverse
    // pairing can be copied onto them.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (planarInfo.isInsertedEdge( e )) {
        planarInformation.markAsInsertedEdge( (Edge) planarEdgeMap.get( e ) );
      } else {
        planarInformation.markAsOriginalEdge( (Edge) planarEdgeMap.get( e ) );
      }
      Edge oppo = planarInfo.getReverse( e );
      planarInformation.setReverse( (Edge) planarEdgeMap.get( e ), (Edge) planarEdgeMap.get( oppo ) );
    }
    // realFaceMap marks which faces stand for high-degree nodes; nodeFaceMap stores their sizes.
    FaceDataMap realFaceMap = planarInformation.createFaceMap();
    planarGraph.addDataProvider( PlanarDpKeys.NODE_FACE_KEY, realFaceMap );
    FaceDataMap nodeFaceMap = planarInformation.createFaceMap();
    planarGraph.addDataProvider( NODE_SIZE_KEY, nodeFaceMap );
    nodeSizeMap = planarInformation.getGraph().createNodeMap();
    // The combined provider lets one key answer for faces and for nodes alike.
    planarGraph.addDataProvider( NODE_SIZE_KEY, new FaceNodeDataProvider( nodeFaceMap, nodeSizeMap ) );
    // Faces exist only after this call, which is why the outer face and the face data are set
    // afterwards.
    planarInformation.calcFaces();
    // Restore outer face
    Edge pOuterFaceEdge = (Edge) planarEdgeMap.get( outerFaceEdge );
    planarInformation.setOuterFace( planarInformation.faceOf( pOuterFaceEdge ) );
    // Every face starts unmarked; the loop below sets true only for the faces of high-degree
    // nodes.
    for (IFaceCursor fc = planarInformation.faces(); fc.ok(); fc.next()) {
      realFaceMap.setBool( fc.getFace(), false );
    }
    // Restore size information for faces and nodes
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.outDegree() > degreeThreshold) {
        Edge pe = (Edge) nodeAnchorMap.get( n );
        Face pf = planarInformation.faceOf( pe );
        nodeAnchorMap.set( n, pf );
        realFaceMap.setBool( pf, true );
        double nodeWidth = graph.getWidth( n );
        double nodeHeight = graph.getHeight( n );
        // The size is truncated to int; for example, 30.7 by 20.2 becomes {30, 20}.
        nodeFaceMap.set( pf, new int[]{(int) nodeWidth, (int) nodeHeight} );
      } else {
        YDimension size = graph.getSize( n );
        // Zero-size nodes get no entry in nodeSizeMap.
        if (size.width > 0.0 || size.height > 0.0) {
          Node pn = (Node) nodeAnchorMap.get( n );
          nodeSizeMap.set( pn, graph.getSize( n ) );
        }
      }
    }
    // mark insert/original edges
    for (IFaceCursor fc = planarInformation.faces(); fc.ok(); fc.next()) {
      Face f = (Face) fc.current();
      // Around a node face, each ring edge is marked original and its reverse inserted, so only
      // one direction of each ring edge counts as original.
      if (realFaceMap.getBool( f )) {
        for (IEdgeCursor fec = f.edges(); fec.ok(); fec.next()) {
          Edge e = fec.edge();
          planarInformation.markAsInsertedEdge( planarInformation.getReverse( e ) );
          planarInformation.markAsOriginalEdge( e );
        }
      }
    }
  }

  /**
   * Links two port nodes with a pair of mutually reverse planar edges and returns the one from m
   * to n. It returns null when both arguments are the same node, which holds for the ports of any
   * low-degree node. When m already has out-edges, the m-to-n edge is placed relative to the first
   * of them, and this placement sets the rotation order around m used by the later face
   * computation.
   */
  private Edge connectNodes( Node n, Node m ) {
    if (n.equals( m )) {
      return null;
    }
    Edge e = planarGraph.createEdge( n, m );
    IEdgeCursor ec = m.getOutEdgeCursor( null );
    Edge pe;
    if (!ec.ok()) {
      pe = planarGraph.createEdge( m, n );
    } else {
      ec.next();
      Edge firstEdge = ec.edge();
      pe = planarGraph.createEdge( m, firstEdge, n, null, GraphElementInsertion.BEFORE,
          GraphElementInsertion.fromOrdinal( 0 ) );
    }
    planarInformation.setReverse( e, pe );
    return pe;
  }

  /**
   * Fills source with the port node at each edge's source end, then derives target from the
   * reverse edge: the target end of e is the source end of getReverse(e). Both entries of each
   * pair are written, so a pair is covered whichever of its two edges the cursor reaches.
   */
  private void mapReverseEdges( IEdgeMap source, IEdgeMap target ) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      for (IEdgeCursor ec = n.getOutEdgeCursor( null ); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        source.set( e, getPortNode( e ) );
      }
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge f = planarInfo.getReverse( e );
      target.set( e, source.get( f ) );
      target.set( f, source.get( e ) );
    }
  }

  /**
   * Returns the shared representative for a low-degree source, but a new planar node on every call
   * for a high-degree source. It must therefore be called once per edge, which mapReverseEdges()
   * does.
   */
  private Node getPortNode( Edge e ) {
    Node n = e.source();
    if (n.outDegree() <= degreeThreshold) {
      return (Node) nodeAnchorMap.get( e.source() );
    } else {
      return planarGraph.createNode();
    }
  }

  /**
   * Reads the planar coordinates back. It collects each original node's representative positions,
   * centers the nodes in MODE_PATH or MODE_CENTER, recovers edges in the copy, writes edge
   * geometry according to the mode, and finally disposes the temporary maps.
   */
  @Override
  public void applyLayout() {
    // Every planar node is resized to 10 by 10 without moving its center.
    for (INodeCursor nc = planarGraph.getNodeCursor(); nc.ok(); nc.next()) {
      YPoint p = planarGraph.getCenter( nc.node() );
      planarGraph.setSize( nc.node(), 10, 10 );
      planarGraph.setCenter( nc.node(), p );
    }
    INodeMap xsToSet = graph.createNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      YList xValues = new YList();
      // Collect the planar positions that represent the node
      if (n.outDegree() > degreeThreshold) {
        Face f = (Face) nodeAnchorMap.get( n );
        // For a node face, the source of each boundary edge is one port node, so all of the node's
        // ports are collected.
        IEdgeCursor fc = f.edges();
        for (; fc.ok(); fc.next()) {
          Edge e = fc.edge();
          xValues.add( planarGraph.getCenter( e.source() ) );
        }
      } else {
        Node nAlias = (Node) nodeAnchorMap.get( n );
        xValues.add( planarGraph.getCenter( nAlias ) );
      }
      xsToSet.set( n, xValues );
    }
    // Place each node according to its collected positions
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Starting with inverted extremes lets the first point set all four bounds; coordinates are
      // truncated to int.
      int leftX = Integer.MAX_VALUE;
      int rightX = Integer.MIN_VALUE;
      int upY = Integer.MAX_VALUE;
      int downY = Integer.MIN_VALUE;
      // bounding box of all positions
      YList xValues = (YList) xsToSet.get( n );
      for (ICursor cur = xValues.cursor(); cur.ok(); cur.next()) {
        YPoint p = (YPoint) cur.current();
        if (p.getX() < leftX) {
          leftX = (int) p.getX();
        }
        if (p.getY() < upY) {
          upY = (int) p.getY();
        }
        if (p.getX() > rightX) {
          rightX = (int) p.getX();
        }
        if (p.getY() > downY) {
          downY = (int) p.getY();
        }
      }
      if (mode == MODE_PATH || mode == MODE_CENTER) {
        double width = graph.getWidth( n );
        double height = graph.getHeight( n );
        YDimension dim = graph.getSize( n );
        YList upXValues = new YList();
        YList downXValues = new YList();
        YList leftYValues = new YList();
        YList rightYValues = new YList();
        if (n.outDegree() > degreeThreshold) {
          Face f = (Face) nodeAnchorMap.get( n );
          for (IEdgeCursor fc = f.edges(); fc.ok(); fc.next()) {
            Edge e = fc.edge();
            Node m = e.source();
            YPoint p = planarGraph.getCenter( m );
            // Only ports on the box boundary count. A port whose y equals upY adds its x to
            // upXValues, and one whose x equals leftX adds its y to leftYValues; a corner port
            // adds to two lists.
            if (p.getX() >= leftX && p.getX() <= rightX) {
              if (p.getY() == upY) {
                upXValues.add( (int) (p.getX()) );
              }
              if (p.getY() == downY) {
                downXValues.add( (int) (p.getX()) );
              }
            }
            if (p.getY() >= upY && p.getY() <= downY) {
              if (p.getX() == leftX) {
                leftYValues.add( (int) (p.getY()) );
              }
              if (p.getX() == rightX) {
                rightYValues.add( (int) (p.getY()) );
              }
            }
          }
          // Calculate for each axis the median of the border coordinates
          int xLeftM = medianCoordinate( upXValues, downXValues, leftX, rightX, (int) dim.width );
          int yLeftM = medianCoordinate( leftYValues, rightYValues, upY, downY, (int) dim.height );
          // The center is the median boundary coordinate, clamped so the node's extent stays
          // inside the port box whenever it fits.
          graph.setCenter( n, xLeftM, yLeftM );
        } else {
          // For a low-degree node the box is a single point, so the center is that point.
          graph.setCenter( n, (leftX + rightX) / 2, (upY + downY) / 2 );
        }
      }
    }
    // repair all original edges
    planarInformation.doEdgeRecovery();
    // Holds the planar end of the edge at a high-degree node, for both ends in the loop below.
    YPoint pointsToHere;
    if (mode == MODE_CENTER) {
      // The node box is enlarged by one unit on each side, so a port lying exactly on the border
      // still counts as inside.
      Rectangle2D nodeBox = new Rectangle2D();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node n = e.source();
        YList pathList = planarGraph.getPointList( (Edge) planarEdgeMap.get( e ) );
        // Connecting to high degree node
        if (n.outDegree() > degreeThreshold) {
          // To where does the planar path point?
          pointsToHere = planarGraph.getCenter( (Node) sourceNodeMap.get( e ) );
          nodeBox.setFrame( graph.getX( n ) - 1, graph.getY( n ) - 1, graph.getWidth( n ) + 2, graph.getHeight( n ) + 2 );
          // The planar end lies outside of the node's box
          if (!nodeBox.contains( pointsToHere.x, pointsToHere.y )) {
            YPoint p = graph.getSourcePointAbs( e );
            // A bend is prepended only when the port differs from the current source point in both
            // x and y; if they share a coordinate, the segment between them is already
            // axis-parallel.
            if (p.getX() != pointsToHere.getX() && p.getY() != pointsToHere.getY()) {
              pathList.addFirst( pointsToHere );
            }
          } else {
            // A port inside the box becomes the edge's source point directly.
            graph.setSourcePointAbs( e, pointsToHere );
          }
        }
        Node m = e.target();
        // Connecting to high degree node
        if (m.outDegree() > degreeThreshold) {
          // To where does the planar path point?
          pointsToHere = planarGraph.getCenter( (Node) targetNodeMap.get( e ) );
          nodeBox.setFrame( graph.getX( m ) - 1, graph.getY( m ) - 1, graph.getWidth( m ) + 2, graph.getHeight( m ) + 2 );
          // The planar end lies outside of the node's box
          if (!nodeBox.contains( pointsToHere.x, pointsToHere.y )) {
            YPoint p = graph.getTargetPointAbs( e );
            // Follows the same rule as the source end, but appends the bend at the end of the
            // path.
            if (p.getX() != pointsToHere.getX() && p.getY() != pointsToHere.getY()) {
              pathList.addLast( pointsToHere );
            }
          } else {
            graph.setTargetPointAbs( e, pointsToHere );
          }
        }
        // Writes the planar point list, including any added bends, as the bends of the original
        // edge.
        graph.setPoints( e, pathList );
      }
    } else if (mode == MODE_PATH) {
      // linear edge positioning
      Rectangle2D nodebox = new Rectangle2D();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Inserted edges are skipped; each original edge's path also sets its reverse through
        // setEdgePath().
        YList pathList = planarGraph.getPathList( (Edge) planarEdgeMap.get( e ) );
        if (!planarInfo.isInsertedEdge( e )) {
          setEdgePath( e, pathList );
        }
      }
      // post processing
      // bring edges adjacent to node in order of their source points
      SideComparator sideComparator = new SideComparator( this );
      sideComparator.graph = graph;
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        final double left = graph.getX( n );
        final double upper = graph.getY( n );
        final double right = left + graph.getWidth( n );
        final double lower = upper + graph.getHeight( n );
        if (n.outDegree() > degreeThreshold) {
          // Four rows are indexed by SIDE_* and three intervals along the cross axis: 0 before the
          // node's extent, 1 within it and 2 after it.
          EdgeList[][] ordering = {
              new EdgeList[3], new EdgeList[3], new EdgeList[3],
              new EdgeList[3] };
          for (int i = 0; i < ordering.length; i++) {
            for (int j = 0; j < ordering[i].length; j++) {
              ordering[i][j] = new EdgeList();
            }
          }
          // put edges in 3x4 table according to sides and intervals
          for (IEdgeCursor ec = n.getOutEdgeCursor( null ); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // where is the edge leading to?
            YList ps = graph.getPathList( e );
            // Only the first two points decide the edge's direction.
            final YPoint start = (YPoint) ps.pop();
            final YPoint next = (YPoint) ps.pop();
            // First segment is vertical
            if (Math.abs( start.x - next.x ) < 0.1) {
              int interval = 0;
              if (start.x < left) {
                interval = 0;
              } else if (start.x > right) {
                interval = 2;
              } else {
                interval = 1;
              }
              // An upward first segment (start.y > next.y) goes to SIDE_NORTH; below, a leftward
              // horizontal one (start.x > next.x) goes to SIDE_EAST, matching the border points
              // assigned later.
              if (start.y > next.y) {
                ordering[SIDE_NORTH][interval].add( e );
              } else {
                ordering[SIDE_SOUTH][interval].add( e );
              }
            } else { // First segment is horizontal
              int interval = 0;
              if (start.y < upper) {
                interval = 0;
              } else if (start.y > lower) {
                interval = 2;
              } else {
                interval = 1;
              }
              if (start.x > next.x) {
                ordering[SIDE_EAST][interval].add( e );
              } else {
                ordering[SIDE_WEST][interval].add( e );
              }
            }
          }
          // Sort each list along its side
          for (int side = 0; side < ordering.length; side++) {
            for (int j = 0; j < ordering[side].length; j++) {
              sideComparator.side = side;
              ordering[side][j].sort( sideComparator );
            }
          }
          // Edges of the middle interval start on the border of the node
          for (int side = 0; side < ordering.length; side++) {
            // The start point moves onto the matching border, keeping the other coordinate: NORTH
            // to upper, SOUTH to lower, EAST to left, WEST to right.
            for (IEdgeCursor ec = ordering[side][1].edges(); ec.ok(); ec.next()) {
              Edge e = ec.edge();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              if (side == SIDE_NORTH) {
                ps.push( new YPoint( p.x, upper ) );
              } else if (side == SIDE_EAST) {
                ps.push( new YPoint( left, p.y ) );
              } else if (side == SIDE_SOUTH) {
                ps.push( new YPoint( p.x, lower ) );
              } else if (side == SIDE_WEST) {
                ps.push( new YPoint( right, p.y ) );
              }
              setEdgePath( e, ps );
            }
          }
          // Edges of the outer intervals are distributed along the adjacent side
          EdgeList elist = ordering[SIDE_NORTH][0];
          // Upward edges starting left of the node are moved to leave the left border. They are
          // stacked in the band above the topmost EAST middle edge (its last, since EAST is sorted
          // by decreasing y), or across the full height. Example: upper 0, lower 40, no EAST edges
          // and two edges give delta 20 and ubb 30 then 10.
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_EAST][1];
            double space = lower - upper;
            if (!target.isEmpty()) {
              space = graph.getSourcePointAbs( target.lastEdge() ).y - upper;
            }
            double delta = space / elist.size();
            // The first slot sits half a step inside the band's lower end, and each later slot is
            // one delta higher.
            double ubb = upper + space - 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = elist.popEdge();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( p.x, ubb ) );
              ps.push( new YPoint( left, ubb ) );
              setEdgePath( e, ps );
              // Appending keeps target in decreasing-y order, because each new edge sits higher
              // than the one before.
              target.addLast( e );
              ubb -= delta;
            }
          }
          // Upward edges right of the node move to the right border, into the band above the first
          // WEST middle edge, which is the topmost since WEST is sorted by increasing y.
          elist = ordering[SIDE_NORTH][2];
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_WEST][1];
            double space = lower - upper;
            if (!target.isEmpty()) {
              space = graph.getSourcePointAbs( target.firstEdge() ).y - upper;
            }
            double delta = space / elist.size();
            double ubb = upper + space - 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = (Edge) elist.popLast();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( p.x, ubb ) );
              ps.push( new YPoint( right, ubb ) );
              setEdgePath( e, ps );
              target.addFirst( e );
              ubb -= delta;
            }
          }
          // Leftward edges above the node move onto the upper border with a vertical stub, in the
          // band left of the first NORTH middle edge, which has the smallest x.
          elist = ordering[SIDE_EAST][0];
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_NORTH][1];
            double space = right - left;
            if (!target.isEmpty()) {
              space = graph.getSourcePointAbs( target.firstEdge() ).x - left;
            }
            double delta = space / elist.size();
            double ubb = left + space - 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = (Edge) elist.popLast();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( ubb, p.y ) );
              ps.push( new YPoint( ubb, upper ) );
              setEdgePath( e, ps );
              target.addFirst( e );
              ubb -= delta;
            }
          }
          // Leftward edges below the node move onto the lower border, in the band left of the last
          // SOUTH middle edge, which has the smallest x since SOUTH is sorted by decreasing x.
          elist = ordering[SIDE_EAST][2];
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_SOUTH][1];
            double space = right - left;
            if (!target.isEmpty()) {
              space = graph.getSourcePointAbs( target.lastEdge() ).x - left;
            }
            double delta = space / elist.size();
            double ubb = left + space - 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = (Edge) elist.pop();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( ubb, p.y ) );
              ps.push( new YPoint( ubb, lower ) );
              setEdgePath( e, ps );
              target.addLast( e );
              ubb -= delta;
            }
          }
          // Rightward edges above the node move onto the upper border, in the band right of the
          // last NORTH middle edge; slots run from the band's left end rightwards.
          elist = ordering[SIDE_WEST][0];
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_NORTH][1];
            double space = right - left;
            if (!target.isEmpty()) {
              space = right - graph.getSourcePointAbs( target.lastEdge() ).x;
            }
            double delta = space / elist.size();
            double ubb = right - space + 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = (Edge) elist.pop();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( ubb, p.y ) );
              ps.push( new YPoint( ubb, upper ) );
              setEdgePath( e, ps );
              target.addLast( e );
              ubb += delta;
            }
          }
          // Rightward edges below the node move onto the lower border, in the band right of the
          // first SOUTH middle edge, which has the largest x.
          elist = ordering[SIDE_WEST][2];
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_SOUTH][1];
            double space = right - left;
            if (!target.isEmpty()) {
              space = right - graph.getSourcePointAbs( target.firstEdge() ).x;
            }
            double delta = space / elist.size();
            double ubb = right - space + 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = (Edge) elist.popLast();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( ubb, p.y ) );
              ps.push( new YPoint( ubb, lower ) );
              setEdgePath( e, ps );
              target.addLast( e );
              ubb += delta;
            }
          }
          // Downward edges left of the node move to the left border, in the band below the first
          // EAST middle edge, which has the largest y.
          elist = ordering[SIDE_SOUTH][0];
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_EAST][1];
            double space = lower - upper;
            if (!target.isEmpty()) {
              space = lower - graph.getSourcePointAbs( target.firstEdge() ).y;
            }
            double delta = space / elist.size();
            double ubb = lower - space + 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = (Edge) elist.popLast();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( p.x, ubb ) );
              ps.push( new YPoint( left, ubb ) );
              setEdgePath( e, ps );
              target.addLast( e );
              ubb += delta;
            }
          }
          // Downward edges right of the node move to the right border, in the band below the last
          // WEST middle edge, which has the largest y.
          elist = ordering[SIDE_SOUTH][2];
          if (!elist.isEmpty()) {
            EdgeList target = ordering[SIDE_WEST][1];
            double space = lower - upper;
            if (!target.isEmpty()) {
              space = lower - graph.getSourcePointAbs( target.lastEdge() ).y;
            }
            double delta = space / elist.size();
            double ubb = lower - space + 0.5 * delta;
            while (!elist.isEmpty()) {
              final Edge e = (Edge) elist.pop();
              YList ps = graph.getPathList( e );
              YPoint p = (YPoint) ps.pop();
              ps.push( new YPoint( p.x, ubb ) );
              ps.push( new YPoint( right, ubb ) );
              setEdgePath( e, ps );
              target.addLast( e );
              ubb += delta;
            }
          }
        }
      }
    }
    // Both temporary maps are released, and nodeSizeMap is set to null so a second call skips its
    // disposal.
    graph.disposeNodeMap( xsToSet );
    if (nodeSizeMap != null) {
      planarInformation.getGraph().disposeNodeMap( nodeSizeMap );
      nodeSizeMap = null;
    }
  }

  /**
   * Sets p as the path of e and the reversed points as the path of e's reverse edge; p itself is
   * left reversed after the call.
   */
  void setEdgePath( Edge e, YList p ) {
    graph.setPath( e, p );
    Edge oppo = planarInfo.getReverse( e );
    p.reverse();
    graph.setPath( oppo, p );
  }

  /**
   * Pools both boundary lists and returns their median; when both are empty, it returns the
   * midpoint of leftX and rightX.
   */
  private int medianCoordinate( YList x1Values, YList x2Values, int leftX, int rightX ) {
    YList xValues = new YList();
    xValues.addAll( x1Values );
    xValues.addAll( x2Values );
    if (xValues.size() == 0) {
      return (rightX + leftX) / 2;
    }
    xValues.sort();
    return medianValue( xValues );
  }

  /**
   * Centers an extent of width on the median boundary coordinate while keeping it inside
   * leftX..rightX; if the width does not fit, the extent starts at leftX. Example: with leftX 0,
   * rightX 100 and width 40, a median of 10 becomes 20, 90 becomes 80, and 50 stays 50.
   */
  private int medianCoordinate( YList x1Values, YList x2Values, int leftX, int rightX, int width ) {
    if (width >= rightX - leftX) {
      return leftX + width / 2;
    }
    int xLeftM = medianCoordinate( x1Values, x2Values, leftX, rightX );
    if (xLeftM - width / 2 < leftX) {
      xLeftM = leftX + width / 2;
      return xLeftM;
    }
    if (xLeftM + width / 2 > rightX) {
      xLeftM = rightX - width / 2;
    }
    return xLeftM;
  }

  /**
   * Returns the element at index size/2 after sorting, which is the upper median for even sizes:
   * [3, 5, 9, 12] gives 9. The list must be non-empty and hold Integers.
   */
  private int medianValue( final YList list ) {
    list.sort( new IntegerComparator( this ) );
    ICursor cur = list.cursor();
    for (int i = 0; i < list.size() / 2; i++) {
      cur.next();
    }
    return ((Number) cur.current()).intValue();
  }

  /**
   * Orders Integer values by their int value; medianValue() relies on it.
   */
  static class IntegerComparator implements Comparator<Object> {
    private final OrthogonalRouter router;

    @Override
    public int compare( Object o, Object o1 ) {
      final Integer i1 = (Integer) o;
      final Integer i2 = (Integer) o1;
      return Comparators.compare( i1.intValue(), i2.intValue() );
    }

    IntegerComparator( OrthogonalRouter router ) {
      this.router = router;
    }
  }

  /**
   * Orders edges by absolute source point along the side held in the side field, which must be set
   * before each sort.
   */
  static class SideComparator implements Comparator<Object> {
    Graph graph;
    int side;
    private final OrthogonalRouter router;

    @Override
    public int compare( Object o, Object o1 ) {
      final Edge e = (Edge) o;
      final Edge e2 = (Edge) o1;
      YPoint p = router.graph.getSourcePointAbs( e );
      YPoint p2 = router.graph.getSourcePointAbs( e2 );
      switch (side) {
        case SIDE_NORTH:
          return Comparators.compare( p.x, p2.x );
        case SIDE_EAST:
          return Comparators.compare( p2.y, p.y );
        case SIDE_SOUTH:
          return Comparators.compare( p2.x, p.x );
        case SIDE_WEST:
          return Comparators.compare( p.y, p2.y );
        default:
          break;
      }
      return 0;
    }

    SideComparator( OrthogonalRouter router ) {
      this.router = router;
    }
  }

  /**
   * Answers one data key for two element types: faces are looked up in faceMap, nodes in nodeMap,
   * and anything else throws IllegalStateException.
   */
  static class FaceNodeDataProvider extends DataProviderAdapter {
    FaceDataMap faceMap;
    INodeMap nodeMap;

    FaceNodeDataProvider( FaceDataMap fm, INodeMap nm ) {
      faceMap = fm;
      nodeMap = nm;
    }

    @Override
    public Object get( Object dataHolder ) {
      if (dataHolder instanceof Face) {
        return faceMap.get( dataHolder );
      }
      if (dataHolder instanceof Node) {
        return nodeMap.get( dataHolder );
      }
      throw new IllegalStateException( "Illegal Type " + dataHolder );
    }
  }
}
