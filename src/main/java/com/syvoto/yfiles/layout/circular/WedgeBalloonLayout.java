package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.tree.BalloonLayout;

import java.util.Comparator;

/**
 * A tree layouter using a polar coordinate system to place each node on a circle around its parent.
 */
class WedgeBalloonLayout extends BalloonLayout {
  private static final int INITIAL_DISTANCE = 10000;
  private static final int MAX_DISTANCE_DOUBLINGS = 32;

  INodeMap nodeMap;
  IEdgeMap edgeAngles;
  IEdgeMap edgeValues;

  boolean hasEdgeAngles = false;
  double wedgeLimit = 90.0d;
  private boolean sortingDisabled = false;

  public IEdgeMap getEdgeValues() {
    return edgeValues;
  }

  public void setEdgeValues(IEdgeMap edgeValues) {
    this.edgeValues = edgeValues;
  }

  public boolean getSortingDisabled() {
    return sortingDisabled;
  }

  public void setSortingDisabled(boolean sortingDisabled) {
    this.sortingDisabled = sortingDisabled;
  }

  @Override
  protected void sortChildNodes(Node parent) {
    if (sortingDisabled) {
      return;
    }
    if (isFromSketchModeEnabled()) {
      parent.sortOutEdges(new EdgeValueComparator(this));
    } else {
      super.sortChildNodes(parent);
    }
  }

  private static final class EdgeValueComparator implements Comparator<Object>
  {
    private final WedgeBalloonLayout layout;

    public EdgeValueComparator( WedgeBalloonLayout layout )
    {
      this.layout = layout;
    }

    @Override
    public final int compare(Object a, Object b) {
      double va = layout.edgeValues.getDouble(a);
      double vb = layout.edgeValues.getDouble(b);
      return va > vb ? -1 : va < vb ? 1 : 0;
    }
  }

  /**
   * sets the maximum allowed deviation from a node's persistent ideal center angle
   */
  void setWedgeLimit(double wedgeLimit) {
    this.wedgeLimit = wedgeLimit;
  }

  /**
   * gives the maximum allowed deviation from a node's persistent ideal center angle
   */
  double getWedgeLimit() {
    return wedgeLimit;
  }

  /**
   * provides maps used for arranging children
   */
  void initMaps(IEdgeMap edgeAngles, INodeMap nodeMap) {
    this.nodeMap = nodeMap;
    this.edgeAngles = edgeAngles;
    hasEdgeAngles = true;
  }

  private int findSufficientDistance(Node n, EdgeList children) {
    double prefWedge = getPreferredChildWedge(n);
    // The wedge is centered opposite the parent edge, so arranged wedges must end before (360 -
    // pref)/2 + pref; e.g. pref 180 gives an end limit of 270.
    double minWedge = (360.0d - prefWedge) / 2.0d + prefWedge;
    // The minimum edge length is scaled by 1000 so the search starts far out; with a minimum
    // length of 5 the start is 10000.
    int distance = Math.max(INITIAL_DISTANCE, getMinimumEdgeLength() * 1000);
    //use exponential search to find sufficient distance for child wedges
    int doublings=0;
    // Doubling stops after 32 rounds; an int distance that keeps doubling from 10000 overflows
    // before that limit is reached.
    while (doublings < MAX_DISTANCE_DOUBLINGS)
    {
      // Every child gets the same trial distance before the wedges are rearranged, since wedge
      // angles shrink as distance grows.
      for(INodeCursor nc = n.getSuccessorCursor();nc.ok();nc.next()) {
         getInfo(nc.node()).dist = distance;
      }
      // Returns the first distance at which the children fit inside the preferred wedge.
      if (arrangeChildWedges(n, children, prefWedge) < minWedge) {
        return distance;
      }
      if (distance > Integer.MAX_VALUE / 2) {
        break;
      }
      distance = distance * 2;
      doublings++;
    }
    return distance;
  }

