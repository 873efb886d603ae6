package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.geom.Point2D;

import java.util.HashMap;
import java.util.Map;

/**
 * Computes polyline paths for self-loops according to specific styles.
 * This LayoutStage assigns explicit bend coordinates for the routes of all self-loops in the input graph. The user may
 * choose between several styles that modify the placement of the polylines relative to their adjacent nodes.
 * <p>
 * If a data provider is registered under {@link com.syvoto.yfiles.layout.SelfLoopLayouter#KEEP_SELF_LOOP_LAYOUT_DPKEY}
 * with a return value of <code>true</code> for an edge, these self-loops are not laid out; their bends are moved
 * along with their node instead.
 * </p>
 */
public class SelfLoopLayouter extends AbstractLayoutStage {

  /**
   * Used as a stack. Self-loops hidden before a core call are popped and unhidden after it, so the
   * graph is restored in reverse hiding order.
   */
  private EdgeList hiddenSelfLoops;
  
  /**
   * The key to register a boolean-valued data provider for the graph that is laid out.
   * Self-loops associated with edges that are mapped to <code>true</code> will <i>not</i>
   * be laid out, self-loops associated with edges that are mapped to <code>false</code> will
   * be laid out when executing this layout stage.
   */
  public static final Object KEEP_SELF_LOOP_LAYOUT_DPKEY = "y.layout.SelfLoopLayouter.KEEP_SELF_LOOP_LAYOUT_DPKEY";

  private static final double defaultLineDistance = 5.0;
  private static final double defaultLoopExtent = 15.0;
    
  private byte layoutStyle = (byte) SelfloopStyle.ORTHOGONAL.value();
  private boolean smartSelfloopPlacement = true;
  private double lineDistance = defaultLineDistance;
  private int cornerApproximationPointsCount = 2;
  private Map originalNodeCenters;
  
  /**
   * These values are used as indexes into the four counters of leastUsedCorner and pick the
   * quadrant in arcAroundCorner, so they must stay distinct within 0 to 3.
   */
  private int topRightCorner = 0, topLeftCorner = 1, bottomLeftCorner = 2, bottomRightCorner = 3;
    
  private boolean keepingAllSelfloopLayoutsEnabled;

  /**
   * Creates a new SelfLoopLayouter instance without a core layouter.
   */
  public SelfLoopLayouter() {
    hiddenSelfLoops = new EdgeList();
  }
  
  /**
   * Instantiates a new SelfLoopLayouter with the specified layout algorithm
   * as core layouter.
   */
  public SelfLoopLayouter(final ILayouter layouter) {
      this();
      setCoreLayouter(layouter);
  }
  
  /**
   * Gets the current number of intermediate points which are used to approximate a rounded corner.
   * Specifies the number of points which should be inserted by the layout algorithm for every corner.
   * This property is only used when the layout style is selected to ROUNDED. 
   */
  public int getCornerApproximationPointsCount() {
    return cornerApproximationPointsCount;
  }

  /**
   * Sets the current number of intermediate points which are used to approximate a rounded corner.
   * Specifies the number of points which should be inserted by the layout algorithm for every corner.
   * This property is only used when the layout style is selected to ROUNDED. 
   * By default, this number is set to 2.
   */
  public void setCornerApproximationPointsCount(final int count) {
    // Values below 2 produce sharp corners even in ROUNDED style.
    this.cornerApproximationPointsCount = count;
  }

  /**
   * Gets the current upper bound for the distance between parallel self-loops.
   */
  public double getLineDistance() {
    return lineDistance;
  }

  /**
   * Sets the upper bound for the distance between parallel self-loops.
   * The default value is 5.
   */
  public void setLineDistance(final double distance) {
    // In ROUNDED style this value is also the outward step between nested loops, not only an upper
    // bound.
    this.lineDistance = distance;
  }

  /**
   * Gets whether smart self-loop placement is enabled.
   * If enabled, self-loops are placed at the corner of the node with the fewest attached edges,
   * otherwise they are placed at the top-left corner.
   */
  public boolean isSmartSelfloopPlacementEnabled() {
    return smartSelfloopPlacement;
  }

