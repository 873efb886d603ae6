/*
 * Static geometry helpers that pick which side of a node an edge should attach to. Each method
 * reads node boxes from the LayoutGraph and compares something against one node's box: a point,
 * another node, the far ends of a list of edges, or bend points. Other methods filter or frame the
 * obstacles that lie on one side of that box. Sides are passed as bytes whose case labels read 1
 * north, 2 south, 4 east and 8 west. When no single side results, the methods return the
 * combination held in allDirections, the only shared state. getDominantDirection combines votes
 * from port candidates and node positions and uses isMostlyVertical to break ties.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

/**
 * Finds the possible directions to use at a given node if it is
 * the source or target at the given edge.
 */
class NodePortDirections {


  /**
   * Returns the side of node u that faces point p, or all directions if p lies within u.
   */
  public final static PortDirections directionTowardsPoint(final LayoutGraph lgraph, final Node u, final YPoint p) {
    INodeLayout lu = lgraph.getLayout(u);
    double x1 = lu.getX();
    double y1 = lu.getY();
    double x2 = x1+lu.getWidth();
    double y2 = y1+lu.getHeight();

    // The x tests run first, so a point both left of and above u gives WEST. Bounds are inclusive,
    // so a point on u's border or inside it reaches the last branch.
    if (p.x < x1) {
      return PortDirections.WEST;
    } else if (p.x > x2) {
      return PortDirections.EAST;
    } else if (p.y < y1) {
      return PortDirections.NORTH;
    } else if (p.y > y2) {
      return PortDirections.SOUTH;
    } else {
      return PortDirections.fromOrdinal(allDirections);
    }
  }

  /**
   * Computes on which side of point p node v lies, checking first along the axis
   * orthogonal to the side of node u that faces p.
   */
  public final static PortDirections directionBetweenNodeAndPoint(
    final LayoutGraph lgraph, final Node u, final YPoint p, final Node v) {

    // These bounds are v's box; u only decides which axis is tested first.
    INodeLayout lv = lgraph.getLayout(v);
    double x1 = lv.getX();
    double y1 = lv.getY();
    double x2 = x1+lv.getWidth();
    double y2 = y1+lv.getHeight();

    // A point inside u matches no case and ends at the final return. The north/south cases have no
    // break, so when v covers both p.x and p.y control runs into the east/west tests, which also
    // fail.
    switch(directionTowardsPoint(lgraph,u,p).value()) {
    case 1: // north
    case 2: // south
      // Holds when v lies wholly left of p: v spanning x 10..40 with p.x at 50 gives WEST.
      if (x1 < p.x && x2 < p.x) {
        return PortDirections.WEST;
      } else if (x1 > p.x && x2 > p.x) {
        return PortDirections.EAST;
      } else if (y2 < p.y) {
        return PortDirections.NORTH;
      } else if (y1 > p.y) {
        return PortDirections.SOUTH;
      }
    case 4: // east
    case 8: // west
      if (y1 < p.y && y2 < p.y) {
        return PortDirections.NORTH;
      } else if (y1 > p.y && y2 > p.y) {
        return PortDirections.SOUTH;
      } else if (x2 < p.x) {
        return PortDirections.WEST;
      } else if (x1 > p.x) {
        return PortDirections.EAST;
      }
    }
    return PortDirections.fromOrdinal(allDirections);
  }




