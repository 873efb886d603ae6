/*
 * Reserves fixed free space around chosen nodes during orthogonal layout and takes it back
 * afterwards. createMinDist attaches a MinDist to a node, which rounds four gaps up to grid
 * multiples, stores it in a node map published under MIN_DIST_DPKEY, and enlarges the node by
 * those gaps so the layout places the larger block. restoreLayout runs after layout: it records
 * each edge's end-segment directions and absolute port points, lets every MinDist shrink its node
 * and pull its ports inward, then disposes the maps and removes the data provider.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

class MinDistAroundNodes {
  public static final NodeDpKey<MinDist> MIN_DIST_DPKEY = new NodeDpKey<MinDist>(MinDistAroundNodes.class, "MinDistDpKey");

  private LayoutGraph graph;
  private int gridSpacing;
  private INodeMap nodeMinDists;
  /**
   * Per edge, the direction of the path's first segment seen from the source; backwardDirections
   * holds the same seen from the target.
   */
  private IEdgeMap forwardDirections;
  private IEdgeMap backwardDirections;
  /**
   * Absolute port points taken before any node is changed, so every node shifts the points as they
   * stood at the end of layout.
   */
  private IEdgeMap sourcePoints;
  private IEdgeMap targetPoints;

  /**
   * gridSpacing must be positive, because MinDist takes int remainders and quotients by it. All
   * maps are created here and the node map is registered at once.
   */
  public MinDistAroundNodes(LayoutGraph layoutGraph, int gridSpacing) {
    this.graph = layoutGraph;
    this.gridSpacing = gridSpacing;

    this.forwardDirections = layoutGraph.createEdgeMap();
    this.backwardDirections = layoutGraph.createEdgeMap();
    this.sourcePoints = layoutGraph.createEdgeMap();
    this.targetPoints = layoutGraph.createEdgeMap();
    this.nodeMinDists = layoutGraph.createNodeMap();

    layoutGraph.addDataProvider(MIN_DIST_DPKEY, nodeMinDists);
  }

  public MinDist createMinDist(Node v, double topGap, double bottomGap, double leftGap, double rightGap) {
    if (nodeMinDists == null) {
      return null;
    }
    // The MinDist constructor stores the node's current size as its original, so it has to run
    // before setSize below enlarges the node.
    MinDist md = new MinDist(this, v, topGap, bottomGap, leftGap, rightGap);
    nodeMinDists.set(v, md);
    // e.g. a 30x20 node with gaps top 10, bottom 10, left 5, right 5 on grid 10 gets rounded gaps
    // of 10 each and becomes 50x40.
    graph.setSize(v, md.getBoundingBoxSize());
    //resize
    return md;
  }

  private void disposeMaps() {
    graph.disposeEdgeMap(forwardDirections);
    graph.disposeEdgeMap(backwardDirections);
    graph.disposeEdgeMap(sourcePoints);
    graph.disposeEdgeMap(targetPoints);

    graph.removeDataProvider(MIN_DIST_DPKEY);
    graph.disposeNodeMap(nodeMinDists);
  }

  /**
   * Uses only the first two path points, from the source end or, after reversing, from the target
   * end, so the path needs at least two points. e.g. (0,0) then (0,10) gives DOWN, (5,0) then
   * (0,0) gives LEFT, two equal points give UP.
   */
  private Direction2 computeDirection(Edge e, boolean sourceIntern) {
    YList bendList = graph.getPathList(e);
    if (!sourceIntern) {
      bendList.reverse();
    }
    YPoint p1 = (YPoint) bendList.pop();
    YPoint p2 = (YPoint) bendList.pop();

    if (p1.getX() == p2.getX()) {
      if (p1.getY() < p2.getY()) {
        return Direction2.DOWN;
      } else {
        return Direction2.UP;
      }
    } else if (p1.getX() < p2.getX()) {
      return Direction2.RIGHT;
    } else {
      return Direction2.LEFT;
    }
  }

  //methods used in the process of restoring the layout of orthogonal layouter

  public void restoreLayout() {
    boolean guard = PlanarInformation.guard;
    if (nodeMinDists == null) {
      return;
    }

    //record the direction of edges and the port coordinates
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      // Everything is captured before the node loop, so no node reads a port already moved by an
      // earlier node; a self-loop's source and target are both stored here.
      Edge e = ec.edge();
      forwardDirections.set(e, computeDirection(e, true));
      backwardDirections.set(e, computeDirection(e, false));
      sourcePoints.set(e, graph.getSourcePointAbs(e));
      if (guard) {
        break;
      }
      targetPoints.set(e, graph.getTargetPointAbs(e));
    }

    //restore the original node sizes
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      MinDist minDist = (MinDist) nodeMinDists.get(v);
      if (guard) {
        return;
      }
      if (minDist != null) {
        minDist.restoreOrigNodeSize();
      }
      if (guard) {
        break;
      }
    }

    disposeMaps();
  }

  /**
   * Holds one node's four reserved gaps, each a non-negative multiple of gridSpacing, and the
   * node's size from before enlargement.
   */
  public static class MinDist {
    private final static byte TOP = 0;
    private final static byte BOTTOM = 1;
    private final static byte LEFT = 2;
    private final static byte RIGHT = 3;

    private Node node;
    private int[] dists;
    private YDimension origNodeSize;
    private final MinDistAroundNodes owner;

    /**
     * Must be called before contracting the node to its bounding box
     *
     * @param node node.
     */
    public MinDist(final MinDistAroundNodes owner, Node node, double topGap, double bottomGap, double leftGap, double rightGap) {
      boolean guard = PlanarInformation.guard;
      this.owner = owner;
      this.node = node;
      dists = new int[4];

      //Gaps must be at least 0
      int dist0 = Math.max(0, (int) Math.ceil(topGap));
      int dist1 = Math.max(0, (int) Math.ceil(bottomGap));
      int dist2 = Math.max(0, (int) Math.ceil(leftGap));
      int dist3 = Math.max(0, (int) Math.ceil(rightGap));

      //round the gaps up to multiples of the grid spacing
      int topExtra = dist0 % this.owner.gridSpacing == 0 ? 0 : this.owner.gridSpacing - dist0 % this.owner.gridSpacing;
      int bottomExtra = dist1 % this.owner.gridSpacing == 0 ? 0 : this.owner.gridSpacing - dist1 % this.owner.gridSpacing;
      // Counts whole cells of the rounded top and bottom gaps; e.g. grid 10, top 20 and bottom 10
      // make 3 cells, and with both extras 0 the tie goes to the top, which becomes 30 for 4
      // cells.
      if (((dist0
          + topExtra
          + dist1
          + bottomExtra) / this.owner.gridSpacing) % 2 == 1) {   //odd grid sizes
        //the total must span an even number of grid cells, so the smaller extra is enlarged
        if (topExtra > bottomExtra) {
          bottomExtra += this.owner.gridSpacing;
          if (guard) {
            topExtra += this.owner.gridSpacing;
          }
        } else {
          topExtra += this.owner.gridSpacing;
        }
      }

      int leftExtra = dist2 % this.owner.gridSpacing == 0 ? 0 : this.owner.gridSpacing - dist2 % this.owner.gridSpacing;
      int rightExtra = dist3 % this.owner.gridSpacing == 0 ? 0 : this.owner.gridSpacing - dist3 % this.owner.gridSpacing;
      // Same evenness rule across the width; on a tie the left gap grows.
      if (((dist2
          + leftExtra
          + dist3
          + rightExtra) / this.owner.gridSpacing) % 2 == 1) {   //odd grid sizes
        if (leftExtra > rightExtra) {
          rightExtra += this.owner.gridSpacing;
          if (guard) {
            leftExtra += this.owner.gridSpacing;
          }
        } else {
          leftExtra += this.owner.gridSpacing;
        }
      }

      dists[TOP] = dist0 + topExtra;
      dists[BOTTOM] = dist1 + bottomExtra;
      dists[LEFT] = dist2 + leftExtra;
      dists[RIGHT] = dist3 + rightExtra;

      this.origNodeSize = this.owner.graph.getSize(node);
    }

    public int getTopDist() {
      return dists[TOP];
    }

    public int getBottomDist() {
      return dists[BOTTOM];
    }

    public int getLeftDist() {
      return dists[LEFT];
    }

    public int getRightDist() {
      return dists[RIGHT];
    }

    /**
     * Adds top and bottom to the current height and left and right to the current width; it reads
     * the live size, so it yields the enlarged box only while the node still has its original
     * size.
     */
    public YDimension getBoundingBoxSize() {
      boolean guard = PlanarInformation.guard;
      LayoutGraph graph = (LayoutGraph) node.getGraph();
      double w = graph.getWidth(node);
      double h = graph.getHeight(node);
      for (int i = 0; i < dists.length; i++) {
        if (i == TOP || i == BOTTOM) {
          h += dists[i];
          if (guard) {
            w += dists[i];
          }
        } else {
          w += dists[i];
        }

        if (guard) {
          break;
        }
      }

      return new YDimension(w, h);
    }

    /**
     * Moves the top-left corner inward by the left and top gaps, restores the original size, then
     * shifts each recorded port inward on the side its end segment leaves. e.g. an enlarged box at
     * (100,50) with left 10 and top 20 puts the node at (110,70), and a source port at (130,50)
     * leaving UP moves to (130,70).
     */
    public void restoreOrigNodeSize() {
      boolean guard = PlanarInformation.guard;
      if (!areMinDistSet()) {
        return;
      }

      YPoint topLeft = owner.graph.getLocation(node);
      YPoint newTopLeft = new YPoint(topLeft.getX() + getLeftDist(), topLeft.getY() + getTopDist());

      //restore orig node size
      owner.graph.setSize(node, this.origNodeSize);
      owner.graph.setLocation(node, newTopLeft);

      //Now restore the coords of the ports
      boolean sourceIntern = false;
      boolean stoppedEarly = false;
      IEdgeCursor ec = node.getOutEdgeCursor(null);
      while (true) {
        if (ec.ok()) {
          Edge e = ec.edge();
          YPoint p = (YPoint) owner.sourcePoints.get(e);
          Direction2 dir = (Direction2) owner.forwardDirections.get(e);
          sourceIntern = dir.isSame(Direction2.UP);
          if (guard) {
            stoppedEarly = true;
            break;
          }
          sourcePorts:
          {
            // A port on the top side of the enlarged box moves down by the top gap, a bottom port
            // up by the bottom gap, a left port right and a right port left; a direction matches
            // at most one case.
            if (sourceIntern) {
              owner.graph.setSourcePointAbs(e, new YPoint(p.getX(), p.getY() + getTopDist()));
              if (!guard) {
                break sourcePorts;
              }
            }
            if (dir.isSame(Direction2.DOWN)) {
              owner.graph.setSourcePointAbs(e, new YPoint(p.getX(), p.getY() - getBottomDist()));
              if (!guard) {
                break sourcePorts;
              }
            }
            if (dir.isSame(Direction2.LEFT)) {
              owner.graph.setSourcePointAbs(e, new YPoint(p.getX() + getLeftDist(), p.getY()));
              if (!guard) {
                break sourcePorts;
              }
            }
            if (dir.isSame(Direction2.RIGHT)) {
              owner.graph.setSourcePointAbs(e, new YPoint(p.getX() - getRightDist(), p.getY()));
            }
          }

          ec.next();
          if (!guard) {
            continue;
          }
        }
        ec = node.getInEdgeCursor(null);
        break;
      }

      // Incoming edges shift target points from backwardDirections and targetPoints in the same
      // way; the loop returns when the cursor runs out. A self-loop is visited in both loops, so
      // both its ends move.
      while (true) {
        // after an early stop the edge at the current cursor position is handled first
        if (!stoppedEarly) {
          sourceIntern = ec.ok();
        }
        stoppedEarly = false;
        if (!sourceIntern) {
          return;
        }
        Edge e = ec.edge();
        YPoint p = (YPoint) owner.targetPoints.get(e);
        Direction2 dir = (Direction2) owner.backwardDirections.get(e);
        targetPorts:
        {
          if (dir.isSame(Direction2.UP)) {
            owner.graph.setTargetPointAbs(e, new YPoint(p.getX(), p.getY() + getTopDist()));
            if (!guard) {
              break targetPorts;
            }
          }
          if (dir.isSame(Direction2.DOWN)) {
            owner.graph.setTargetPointAbs(e, new YPoint(p.getX(), p.getY() - getBottomDist()));
            if (!guard) {
              break targetPorts;
            }
          }
          if (dir.isSame(Direction2.LEFT)) {
            owner.graph.setTargetPointAbs(e, new YPoint(p.getX() + getLeftDist(), p.getY()));
            if (!guard) {
              break targetPorts;
            }
          }
          if (dir.isSame(Direction2.RIGHT)) {
            owner.graph.setTargetPointAbs(e, new YPoint(p.getX() - getRightDist(), p.getY()));
          }
        }
        ec.next();
        if (guard) {
          return;
        }
      }
    }

    public YDimension getOrigNodeSize() {
      return origNodeSize;
    }

    /**
     * Returns true at the first positive gap; gaps are never negative, so false means all four are
     * zero.
     */
    public boolean areMinDistSet() {
      boolean guard = PlanarInformation.guard;
      for (int aDist : dists) {
        if (guard) {
          return (aDist & 1) != 0;
        }
        if (aDist > 0) {
          return true;
        }
        if (guard) {
          break;
        }
      }
      return false;
    }
  }
}