  /**
   * Sets whether to use smart self-loop placement.
   * If enabled, self-loops are placed at the corner of the node with the fewest attached edges,
   * otherwise they are placed at the top-left corner.
   */
  public void setSmartSelfloopPlacementEnabled(final boolean enabled) {
    this.smartSelfloopPlacement = enabled;
  }

  /**
   * Gets the style for the polylines used for self-loops.
   * @see #setLayoutStyle(SelfloopStyle)
   */
  public SelfloopStyle getLayoutStyle() {
    return SelfloopStyle.fromOrdinal(layoutStyle);
  }

  /**
   * Sets the style for the polylines used for self-loops.
   * The default is {@link SelfloopStyle#ORTHOGONAL}.
   * @see #getLayoutStyle()
   */
  public void setLayoutStyle(final SelfloopStyle style) {
    this.layoutStyle = (byte) style.value();
  }


  /**
   * Runs the core layouter with all self-loops hidden and routes the self-loops afterwards.
   * If self-loop layouts are to be kept, the node centers are recorded first.
   */ 
  public void doLayout(LayoutGraph graph) {
    // Centers must be taken before the core layouter moves nodes. A non-null map also switches on
    // the data provider lookup in shouldLayoutSelfLoop.
    if (graph.getDataProvider(KEEP_SELF_LOOP_LAYOUT_DPKEY) != null || keepingAllSelfloopLayoutsEnabled) {
      originalNodeCenters = new HashMap();
      
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        originalNodeCenters.put(nc.node(), graph.getCenter(nc.node()));
      }
    }
    
    // Without a core layouter no nodes move, and only the self-loop routing runs.
    if (getCoreLayouter() != null) {
      hideSelfLoops(graph);
      doLayoutCore(graph);
      unhideSelfLoops(graph);
    }
    