  @Override
  protected void calculateChildArrangement(Node n) {
    //handle only nodes that should be rotated by this layout.
    // otherwise delegate to super class
    if (!isCustomArranged(n)) {
      super.calculateChildArrangement(n);
      return;
    }
    EdgeList children = new EdgeList(n.getOutEdgeCursor((Edge) null));
    double compactnessFactor = getCompactnessFactor();

    // The trial distances from the search overwrite each child's dist, so the originals are kept
    // to be restored afterwards.
    INodeMap originalDistances = Maps.createHashedNodeMap();
    //the original child distances
    for(INodeCursor nc = n.getSuccessorCursor();nc.ok();nc.next()) {
      Node child = nc.node();
      originalDistances.setDouble(child, getInfo(child).dist);
    }

    //calculate a minimal distance for the children
    int sufficientDistance = findSufficientDistance(n, children);

    //variables for optimality determination
    double bestMaxDeviation = Double.MAX_VALUE;
    double minDistance = getMinimumEdgeLength();


    //restore the original distances
    for(INodeCursor nc = n.getSuccessorCursor();nc.ok();nc.next()) {
      Node child = nc.node();
      getInfo(child).dist = originalDistances.getDouble(child);
    }

    //increase the allowed deviation and the child wedge until the child
    //edges are close enough to their given angles
    double minWedgeNeeded = wedgeLimit;
    double minSizeNeeded = getPreferredChildWedge(n);
    // Each round either compacts the children by moving them out or, after a reset, widens the
    // child wedge or the allowed deviation by 10 degrees; the loop ends when the deviation limit
    // passes 360.
    while (minWedgeNeeded <= 360.0d) {
      double maxAngle = (360.0d - minSizeNeeded) / 2.0d + minSizeNeeded;

      //the angle at which the arranged child wedges end
      double nextAngle = arrangeChildWedges(n, children, minSizeNeeded);
      if (nextAngle <= maxAngle) {
        //find the largest deviation of a child edge from its given angle
        double maxDeviation = 0.0d;
        // Restarts at the wedge start to measure where each child's center actually landed after
        // arrangement.
        nextAngle = (360.0d - minSizeNeeded) / 2.0d;
        for (IEdgeCursor ec = n.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
          Edge out = ec.edge();
          Node child = out.target();
          double a = edgeAngles.getDouble(out);
          BalloonLayout.NodeInfo ito = getInfo(child);
          double orientedDiff =
              nextAngle + ito.gapAngle + ito.lowerAngle - a;
          if (maxDeviation < Math.abs(orientedDiff)) {
            maxDeviation = Math.abs(orientedDiff);
          }
          nextAngle += ito.getAngleSum();
        }
        if (maxDeviation <= minWedgeNeeded) {
          //the deviation is small enough
          return;
        }
        // A deviation that no longer improves forces the else branch this round, ending compaction
        // and resetting distances.
        if (maxDeviation >= bestMaxDeviation) {
          minDistance = Double.MAX_VALUE;
        }
        bestMaxDeviation = maxDeviation;
      }
      //try to compact the drawing
      if (minDistance <= sufficientDistance)
      {
        //increase the distance to the center of child
        for(INodeCursor nc = n.getSuccessorCursor();nc.ok();nc.next()) {
          Node child = nc.node();
          // Children move outward by the compactness factor each round; with factor 0.5 a distance
          // of 100 becomes 150.
          double newDist = getInfo(child).dist * (1.0d + compactnessFactor);
          minDistance = Math.max(minDistance, newDist);
          getInfo(child).dist = newDist;
        }
      } else {
        minDistance = getMinimumEdgeLength();
        //reset the distances and widen the child wedge or the allowed deviation
        for(INodeCursor nc = n.getSuccessorCursor();nc.ok();nc.next()) {
          Node child = nc.node();
          getInfo(child).dist = originalDistances.getDouble(child);
        }
        // Widening the wedge is preferred while the children still overflow it; otherwise more
        // deviation is tolerated.
        if ((nextAngle > maxAngle) && (minSizeNeeded < 360.0d)) {
          minSizeNeeded += 10.0d;
        } else {
          minWedgeNeeded += 10;
        }
        bestMaxDeviation = Double.MAX_VALUE; //no minimum has been established yet
      }
    }
  }