  /**
   * Frames the strip between v and the bounding box of all obstacles on the given side, widened
   * along the other axis to cover both. For north, take v at (100,200) sized 50x30 and a box at
   * (80,50) sized 200x100. The box bottom is 150, x is min(100,80)=80, width is
   * max(150,280)-80=200 and height is 200-150=50, giving (80,150,200,50). That height is a plain
   * difference, so it is zero or negative when the box reaches v. A byte outside the four cases
   * leaves the rectangle as built.
   */
  public final static Rectangle2D getSideRegion(final LayoutGraph lgraph,
                                                final Node v, final NodeList obstacles, final byte side) {
    Rectangle2D boundingBox = LayoutGraphUtilities.getBoundingBox(lgraph, obstacles.nodes());
    Rectangle2D region = new Rectangle2D();
    double currentX, currentY, currentWidth, currentHeight;
    switch (side) {
    case 1: // north
      currentX = Math.min(lgraph.getX(v), boundingBox.getX());
      currentY = boundingBox.getY() + boundingBox.getHeight();
      currentWidth = Math.max(lgraph.getX(v) + lgraph.getWidth(v), boundingBox.getX() + boundingBox.getWidth()) - currentX;
      currentHeight = lgraph.getY(v) - currentY;
      region.setFrame(currentX, currentY, currentWidth, currentHeight);
      break;
    case 2: // south
      currentX = Math.min(lgraph.getX(v), boundingBox.getX());
      currentY = lgraph.getY(v) + lgraph.getHeight(v);
      currentWidth = Math.max(lgraph.getX(v) + lgraph.getWidth(v), boundingBox.getX() + boundingBox.getWidth()) - currentX;
      currentHeight = boundingBox.getY() - currentY;
      region.setFrame(currentX, currentY, currentWidth, currentHeight);
      break;
    case 4: // east
      currentX = lgraph.getX(v) + lgraph.getWidth(v);
      currentY = Math.min(boundingBox.getY(), lgraph.getY(v));
      currentWidth = boundingBox.getX() - currentX;
      currentHeight = Math.max(lgraph.getY(v) + lgraph.getHeight(v),
          boundingBox.getY() + boundingBox.getHeight()) - currentY;
      region.setFrame(currentX, currentY, currentWidth, currentHeight);
      break;
    case 8: // west
      currentX = boundingBox.getX() + boundingBox.getWidth();
      currentY = Math.min(boundingBox.getY(), lgraph.getY(v));
      currentWidth = lgraph.getX(v) - currentX;
      currentHeight = Math.max(lgraph.getY(v) + lgraph.getHeight(v),
          boundingBox.getY() + boundingBox.getHeight()) - currentY;
      region.setFrame(currentX, currentY, currentWidth, currentHeight);
      break;
    }
    return region;
  }

  /**
   * Keeps, in obstacle order, those lying wholly beyond the given side of v with a gap of at least
   * minRowDist, bound inclusive. For north with v's top at 200 and minRowDist 10, an obstacle with
   * its bottom at 190 is kept and one at 191 is not. Any other side byte gives an empty list.
   */
  public final static NodeList getNodesOnSide(final LayoutGraph lgraph, final Node v, final NodeList obstacles, final byte side, final double minRowDist) {
    INodeLayout lv = lgraph.getLayout(v);
    double x1 = lv.getX();
    double y1 = lv.getY();
    double x2 = x1+lv.getWidth();
    double y2 = y1+lv.getHeight();
    NodeList nodesOnSide = new NodeList();
    INodeCursor obsNodes = obstacles.nodes();

    while(obsNodes.ok()) {
      Node obsYNode = obsNodes.node();
      INodeLayout lobs = lgraph.getLayout(obsYNode);

      switch (side) {
      case 1: // north
        if (y1-minRowDist >= lobs.getY()+lobs.getHeight()) {
          nodesOnSide.add(obsYNode);
        }
        break;
      case 2: // south
        if (y2+minRowDist <= lobs.getY()) {
          nodesOnSide.add(obsYNode);
        }
        break;
      case 4: // east
        if (x2+minRowDist <= lobs.getX()) {
          nodesOnSide.add(obsYNode);
        }
        break;
      case 8: // west
        if (x1-minRowDist >= lobs.getX()+lobs.getWidth()) {
          nodesOnSide.add(obsYNode);
        }
        break;
      }
      obsNodes.next();
    }
    return nodesOnSide;
  }

  /**
   * Counts, per edge, whether the chosen end (the source when source is true, otherwise the
   * target) lies strictly above, below, left or right of v. A node off a corner counts for two
   * sides, and one overlapping v on both axes counts for none.
   */
  public final static PortDirections getEdgeSideDirection(final LayoutGraph lgraph, final Node v, final EdgeList outEdges, final boolean source) {

    INodeLayout lv = lgraph.getLayout(v);
    double x1 = lv.getX();
    double y1 = lv.getY();
    double x2 = x1+lv.getWidth();
    double y2 = y1+lv.getHeight();

    final double[] bucket = new double[4];

    IEdgeCursor ec = outEdges.edges();
    while(ec.ok()) {
      INodeLayout lu = lgraph.getLayout(source ? ec.edge().source() : ec.edge().target());
      if (lu.getY()+lu.getHeight() < y1) bucket[0]++;
      if (lu.getY() > y2) bucket[1]++;
      if (lu.getX()+lu.getWidth() < x1) bucket[2]++;
      if (lu.getX() > x2) bucket[3]++;
      ec.next();
    }

    // Strict greater-than in the order north, south, west, east gives ties to the earlier side. An
    // empty list or all-zero counts yield NORTH.
    double max = bucket[0];
    PortDirections maxDir = PortDirections.NORTH;
    if (bucket[1] > max) {
      max = bucket[1];
      maxDir = PortDirections.SOUTH;
    }
    if (bucket[2] > max) {
      max = bucket[2];
      maxDir = PortDirections.WEST;
    }
    if (bucket[3] > max) {
      max = bucket[3];
      maxDir = PortDirections.EAST;
    }
    return maxDir;
  }