    layoutSelfLoops(graph);
    // Cleared so a later run without the data provider does not consult it or shift bends with
    // stale centers.
    originalNodeCenters = null;
  }

  private final YRectangle boundingRectangle(final YList list) {
    YPoint first = (YPoint)list.first();
    double minx = first.getX();
    double maxx = first.getX();
    double miny = first.getY();
    double maxy = first.getY();
    for (ICursor c = list.cursor(); c.ok(); c.next()) {
      YPoint p = (YPoint)c.current();
      minx = Math.min(minx, p.getX());
      maxx = Math.max(maxx, p.getX());
      miny = Math.min(miny, p.getY());
      maxy = Math.max(maxy, p.getY());
    }
    return new YRectangle(minx, miny, maxx-minx, maxy-miny);
  }

    /*
     * Asks the core layouter with all self-loops hidden.
     */
    public boolean canLayout(LayoutGraph graph) {

        // With no core layouter this stage only routes self-loops, which it can always do.
        if (getCoreLayouter() == null) {
            return true;
        }

        // The core layouter is asked about the same graph it receives in doLayout, with no
        // self-loops.
        hideSelfLoops(graph);
        boolean can = canLayoutCore(graph);
        unhideSelfLoops(graph);
        return can;
    }

  /**
   * Emits approxPts points on a quarter circle at angles i * dAlpha, i from i0 to i0 + approxPts -
   * 1, in screen coordinates with y growing downwards. With approxPts = 2 and topRightCorner, i0 =
   * 3 and dAlpha = PI/2, giving origin + (0, -r) then origin + (r, 0). approxPts must be at least
   * 2, or dAlpha divides by zero or turns negative.
   */
  private final YList arcAroundCorner(final int side, final YPoint origin, final double radius, final boolean randomHesitate, final int approxPts) {
      final YList ypl = new YList();
      int i0 = 0, i1 = 0;
      if (side == topRightCorner) {
          i0 = 3 * (approxPts - 1);
      } else if (side == topLeftCorner) {
          i0 = 2 * (approxPts - 1);
      } else if (side == bottomLeftCorner) {
          i0 = (approxPts - 1);
      }
      i1 = i0 + approxPts;
      final double dAlpha = Math.PI / (2 * (approxPts - 1));
      // The flag only picks the traversal direction. True walks by increasing angle, false by
      // decreasing angle, so the arc follows the edge from source to target.
      if (randomHesitate) {
          for (int i = i0; i < i1; i++) {
              final double dx = radius * Math.cos(i * dAlpha) +
                      origin.getX();
              final double dy = radius * Math.sin(i * dAlpha) +
                      origin.getY();
              ypl.add(new YPoint(dx, dy));
          }
      } else {
          for (int i = i1 - 1; i >= i0; i--) {
              final double dx = radius * Math.cos(i * dAlpha) +
                      origin.getX();
              final double dy = radius * Math.sin(i * dAlpha) +
                      origin.getY();
              ypl.add( new YPoint(dx, dy));
          }
      }
      return ypl;
  }
  
  private final YList arcAroundCornerDefault(final int side, final YPoint origin, final double radius, final boolean randomHesitate) {
      // Uses one point per defaultLineDistance of quarter-arc length, at least 3. For radius 20
      // that is ceil(31.4 / 5) = 7 points.
      final int segments = Math.max(3, (int) Math.ceil(Math.PI * radius * 0.5 / defaultLineDistance));
      return arcAroundCorner(side, origin, radius, randomHesitate, segments);
  }

  private final YList arcsAroundCorners(final int[] sides, final YRectangle rect, final double radius, final boolean randomHesitate) {
    final YList ypl = new YList();
    for (int i = 0; i < sides.length; i++) {
        if (sides[i] == topRightCorner) {
            // Arc centres are inset by radius from the rectangle corner, so each arc meets both
            // sides of the rectangle.
            final YPoint origin = new YPoint(rect.getX() + rect.getWidth() - radius, rect.getY() + radius);
            ypl.splice(arcAroundCornerDefault(topRightCorner, origin, radius, randomHesitate));
        }
        if (sides[i] == topLeftCorner) {
            final YPoint origin = new YPoint(rect.getX() + radius, rect.getY() + radius);
            ypl.splice(arcAroundCornerDefault(topLeftCorner, origin, radius, randomHesitate));
        }
        if (sides[i] == bottomLeftCorner) {
            final YPoint origin = new YPoint(rect.getX() + radius, rect.getY() + rect.getHeight() - radius);
            ypl.splice(arcAroundCornerDefault(bottomLeftCorner, origin, radius, randomHesitate));
        }
        if (sides[i] == bottomRightCorner) {
          final YPoint origin = new YPoint(rect.getX() + rect.getWidth() - radius, rect.getY() + rect.getHeight() - radius);
          ypl.splice(arcAroundCornerDefault(bottomRightCorner, origin, radius, randomHesitate));
        }
    }
    return ypl;
  }
  
  /**
   * Finally layouts the self-loops on a rectangular node.
   * @param graph the current graph
   */
  protected void layoutSelfLoops(final LayoutGraph graph) {
    boolean nodesMoved = false;
    INodeCursor nc = null;
    
    // move the bends of kept self-loops along with their moved nodes
    if (originalNodeCenters != null || keepingAllSelfloopLayoutsEnabled) {
      for (nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final YPoint osp2 = graph.getCenter(nc.node());
        final YPoint sp2 = (YPoint) originalNodeCenters.get(nc.node());
    
        // True here means the center did not change. Bends are shifted only when the node moved
        // and a center was recorded for it.
        nodesMoved = osp2.equals(sp2);
        if (!nodesMoved && sp2 != null) {
          // Offset is new center minus recorded center, added to every bend so a kept loop keeps
          // its shape relative to its node.
          final double dx = osp2.x - sp2.x;
          final double dy = osp2.y - sp2.y;
          // A self-loop is both an in-edge and an out-edge of its node, so scanning only in-edges
          // shifts each kept loop exactly once.
          for (IEdgeCursor ec = nc.node().getInEdgeCursor(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            if (e.isSelfLoop() && !shouldLayoutSelfLoop(graph, ec.edge())) {
              final YList bends = graph.getPointList(ec.edge());
              if (bends.size() > 0) {
                for (ListCell lc = bends.firstCell(); lc != null; lc = lc.succ()) {
                  final YPoint p = ((YPoint)lc.getInfo());
                  lc.setInfo(new YPoint(p.x + dx, p.y + dy));
                }
                graph.setPoints(ec.edge(), bends);
              }
            }
          }
        }
      }
    }
  
    nc = graph.getNodeCursor();
    while(nc.ok()) {
          final Node node = nc.node();
          boolean containsSelfLoops = false;
          // get all edges to be laid out
          final EdgeList selfies = new EdgeList();
          // Only out-edges are scanned so every self-loop is collected once.
          for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            if (e.isSelfLoop() && shouldLayoutSelfLoop(graph, e)) {
              selfies.add(e);
            }
          }
          containsSelfLoops = !selfies.isEmpty();
          if (containsSelfLoops) {
            final int selfieCount = selfies.size();
            final Edge[] sl = selfies.toEdgeArray();
        
            final INodeLayout nl = graph.getLayout(node);
            final double nx = nl.getX(), ny = nl.getY(),
                                     nx2 = nl.getX()+nl.getWidth(),
                                        ny2 = nl.getY()+nl.getHeight();
            final double w2 = nl.getWidth() * 0.5;
            final double h2 = nl.getHeight() * 0.5;
        
            // Spacing between parallel loops is capped by lineDistance and shrinks on small nodes.
            // For width 60 and 3 loops, w2 = 30 and 30 / 4 = 7.5, so dx = 5.
            double dx = Math.min(w2/(selfieCount + 1), lineDistance);
            double dy = Math.min(h2/(selfieCount + 1), lineDistance);
            double d = Math.min(dy, dx);
        
            // Offset of the first loop from the node corner, chosen so the group of loops is
            // centred on half the side. With w2 = 30, 3 loops and d = 5, (30 - 10) / 2 = 10, so
            // the loops start at offsets 10, 15 and 20.
            double xright = (w2 - (selfieCount-1) * d)/2;
            double yright = (h2 - (selfieCount-1) * d)/2;
        
            if (layoutStyle == (byte) SelfloopStyle.ROUNDED.value()) {
              // ROUNDED spaces each side by its own dx and dy, while the orthogonal style uses the
              // common d for both sides.
              xright = (w2 - (selfieCount-1) * dx)/2;
              yright = (h2 - (selfieCount-1) * dy)/2;
            }
        
            final double beta = 6.0;
            final double arcReach = 12.0;
            // Distance of the first rounded loop from the node, never below 21. With yright = 10
            // it is 6 + max(15, 8) = 21.
            double locyTop   = beta + Math.max(15, beta + arcReach - yright);
            double locxLeft = beta + Math.max(15, beta + arcReach - xright);
        
            // pick the corner with the fewest attached edges
            int side = leastUsedCorner(graph, node);
        
            if (!smartSelfloopPlacement || side == topLeftCorner) {
            // loops around the top-left corner, also used when smart placement is disabled
              for (int i = 0; i < sl.length; i++) {
                final Edge e = sl[i];
                if (layoutStyle == (byte) SelfloopStyle.ROUNDED.value()) { // rounding on bendPoints
                  final YPoint[] pts = new YPoint[5];
                  // pts[2] is derived from pts[1] and pts[3], so those must be set first. Each
                  // further loop steps outwards by lineDistance rather than dx or dy, which keeps
                  // nested loops apart.
                  pts[0] = new YPoint(nx + xright + i * dx, ny);
                  pts[1] = new YPoint(pts[0].getX(), ny - locyTop - i * lineDistance);
                  pts[4] = new YPoint(nx, ny + yright + i * dy);
                  pts[3] = new YPoint(nx - locxLeft - i * lineDistance, pts[4].getY());
                  pts[2] = new YPoint(pts[3].getX(), pts[1].getY());
                  // Inner loops get tighter arcs. For i = 2 and dx = dy = 5 the radius is 6 + 0.25
                  // * 2 * 10 = 11.
                  final double arcRadius = beta + 0.25 * (i) * (dx + dy);
                  YList plainPoly = new YList();
                  plainPoly.add(pts[0]);
                  // The loop rectangle has pts[1] as its top-right, pts[2] as its top-left and
                  // pts[3] as its bottom-left corner. Passing false lists each arc by decreasing
                  // angle, which matches the path running up, left, then down.
                  plainPoly.splice(cornerPathFromPoint(pts[1], arcRadius, topRightCorner, false, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[2], arcRadius, topLeftCorner, false, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[3], arcRadius, bottomLeftCorner, false, this.cornerApproximationPointsCount));
                  plainPoly.add(pts[4]);                
              
                  graph.setPath(e, plainPoly);
                } else { // draw plain bendPoints
                  // Loop i is pushed d * i further out on both legs, starting defaultLoopExtent
                  // away from the node. With d = 5 the third loop (i = 2) runs 25 above the node.
                  final double factor = i * d;
                  final YList plainPoly = new YList();
                  plainPoly.add(new YPoint(nx + xright + factor, ny));
                  plainPoly.add(new YPoint(nx + xright + factor, ny - defaultLoopExtent - factor));
                  plainPoly.add(new YPoint(nx - defaultLoopExtent - factor, ny - defaultLoopExtent - factor));
                  plainPoly.add(new YPoint(nx - defaultLoopExtent - factor, ny + yright + factor));
                  plainPoly.add(new YPoint(nx, ny + yright + factor));
                  graph.setPath(e, plainPoly);
                }
              }
            } else if (side == bottomLeftCorner) {
              for (int i = 0; i < sl.length; i++) {
                final Edge e = sl[i];
                if (layoutStyle == (byte) SelfloopStyle.ROUNDED.value()) { // rounding on bendPoints
                  final YPoint[] pts = new YPoint[5];
                  // Mirror of the top-left case about the node's horizontal axis. Here true lists
                  // the arcs by increasing angle to match the reversed direction of travel.
                  pts[0] = new YPoint(nx + xright + i * dx, ny2);
                  pts[1] = new YPoint(pts[0].getX(), ny2 + locyTop + i * lineDistance);
                  pts[4] = new YPoint(nx, ny2 - yright - i * dy);
                  pts[3] = new YPoint(nx - locxLeft - i * lineDistance, pts[4].getY());
                  pts[2] = new YPoint(pts[3].getX(), pts[1].getY());
                  final double arcRadius = beta + 0.25 * (i) * (dx + dy);
                  YList plainPoly = new YList();
                  plainPoly.add(pts[0]);
                  plainPoly.splice(cornerPathFromPoint(pts[1], arcRadius, bottomRightCorner, true, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[2], arcRadius, bottomLeftCorner, true, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[3], arcRadius, topLeftCorner, true, this.cornerApproximationPointsCount));
                  plainPoly.add(pts[4]);
              
                  graph.setPath(e, plainPoly);
                } else { // default placement
                  final double factor = i * d;
                  final YList plainPoly = new YList();
                  plainPoly.add(new YPoint(nx + xright + factor, ny2));
                  plainPoly.add(new YPoint(nx + xright + factor, ny2 + defaultLoopExtent + factor));
                  plainPoly.add(new YPoint(nx - defaultLoopExtent - factor, ny2 + defaultLoopExtent + factor));
                  plainPoly.add(new YPoint(nx - defaultLoopExtent - factor, ny2 - yright - factor));
                  plainPoly.add(new YPoint(nx, ny2 - yright - factor));
                  graph.setPath(e, plainPoly);
                }
              }
            } else if (side == topRightCorner) { // loops around the top-right corner
              for (int i = 0; i < sl.length; i++) {
                final Edge e = sl[i];
                if (layoutStyle == (byte) SelfloopStyle.ROUNDED.value()) { // rounding on bendPoints
                  final YPoint[] pts = new YPoint[5];
                  // Mirror of the top-left case about the node's vertical axis, with x measured
                  // back from the right side nx2.
                  pts[0] = new YPoint(nx2 - xright - i * dx, ny);
                  pts[1] = new YPoint(pts[0].getX(), ny - locyTop - i * lineDistance);
                  pts[4] = new YPoint(nx2, ny + yright + i * dy);
                  pts[3] = new YPoint(nx2 + locxLeft + i * lineDistance, pts[4].getY());
                  pts[2] = new YPoint(pts[3].getX(), pts[1].getY());
                  final double arcRadius = beta + 0.25 * (i) * (dx + dy);
                  YList plainPoly = new YList();
                  plainPoly.add(pts[0]);
                  plainPoly.splice(cornerPathFromPoint(pts[1], arcRadius, topLeftCorner, true, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[2], arcRadius, topRightCorner, true, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[3], arcRadius, bottomRightCorner, true, this.cornerApproximationPointsCount));
                  plainPoly.add(pts[4]);              
                  
                  graph.setPath(e, plainPoly);
                } else { // default placement
                  final double factor = i * d;
                  final YList plainPoly = new YList();
                  plainPoly.add(new YPoint(nx2 - xright - factor, ny));
                  plainPoly.add(new YPoint(nx2 - xright - factor, ny - defaultLoopExtent - factor));
                  plainPoly.add(new YPoint(nx2 + defaultLoopExtent + factor, ny - defaultLoopExtent - factor));
                  plainPoly.add(new YPoint(nx2 + defaultLoopExtent + factor, ny + yright + factor));
                  plainPoly.add(new YPoint(nx2, ny + yright + factor));
                  graph.setPath(e, plainPoly);
                }
              }
            } else if (side == bottomRightCorner) { // loops around the bottom-right corner
              for (int i = 0; i < sl.length; i++) {
                final Edge e = sl[i];
                if (layoutStyle == (byte) SelfloopStyle.ROUNDED.value()) { // rounding on bendPoints
                  final YPoint[] pts = new YPoint[5];
                  pts[0] = new YPoint(nx2 - xright - i * dx, ny2);
                  pts[1] = new YPoint(pts[0].getX(), ny2 + locyTop + i * lineDistance);
                  pts[4] = new YPoint(nx2, ny2 - yright - i * dy);
                  pts[3] = new YPoint(nx2 + locxLeft + i * lineDistance, pts[4].getY());
                  pts[2] = new YPoint(pts[3].getX(), pts[1].getY());
                  final double arcRadius = beta + 0.25 * (i) * (dx + dy);
                  YList plainPoly = new YList();
                  plainPoly.add(pts[0]);
                  plainPoly.splice(cornerPathFromPoint(pts[1], arcRadius, bottomLeftCorner, false, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[2], arcRadius, bottomRightCorner, false, this.cornerApproximationPointsCount));
                  plainPoly.splice(cornerPathFromPoint(pts[3], arcRadius, topRightCorner, false, this.cornerApproximationPointsCount));
                  plainPoly.add(pts[4]);
                  
                  graph.setPath(e, plainPoly);
                } else { // default placement
                  final double factor = i * d;
                  final YList plainPoly = new YList();
                  plainPoly.add(new YPoint(nx2 - xright - factor, ny2));
                  plainPoly.add(new YPoint(nx2 - xright - factor, ny2 + defaultLoopExtent + factor));
                  plainPoly.add(new YPoint(nx2 + defaultLoopExtent + factor, ny2 + defaultLoopExtent + factor));
                  plainPoly.add(new YPoint(nx2 + defaultLoopExtent + factor, ny2 - yright - factor));
                  plainPoly.add(new YPoint(nx2, ny2 - yright - factor));
                  graph.setPath(e, plainPoly);
                }
              }
            }
          }
      nc.next();
    }
  }
  
  
  /**
   * Returns the arc that rounds the sharp corner q1 with radius rad. The arc centre is moved from
   * q1 towards the inside of the corner by rad in x and y, so the arc touches both legs meeting at
   * q1. Counts below 2 keep the sharp corner as a single point.
   */
  private final YList cornerPathFromPoint(final YPoint q1, final double rad, final int side, final boolean turnAtEnd, final int apxPoints) {
      final YList plainPoly = new YList();
      if (apxPoints < 2) {
          plainPoly.add(q1);
          return plainPoly;
      }
      if (side == topRightCorner) {
          return arcAroundCorner(topRightCorner, q1.moveBy(-rad, rad), rad, turnAtEnd, apxPoints);
      }
      if (side == topLeftCorner) {
          return arcAroundCorner(topLeftCorner, q1.moveBy(rad, rad), rad, turnAtEnd, apxPoints);
      }
      if (side == bottomLeftCorner) {
          return arcAroundCorner(bottomLeftCorner, q1.moveBy(rad, -rad), rad, turnAtEnd, apxPoints);
      }
      if (side == bottomRightCorner) {
          return arcAroundCorner(bottomRightCorner, q1.moveBy(-rad, -rad), rad, turnAtEnd, apxPoints);
      }
      
    if (turnAtEnd) {
      plainPoly.reverse();
    }
    return plainPoly;
  }

  /**
   * Counts the ends of all other edges, and of kept self-loops, per quadrant around the node
   * center and returns the emptiest quadrant. Ties resolve in the order top-right, top-left,
   * bottom-left, bottom-right. A node with no such edges gets top-right.
   */
  private final int leastUsedCorner(final LayoutGraph graph, final Node v) {
    final YPoint anchor = graph.getCenter(v);
    final YRectangle rect = graph.getRectangle(v);
    
    int[] corners = new int[4];
    for (IEdgeCursor nc = v.getEdgeCursor(); nc.ok(); nc.next()) {
        final Edge e = nc.edge();
        if (e.isSelfLoop() && shouldLayoutSelfLoop(graph, e)) {
            continue; // do not take into consideration self-loops
        }
        final YList path = graph.getPathList(e);
        YPoint pe = null;
        if (e.source() == v) {
          pe = (YPoint)path.first();
        } else {
          pe = (YPoint)path.last();
        }
        // Uses the point where the first segment leaves the node boundary, not the port itself, so
        // ports on the centre lines are still sorted by direction. This reads the second point
        // from the end the edge touches v.
        YPoint dock = rectangleBoundaryIntersection(rect, pe, e.source() == v ? (YPoint)path.get(1) : (YPoint)path.get(path.size() - 2));
        // The boundary is not crossed when the port lies outside the node or the next point lies
        // inside it. The port is then used as given.
        if (dock == null) {
          dock = pe;
        }
        final double dx = dock.getX() - anchor.getX();
        final double dy = dock.getY() - anchor.getY();
        // A dock point with dx or dy equal to zero falls through to the bottom-left count.
        if (dx > 0 && dy > 0) {
          corners[bottomRightCorner]++;
        } else if (dx > 0 && dy < 0) {
          corners[topRightCorner]++;
        } else if (dx < 0 && dy < 0) {
          corners[topLeftCorner]++;
        } else {
          corners[bottomLeftCorner]++;
        }
    }
    
    int minCorners = topRightCorner;
    
    if (corners[topLeftCorner] < corners[minCorners]) {
        minCorners = topLeftCorner;
    }
    if (corners[bottomLeftCorner] < corners[minCorners]) {
        minCorners = bottomLeftCorner;
    }
    if (corners[bottomRightCorner] < corners[minCorners]) {
        minCorners = bottomRightCorner;
    }
    
    return minCorners;
  }
  
  /**
   * Returns null unless the segment runs from inside the rectangle to outside it.
   */
  private final static YPoint rectangleBoundaryIntersection(final YRectangle rect, final YPoint inner, final YPoint outer) {
      if (rect.contains(inner) && !rect.contains(outer)) {
          final Point2D.Double p = segmentRectangleIntersection(rect.x, rect.y, rect.getWidth(), rect.getHeight(),
                  inner.x, inner.y, outer.x, outer.y, null);
          return new YPoint(p.x, p.y);
      }
      return null;
  }
  
  /**
   * Finds where the ray from a towards b leaves the rectangle. If a lies outside, a itself is
   * returned. For the rectangle (0, 0, 10, 10), a = (5, 5) and b = (20, 10), the slope is 1/3 and
   * the exit is (10, 6.67) on the right side.
   */
  private final static Point2D.Double segmentRectangleIntersection(final double x, final double y, final double width, final double height, final double xa, final double ya,
          final double xb, final double yb, Point2D.Double res) {
      if (res == null) {
          res = new Point2D.Double();
      }
      
    double xs, ys;
    if (xa >= x && ya >= y && xa <= x + width && ya <= y + height) {
    double dx = xb - xa;
    double dy = yb - ya;
    if (dx == 0) {
      if (dy < 0) {
        xs = xa;
        ys = y;
      } else {
        xs = xa;
        ys = y+height;
      }
    } else if (dy == 0) {
      if (dx < 0) {
        xs = x;
        ys = ya;
      } else {
        xs = x+width;
        ys = ya;
      }
    } else {
      double my = dy / dx;
      if (dx > 0) {
        double ys2 = ya + my * (x+width - xa);
        // The ray crosses the top before reaching the vertical side, so the exit lies on the top
        // edge.
        if (ys2 < y) {
          ys = y;
          xs = xa + (y - ya) / my;
        } else if (ys2 <= y + height) {
          xs = x+width;
          ys = ys2;
        } else {
          ys = y+height;
          xs = xa + (y+height - ya) / my;
        }
      } else {
        double ys2 = ya + my * (x - xa);
        if (ys2 < y) {
          ys = y;
          xs = xa + (y - ya) / my;
        } else if (ys2 <= y + height) {
          xs = x;
          ys = ys2;
        } else {
          ys = y+height;        
          xs = xa + (y+height - ya) / my;
        }
      }    
    }
    res.x = xs;
    res.y = ys;
  } else {
      res.x = xa;
      res.y = ya;
  }
    return res;
  }
  
  /**
   * Keeping all layouts wins over the data provider. The data provider is read only while node
   * centers are recorded. Loops it does not map to true, or all loops when it is absent, are laid
   * out.
   */
  private final boolean shouldLayoutSelfLoop(final LayoutGraph graph, final Edge e) {
    if (keepingAllSelfloopLayoutsEnabled) {
        return false;
    }
    if (originalNodeCenters != null) {
        final IDataProvider dp = graph.getDataProvider(KEEP_SELF_LOOP_LAYOUT_DPKEY);
        return dp == null || !dp.getBool(e);
    }
    return true;
  }
  
  private final void hideSelfLoops(final LayoutGraph graph) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          if (ec.edge().isSelfLoop()) {
              this.hiddenSelfLoops.push(ec.edge());
              graph.hide(ec.edge());
          }
      }
  }
  
  /**
   * Pops in reverse order of hiding until the stack is empty, so the list holds nothing between
   * layout calls.
   */
  private final void unhideSelfLoops(final LayoutGraph graph) {
      while (!this.hiddenSelfLoops.isEmpty()) {
          graph.unhide(this.hiddenSelfLoops.popEdge());
      }
  }

    /**
     * Gets whether all self-loop edges should keep their current layout, no matter whether or not a
     * {@link #KEEP_SELF_LOOP_LAYOUT_DPKEY} data provider was specified.
     *
     * @return true if all self-loop edges should keep their current layout.
     */
    public boolean isKeepingAllSelfloopLayoutsEnabled() {
        return this.keepingAllSelfloopLayoutsEnabled;
    }

    /**
     * Sets whether all self-loop edges should keep their current layout, no matter whether or not a
     * {@link #KEEP_SELF_LOOP_LAYOUT_DPKEY} data provider was specified.
     *
     * @param keepingAllSelfloopLayoutsEnabled true if all self-loop edges should keep their current layout.
     */
    public void setKeepingAllSelfloopLayoutsEnabled(final boolean keepingAllSelfloopLayoutsEnabled) {
        this.keepingAllSelfloopLayoutsEnabled = keepingAllSelfloopLayoutsEnabled;
    }
}
