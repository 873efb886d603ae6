package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Spreads apart the orthogonal segments of different edges that lie on top of each other, after
 * the core layouter (if any) has run. Segments of the edges marked under the affected edges key
 * (all edges, if no provider is registered) that lie on one line and overlap form a bundle; a
 * {@link ChannelRouter} orders the bundle so that the segments do not cross where they leave it,
 * and they are placed side by side at the preferred distance around the line, closer if the
 * nodes beside the bundle leave less room. A segment that ends at a port moves only if the port
 * stays on its node.
 */
public class OrthogonalSegmentDistributionStage extends AbstractLayoutStage {
  /**
   * The distance between neighbouring segments of a bundle, if there is room for it.
   */
  private static final double PREFERRED_DISTANCE = 10;
  private static final double EPSILON = 1e-6;

  private Object affectedEdgesDpKey = ChannelEdgeRouter.AFFECTED_EDGES_DPKEY;

  public OrthogonalSegmentDistributionStage() {
  }

  public void setAffectedEdgesDpKey(Object key) {
    affectedEdgesDpKey = key;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    IDataProvider affected = graph.getDataProvider(affectedEdgesDpKey);
    List<Edge> edges = new ArrayList<Edge>();
    List<List<YPoint>> paths = new ArrayList<List<YPoint>>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!e.isSelfLoop() && (affected == null || affected.getBool(e))) {
        List<YPoint> path = new ArrayList<YPoint>();
        path.add(graph.getSourcePointAbs(e));
        for (Object p : graph.getPointList(e)) {
          path.add((YPoint) p);
        }
        path.add(graph.getTargetPointAbs(e));
        edges.add(e);
        paths.add(path);
      }
    }
    distribute(graph, edges, paths, true);
    distribute(graph, edges, paths, false);
    for (int i = 0; i < edges.size(); i++) {
      Edge e = edges.get(i);
      List<YPoint> path = paths.get(i);
      YList bends = new YList();
      for (int k = 1; k + 1 < path.size(); k++) {
        bends.add(path.get(k));
      }
      graph.setPoints(e, bends);
      graph.setSourcePointAbs(e, path.get(0));
      graph.setTargetPointAbs(e, path.get(path.size() - 1));
    }
  }

  /**
   * Distributes the horizontal (or the vertical) segments of the paths.
   */
  private void distribute(LayoutGraph graph, List<Edge> edges, List<List<YPoint>> paths, boolean horizontal) {
    List<SegmentRef> segments = new ArrayList<SegmentRef>();
    for (int i = 0; i < paths.size(); i++) {
      List<YPoint> path = paths.get(i);
      for (int k = 0; k + 1 < path.size(); k++) {
        YPoint a = path.get(k);
        YPoint b = path.get(k + 1);
        boolean isHorizontal = Math.abs(a.getY() - b.getY()) < EPSILON && Math.abs(a.getX() - b.getX()) > EPSILON;
        boolean isVertical = Math.abs(a.getX() - b.getX()) < EPSILON && Math.abs(a.getY() - b.getY()) > EPSILON;
        if (horizontal ? isHorizontal : isVertical) {
          segments.add(new SegmentRef(i, k, horizontal ? a.getY() : a.getX(),
              Math.min(along(a, horizontal), along(b, horizontal)), Math.max(along(a, horizontal), along(b, horizontal))));
        }
      }
    }
    Collections.sort(segments, (s1, s2) -> s1.coord != s2.coord ? Double.compare(s1.coord, s2.coord) : Double.compare(s1.from, s2.from));
    int start = 0;
    while (start < segments.size()) {
      // a bundle: segments on one line whose ranges overlap one after the other
      int end = start + 1;
      double reach = segments.get(start).to;
      while (end < segments.size() && Math.abs(segments.get(end).coord - segments.get(start).coord) < EPSILON
          && segments.get(end).from < reach - EPSILON) {
        reach = Math.max(reach, segments.get(end).to);
        end++;
      }
      if (end - start > 1) {
        spread(graph, edges, paths, segments.subList(start, end), horizontal);
      }
      start = end;
    }
  }

  private void spread(LayoutGraph graph, List<Edge> edges, List<List<YPoint>> paths, List<SegmentRef> bundle, boolean horizontal) {
    double coord = bundle.get(0).coord;
    double from = Double.MAX_VALUE;
    double to = -Double.MAX_VALUE;
    for (SegmentRef s : bundle) {
      from = Math.min(from, s.from);
      to = Math.max(to, s.to);
    }
    // room between the line and the nearest nodes beside the bundle that are not end nodes of it
    double below = Double.MAX_VALUE;
    double above = Double.MAX_VALUE;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      double lowAlong = horizontal ? graph.getX(v) : graph.getY(v);
      double highAlong = lowAlong + (horizontal ? graph.getWidth(v) : graph.getHeight(v));
      double lowAcross = horizontal ? graph.getY(v) : graph.getX(v);
      double highAcross = lowAcross + (horizontal ? graph.getHeight(v) : graph.getWidth(v));
      if (highAlong <= from || lowAlong >= to || (lowAcross < coord && highAcross > coord)) {
        continue;
      }
      if (lowAcross >= coord) {
        above = Math.min(above, lowAcross - coord);
      } else {
        below = Math.min(below, coord - highAcross);
      }
    }
    int count = bundle.size();
    double half = PREFERRED_DISTANCE * (count - 1) / 2;
    double room = Math.min(above, below);
    if (room < half) {
      half = room * (count - 1) / (count + 1.0);
    }
    if (half <= EPSILON) {
      return;
    }
    ChannelRouter channel = new ChannelRouter(coord - half, coord + half,
        horizontal ? ChannelOrientation.HORIZONTAL : ChannelOrientation.VERTICAL);
    for (SegmentRef s : bundle) {
      List<YPoint> path = paths.get(s.path);
      YPoint a = path.get(s.index);
      YPoint b = path.get(s.index + 1);
      // the ends of the neighbouring segments tell from which side the edge enters and leaves
      YPoint before = s.index > 0 ? path.get(s.index - 1) : a;
      YPoint after = s.index + 2 < path.size() ? path.get(s.index + 2) : b;
      YPoint startPoint = horizontal ? new YPoint(a.getX(), before.getY()) : new YPoint(before.getX(), a.getY());
      YPoint endPoint = horizontal ? new YPoint(b.getX(), after.getY()) : new YPoint(after.getX(), b.getY());
      channel.addSegment(s, startPoint, endPoint);
    }
    channel.route();
    for (SegmentRef s : bundle) {
      double value = channel.getCoord(s);
      List<YPoint> path = paths.get(s.path);
      Edge e = edges.get(s.path);
      if (s.index == 0 && !onNode(graph, e.source(), value, horizontal)) {
        continue;
      }
      if (s.index + 2 == path.size() && !onNode(graph, e.target(), value, horizontal)) {
        continue;
      }
      path.set(s.index, move(path.get(s.index), value, horizontal));
      path.set(s.index + 1, move(path.get(s.index + 1), value, horizontal));
    }
  }

  private static boolean onNode(LayoutGraph graph, Node v, double value, boolean horizontal) {
    double low = horizontal ? graph.getY(v) : graph.getX(v);
    double high = low + (horizontal ? graph.getHeight(v) : graph.getWidth(v));
    return value >= low && value <= high;
  }

  private static YPoint move(YPoint p, double value, boolean horizontal) {
    return horizontal ? new YPoint(p.getX(), value) : new YPoint(value, p.getY());
  }

  private static double along(YPoint p, boolean horizontal) {
    return horizontal ? p.getX() : p.getY();
  }

  /**
   * The segment from point <code>index</code> to point <code>index + 1</code> of a path.
   */
  private static final class SegmentRef {
    final int path;
    final int index;
    final double coord;
    final double from;
    final double to;

    SegmentRef(int path, int index, double coord, double from, double to) {
      this.path = path;
      this.index = index;
      this.coord = coord;
      this.from = from;
      this.to = to;
    }
  }
}