  /**
   * Returns the angle where the last child wedge ends, measured from the same origin as the edge
   * angles; a result above the wedge end means the children do not fit.
   */
  private double arrangeChildWedges(Node n, EdgeList children, double prefWedge) {
    double minOrientedDiff = (360.0d - prefWedge) / 2.0d;
    double maxOrientedDiff = minOrientedDiff + prefWedge;
    double maxDeviation = minOrientedDiff;
    NodeInfo prevTo = null;
    ListCell prev = null;
    // Child angles are recomputed with the children's current distances before they are placed.
    calculateAngles(n, 1.0d);

    for (ListCell cl = children.firstCell(); cl != null; cl = cl.succ()) {
      Edge out = (Edge) cl.getInfo();
      Node child = out.target();
      NodeInfo to = getInfo(child);

      double a = edgeAngles.getDouble(out);
      // Positive means the child can sit at its given angle by inserting a gap after the previous
      // wedges.
      double orientedDiff = a - (maxDeviation + to.lowerAngle);

      if (orientedDiff >= 0.0d) {
        if (a + to.upperAngle >= maxOrientedDiff) {
          if (maxDeviation + to.getAngleSum() <= maxOrientedDiff) {
            orientedDiff = maxOrientedDiff - maxDeviation - to.getAngleSum();
          } else {
            // If the child would cross the wedge end, the gap is cut so its far side stays in
            // bounds; a negative result sends it to the shifting branch.
            orientedDiff = 2 * (maxOrientedDiff - (a + to.upperAngle));
          }
        }
      }
      to.gapAngle = 0.0d;

      if (orientedDiff >= 0.0d) {
        to.gapAngle = orientedDiff;
        prev = cl;
        prevTo = to;
      } //the child wedge fits behind the previous ones

      else  //the child wedge must be shifted back
      {
        // Only half the overlap is taken back, at most half the child's own angle, splitting the
        // conflict between this child and its predecessors.
        if ((-orientedDiff) > to.upperAngle + to.lowerAngle) {
          //needed decrement too large for any additional gap
          orientedDiff = (to.upperAngle + to.lowerAngle) / 2;
        } else {
          //half of the needed decrement
          orientedDiff = orientedDiff / -2;
        }
        maxDeviation = maxDeviation - orientedDiff;
        if ((maxDeviation <= maxOrientedDiff) && (maxDeviation + to.getAngleSum() > maxOrientedDiff)) {
          double unshifted = maxDeviation + orientedDiff;
          orientedDiff = unshifted + to.getAngleSum() - maxOrientedDiff;
          maxDeviation = unshifted - orientedDiff;
        }
        //take the decrement from the gaps of the previous wedges
        while (prev != null) {
          if (orientedDiff > prevTo.gapAngle) {
            orientedDiff -= prevTo.gapAngle;
            prevTo.gapAngle = 0.0d;
            prev = prev.pred();
            if (prev != null) {
              prevTo = getInfo(((Edge) prev.getInfo()).target());
            } else {
              prevTo = null;
              break;
            }
          } else {
            break;
          }
        }
        if (prev != null) //reduction could be allocated
        {
          prevTo.gapAngle = prevTo.gapAngle - orientedDiff;
        } else {
          maxDeviation = maxDeviation + orientedDiff;
        }
      }
      maxDeviation = maxDeviation + to.getAngleSum();
    }
    return maxDeviation;
  }

  /**
   * gets the prefWedge for the children of a node.
   */
  @Override
  protected double getPreferredChildWedge(Node n) {
    if (!isCustomArranged(n)) {
      return super.getPreferredChildWedge(n);
    }
    if (n.inDegree() == 0) //root
    {
      return getPreferredRootWedge();
    } else {
      return getPreferredChildWedge();
    }
  }

  /**
   * Only nodes whose first outgoing edge carries a given angle are arranged here; all others use
   * the inherited balloon behavior.
   */
  boolean isCustomArranged(Node n) {
    return hasEdgeAngles &&
        (n.outDegree() != 0) &&
        (edgeAngles.get(n.firstOutEdge()) != null);
  }

} // class WedgeBalloonLayout