  // returns the first non-fixed port candidate, or the first candidate if all are fixed
  private static PortCandidate getFirstPortCandidate(final Edge e, final boolean modelSource, final Graph graph) {
    // Without a provider or an entry for e the result is null. An empty collection also yields
    // null, since first stays unset.
    IDataProvider candidates = graph.getDataProvider(modelSource ? PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY : PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    if(candidates != null && candidates.get(e) != null) {
      PortCandidate nonFixed = null, first = null;
      // The entry is cast unchecked to an Iterable, and the scan stops at the first non-fixed
      // candidate.
      for (final PortCandidate portCandidate : (Iterable<PortCandidate>) candidates.get(e)) {
        if( first == null ) first = portCandidate;
        if( !portCandidate.isFixed() ) {
          nonFixed = portCandidate;
          break;
        }
      }
      return nonFixed != null ? nonFixed : first;
    } else {
      return null;
    }
  }

  /**
   * Candidates allowing all four sides are skipped as votes by getDominantDirection.
   */
  private static boolean isInAllDirections(final PortCandidate portCandidate) {
    return portCandidate.isInDirection(PortDirections.EAST) &&
        portCandidate.isInDirection(PortDirections.WEST) &&
        portCandidate.isInDirection(PortDirections.NORTH) &&
        portCandidate.isInDirection(PortDirections.SOUTH);
  }

  /**
   * Buckets 0 to 3 are north, south, west and east, and each vote is one unit. A candidate
   * allowing two sides votes for both. Example: two edges without candidates whose sources sit
   * above v inside its x range, centered at (100,0) and (200,0). They give north 2; vertical
   * spread 0 adds 0.5 to north and south, so NORTH wins at 2.5.
   */
  public final static PortDirections getDominantDirection(final LayoutGraph lgraph, final Node v, final EdgeList outEdges) {

    INodeLayout lv = lgraph.getLayout(v);
    double x1 = lv.getX();
    double y1 = lv.getY();
    double x2 = x1+lv.getWidth();
    double y2 = y1+lv.getHeight();

    final double[] bucket = new double[4];

    // Only the first edge's target-side candidate is consulted, and its directions vote for the
    // same-named buckets.
    PortCandidate fpc = getFirstPortCandidate(outEdges.firstEdge(), false, lgraph);
    if( fpc != null && !isInAllDirections(fpc) ) {
      if(fpc.isInDirection(PortDirections.NORTH)) bucket[0]++;
      if(fpc.isInDirection(PortDirections.SOUTH)) bucket[1]++;
      if(fpc.isInDirection(PortDirections.WEST)) bucket[2]++;
      if(fpc.isInDirection(PortDirections.EAST)) bucket[3]++;
    }

    IEdgeCursor ec = outEdges.edges();
    while(ec.ok()) {
      Edge e = ec.edge();
      fpc = getFirstPortCandidate(e, true, lgraph);
      // Source-side candidates vote for the opposite side: south adds to north and east adds to
      // west.
      if( fpc != null && !isInAllDirections(fpc) ) {
        if(fpc.isInDirection(PortDirections.SOUTH)) bucket[0]++;
        if(fpc.isInDirection(PortDirections.NORTH)) bucket[1]++;
        if(fpc.isInDirection(PortDirections.EAST)) bucket[2]++;
        if(fpc.isInDirection(PortDirections.WEST)) bucket[3]++;
      }

      // Each source also votes by position, as in getEdgeSideDirection.
      INodeLayout lu = lgraph.getLayout(e.source());
      if (lu.getY()+lu.getHeight() < y1) bucket[0]++;
      if (lu.getY() > y2) bucket[1]++;
      if (lu.getX()+lu.getWidth() < x1) bucket[2]++;
      if (lu.getX() > x2) bucket[3]++;

      ec.next();
    }
    // Votes are whole numbers, so this half unit only decides between equal counts. A mostly
    // vertical spread favors west and east; otherwise north and south are favored.
    if( isMostlyVertical( lgraph, outEdges ) ) {
      bucket[2] += 0.5;
      bucket[3] += 0.5;
    } else {
      bucket[0] += 0.5;
      bucket[1] += 0.5;
    }

    double max = bucket[0];
    PortDirections maxDir = PortDirections.NORTH;
    if (bucket[1] > max) {
      max = bucket[1];
      maxDir = PortDirections.SOUTH;
    }
    if (bucket[2] > max) {
      max = bucket[2];
      maxDir = PortDirections.WEST;
    }
    if (bucket[3] > max) {
      max = bucket[3];
      maxDir = PortDirections.EAST;
    }
    return maxDir;
  }

  // computes variance of centers horizontal/vertical and determines larger one
  static final boolean isMostlyVertical(final LayoutGraph lgraph, final EdgeList outEdges) {
    // Works on source centers. The squared-deviation sums are not divided by the count, which does
    // not change which is larger. Centers (0,0) and (0,100) give hvar 0 and vvar 5000, so the
    // result is true; equal spreads give false.
    double xMean = 0;
    double yMean = 0;
    for(final IEdgeCursor ec = outEdges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      xMean += lgraph.getCenterX(e.source());
      yMean += lgraph.getCenterY(e.source());
    }
    // With an empty list the means become NaN, but the second loop adds nothing, so both sums stay
    // 0 and the result is false.
    xMean /= outEdges.size();
    yMean /= outEdges.size();
    double hvar = 0;
    double vvar = 0;
    for(final IEdgeCursor ec = outEdges.edges(); ec.ok(); ec.next()) {
      hvar += (xMean-lgraph.getCenterX(ec.edge().source())) * (xMean-lgraph.getCenterX(ec.edge().source()));
      vvar += (yMean-lgraph.getCenterY(ec.edge().source())) * (yMean-lgraph.getCenterY(ec.edge().source()));
    }
    if( vvar > hvar ) return true; else return false;
  }

  /**
   * Maps a side to the direction pointing back from it: north gives SOUTH and east gives WEST. Any
   * other byte gives all directions.
   */
  public final static PortDirections directionOfSide(final byte side) {
    switch (side) {
    case 1: // north
      return PortDirections.SOUTH;

    case 2: // south
      return PortDirections.NORTH;

    case 4: // east
      return PortDirections.WEST;

    case 8: // west
      return PortDirections.EAST;
    }
    return PortDirections.fromOrdinal(allDirections);
  }

  /**
   * Exact double comparison with no tolerance.
   */
  public static final boolean isSameX(final YPoint p, final YPoint q) {
    return p.x == q.x;
  }

  public static final boolean isSameY(final YPoint p, final YPoint q) {
    return p.y == q.y;
  }

  /**
   * Needs at least two bends. If the first two share x, the first segment is vertical and the
   * first bend's y against v's center picks NORTH or SOUTH. Otherwise x picks WEST or EAST. A bend
   * exactly at the center gives SOUTH or EAST. Example: bends (10,5) and (10,80) with v centered
   * at y 40 give NORTH.
   */
  public final static PortDirections getBendDirection(final LayoutGraph lgraph, final Node v, final YList bends) {
    YPoint firstBend = (YPoint)bends.elementAt(0);
    YPoint secondBend = (YPoint)bends.elementAt(1);
    if (isSameX(firstBend, secondBend)) {
      if (firstBend.y < lgraph.getCenterY(v))  {
        return PortDirections.NORTH;
      } else {
        return PortDirections.SOUTH;
      }
    } else {
      if (firstBend.x < lgraph.getCenterX(v)) {
        return PortDirections.WEST;
      } else {
        return PortDirections.EAST;
      }
    }
  }

  /**
   * Bitwise OR of the four single-direction values, passed to fromOrdinal wherever a method means
   * any side. As a static final it is set at class initialization, before any method reads it.
   */
  private static final byte allDirections = (byte)(
      PortDirections.NORTH.value() |
      PortDirections.WEST.value() |
      PortDirections.EAST.value() |
      PortDirections.SOUTH.value());
}
