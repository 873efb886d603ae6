package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes every edge marked under the affected edges key (all edges, if no provider is registered)
 * with one of a few fixed orthogonal patterns between the centers of its end nodes: a straight
 * line if the centers are aligned, the two L-shapes with one bend and the two Z-shapes with two
 * bends through the middle. The pattern taken is the one with the lowest cost, where length,
 * bends, other nodes that the path runs through and crossings with the edges routed before add
 * to the cost. The ports are placed where the path leaves its end nodes.
 */
public class OrthogonalPatternEdgeRouter implements ILayouter {
  private static final double BEND_COST = 20;
  private static final double NODE_OVERLAP_COST = 500;
  private static final double CROSSING_COST = 50;

  private Object affectedEdgesDpKey = ChannelEdgeRouter.AFFECTED_EDGES_DPKEY;

  public OrthogonalPatternEdgeRouter() {
  }

  public void setAffectedEdgesDpKey(Object key) {
    affectedEdgesDpKey = key;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /**
   * The newer name of doLayout.
   */
  public void applyLayout(LayoutGraph graph) {
    doLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    IDataProvider affected = graph.getDataProvider(affectedEdgesDpKey);
    List<YPoint[]> routed = new ArrayList<YPoint[]>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (e.isSelfLoop() || (affected != null && !affected.getBool(e))) {
        continue;
      }
      YPoint s = graph.getCenter(e.source());
      YPoint t = graph.getCenter(e.target());
      double mx = (s.getX() + t.getX()) / 2;
      double my = (s.getY() + t.getY()) / 2;
      List<YPoint[]> candidates = new ArrayList<YPoint[]>();
      if (s.getX() == t.getX() || s.getY() == t.getY()) {
        candidates.add(new YPoint[]{s, t});
      } else {
        candidates.add(new YPoint[]{s, new YPoint(t.getX(), s.getY()), t});
        candidates.add(new YPoint[]{s, new YPoint(s.getX(), t.getY()), t});
        candidates.add(new YPoint[]{s, new YPoint(mx, s.getY()), new YPoint(mx, t.getY()), t});
        candidates.add(new YPoint[]{s, new YPoint(s.getX(), my), new YPoint(t.getX(), my), t});
      }
      YPoint[] best = null;
      double bestCost = Double.MAX_VALUE;
      for (YPoint[] path : candidates) {
        double c = cost(graph, e, path, routed);
        if (c < bestCost) {
          bestCost = c;
          best = path;
        }
      }
      apply(graph, e, best);
      routed.add(best);
    }
  }

  private double cost(LayoutGraph graph, Edge e, YPoint[] path, List<YPoint[]> routed) {
    double c = BEND_COST * (path.length - 2);
    for (int k = 0; k + 1 < path.length; k++) {
      YPoint a = path[k];
      YPoint b = path[k + 1];
      c += Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY());
      for (Node v : graph.getNodeArray()) {
        if (v != e.source() && v != e.target() && runsThrough(graph, v, a, b)) {
          c += NODE_OVERLAP_COST;
        }
      }
      for (YPoint[] other : routed) {
        for (int j = 0; j + 1 < other.length; j++) {
          if (cross(a, b, other[j], other[j + 1])) {
            c += CROSSING_COST;
          }
        }
      }
    }
    return c;
  }

  /**
   * Whether the axis-parallel segment a-b runs through the interior of the node.
   */
  private static boolean runsThrough(LayoutGraph graph, Node v, YPoint a, YPoint b) {
    double left = graph.getX(v);
    double top = graph.getY(v);
    double right = left + graph.getWidth(v);
    double bottom = top + graph.getHeight(v);
    return Math.max(a.getX(), b.getX()) > left && Math.min(a.getX(), b.getX()) < right
        && Math.max(a.getY(), b.getY()) > top && Math.min(a.getY(), b.getY()) < bottom;
  }

  /**
   * Whether a horizontal and a vertical segment cross in the interior of both.
   */
  private static boolean cross(YPoint a, YPoint b, YPoint c, YPoint d) {
    boolean firstHorizontal = a.getY() == b.getY();
    boolean secondHorizontal = c.getY() == d.getY();
    if (firstHorizontal == secondHorizontal) {
      return false;
    }
    YPoint hA = firstHorizontal ? a : c;
    YPoint hB = firstHorizontal ? b : d;
    YPoint vA = firstHorizontal ? c : a;
    YPoint vB = firstHorizontal ? d : b;
    double x = vA.getX();
    double y = hA.getY();
    return x > Math.min(hA.getX(), hB.getX()) && x < Math.max(hA.getX(), hB.getX())
        && y > Math.min(vA.getY(), vB.getY()) && y < Math.max(vA.getY(), vB.getY());
  }

  /**
   * Sets the bends of the edge and puts its ports where the path leaves the end nodes.
   */
  private static void apply(LayoutGraph graph, Edge e, YPoint[] path) {
    YList bends = new YList();
    for (int k = 1; k + 1 < path.length; k++) {
      bends.add(path[k]);
    }
    graph.setPoints(e, bends);
    graph.setSourcePointAbs(e, borderPoint(graph, e.source(), path[0], path[1]));
    graph.setTargetPointAbs(e, borderPoint(graph, e.target(), path[path.length - 1], path[path.length - 2]));
  }

  /**
   * Returns the point where the axis-parallel segment from the node center towards
   * <code>next</code> leaves the node; the center if <code>next</code> lies inside the node.
   */
  private static YPoint borderPoint(LayoutGraph graph, Node v, YPoint center, YPoint next) {
    double left = graph.getX(v);
    double top = graph.getY(v);
    double right = left + graph.getWidth(v);
    double bottom = top + graph.getHeight(v);
    if (next.getX() > right) {
      return new YPoint(right, center.getY());
    }
    if (next.getX() < left) {
      return new YPoint(left, center.getY());
    }
    if (next.getY() > bottom) {
      return new YPoint(center.getX(), bottom);
    }
    if (next.getY() < top) {
      return new YPoint(center.getX(), top);
    }
    return center;
  }
}
