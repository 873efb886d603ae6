/*
 * Static helpers for layout graphs: resetting edge paths, measuring and moving parts of a graph.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LayoutTool {
  private LayoutTool() {
  }

  /**
   * Makes the edge a straight line between the centers of its nodes: the bends go and both ports
   * move to the node centers.
   */
  public static void resetPath(LayoutGraph graph, Edge edge) {
    IEdgeLayout el = graph.getLayout(edge);
    el.clearPoints();
    el.setSourcePoint(YPoint.ORIGIN);
    el.setTargetPoint(YPoint.ORIGIN);
  }

  /**
   * Removes the bends of all edges; the ports stay.
   */
  public static void resetPaths(LayoutGraph graph) {
    resetPaths(graph, false);
  }

  /**
   * Removes the bends of all edges and, if resetPorts is set, moves all ports to the node centers.
   */
  public static void resetPaths(LayoutGraph graph, boolean resetPorts) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (resetPorts) {
        resetPath(graph, ec.edge());
      } else {
        graph.getLayout(ec.edge()).clearPoints();
      }
    }
  }

  /**
   * Turns the edge layout around: the bends come in reverse order and the two ports swap places.
   */
  public static void reverseEdgeLayout(IEdgeLayout layout) {
    int n = layout.pointCount();
    YPoint[] points = new YPoint[n];
    for (int i = 0; i < n; i++) {
      points[i] = layout.getPoint(i);
    }
    layout.clearPoints();
    for (int i = n - 1; i >= 0; i--) {
      layout.addPoint(points[i].getX(), points[i].getY());
    }
    YPoint source = layout.getSourcePoint();
    layout.setSourcePoint(layout.getTargetPoint());
    layout.setTargetPoint(source);
  }

  /**
   * Returns the box around the boxes of the given nodes, or an empty box at the origin if there
   * are none.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes) {
    return getBoundingBox(graph, nodes, null);
  }

  /**
   * Returns the box around the boxes of the given nodes and the paths of the given edges.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes, IEdgeCursor edges) {
    double x1 = Double.MAX_VALUE;
    double y1 = Double.MAX_VALUE;
    double x2 = -Double.MAX_VALUE;
    double y2 = -Double.MAX_VALUE;
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      INodeLayout nl = graph.getLayout(nodes.node());
      x1 = Math.min(x1, nl.getX());
      y1 = Math.min(y1, nl.getY());
      x2 = Math.max(x2, nl.getX() + nl.getWidth());
      y2 = Math.max(y2, nl.getY() + nl.getHeight());
    }
    if (edges != null) {
      for (edges.toFirst(); edges.ok(); edges.next()) {
        for (Iterator it = graph.getPathList(edges.edge()).iterator(); it.hasNext(); ) {
          YPoint p = (YPoint) it.next();
          x1 = Math.min(x1, p.getX());
          y1 = Math.min(y1, p.getY());
          x2 = Math.max(x2, p.getX());
          y2 = Math.max(y2, p.getY());
        }
      }
    }
    if (x1 > x2) {
      return new Rectangle2D.Double(0, 0, 0, 0);
    }
    return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Moves the given nodes by (dx, dy), together with the bends of the edges that run between two
   * of them.
   */
  public static void moveSubgraph(LayoutGraph graph, INodeCursor nodes, double dx, double dy) {
    Set<Node> moved = new HashSet<Node>();
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      moved.add(nodes.node());
      graph.moveBy(nodes.node(), dx, dy);
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (moved.contains(e.source()) && moved.contains(e.target())) {
        IEdgeLayout el = graph.getLayout(e);
        for (int i = 0; i < el.pointCount(); i++) {
          YPoint p = el.getPoint(i);
          el.setPoint(i, p.getX() + dx, p.getY() + dy);
        }
      }
    }
  }

  /**
   * Returns the length of the edge path from port to port.
   */
  public static double getPathLength(LayoutGraph graph, Edge edge) {
    double length = 0;
    YPoint last = null;
    for (Iterator it = graph.getPathList(edge).iterator(); it.hasNext(); ) {
      YPoint p = (YPoint) it.next();
      if (last != null) {
        length += YPoint.distance(last, p);
      }
      last = p;
    }
    return length;
  }

  /**
   * Returns the distance between the centers of the two nodes.
   */
  public static double getNodeDistance(LayoutGraph graph, Node n1, Node n2) {
    return YPoint.distance(graph.getCenter(n1), graph.getCenter(n2));
  }

  /**
   * Tells whether some segment of the edge path touches the rectangle.
   */
  public static boolean pathIntersectsRect(LayoutGraph graph, Edge edge, Rectangle2D rect) {
    YPoint last = null;
    for (Iterator it = graph.getPathList(edge).iterator(); it.hasNext(); ) {
      YPoint p = (YPoint) it.next();
      if (last != null && segmentIntersectsRect(last, p, rect)) {
        return true;
      }
      last = p;
    }
    return false;
  }

  /**
   * Clips the segment to the rectangle, one axis after the other; something left over means the
   * two meet.
   */
  private static boolean segmentIntersectsRect(YPoint p1, YPoint p2, Rectangle2D rect) {
    double t0 = 0;
    double t1 = 1;
    double dx = p2.getX() - p1.getX();
    double dy = p2.getY() - p1.getY();
    double[] p = {-dx, dx, -dy, dy};
    double[] q = {p1.getX() - rect.getX(), rect.getX() + rect.getWidth() - p1.getX(),
        p1.getY() - rect.getY(), rect.getY() + rect.getHeight() - p1.getY()};
    for (int i = 0; i < 4; i++) {
      if (p[i] == 0) {
        if (q[i] < 0) {
          return false;
        }
      } else {
        double t = q[i] / p[i];
        if (p[i] < 0) {
          t0 = Math.max(t0, t);
        } else {
          t1 = Math.min(t1, t);
        }
        if (t0 > t1) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Tells whether the box holds a coordinate, size or direction that is not a finite number, or a
   * negative size.
   */
  public static boolean hasInvalidBounds(YOrientedRectangle box) {
    double[] values = {box.getAnchorX(), box.getAnchorY(), box.getWidth(), box.getHeight(),
        box.getUpX(), box.getUpY()};
    for (int i = 0; i < values.length; i++) {
      if (Double.isNaN(values[i]) || Double.isInfinite(values[i])) {
        return true;
      }
    }
    return box.getWidth() < 0 || box.getHeight() < 0;
  }

  /**
   * Turns a box whose text would read upside down by half a turn around its center.
   */
  public static void autoFlipBox(YOrientedRectangle box) {
    if (box.getUpY() > 0) {
      YPoint center = box.getCenter();
      box.setUpVector(-box.getUpX(), -box.getUpY());
      box.setCenter(center);
    }
  }

  /**
   * Returns the part of the edge path that lies outside both node boxes, each box grown by inset
   * on every side: from where the path leaves the source box for the first time to where it enters
   * the target box for the last time. Where nothing is left, as with overlapping boxes, the path
   * is empty.
   */
  public static YPointPath getEdgeClippedOnBB(IEdgeLayout edge, INodeLayout source, INodeLayout target, double inset) {
    YPoint[] points = new YPoint[edge.pointCount() + 2];
    YPoint sp = edge.getSourcePoint();
    YPoint tp = edge.getTargetPoint();
    points[0] = new YPoint(source.getX() + source.getWidth() * 0.5 + sp.getX(),
        source.getY() + source.getHeight() * 0.5 + sp.getY());
    for (int i = 0; i < edge.pointCount(); i++) {
      points[i + 1] = edge.getPoint(i);
    }
    points[points.length - 1] = new YPoint(target.getX() + target.getWidth() * 0.5 + tp.getX(),
        target.getY() + target.getHeight() * 0.5 + tp.getY());
    double[] sb = {source.getX() - inset, source.getY() - inset,
        source.getX() + source.getWidth() + inset, source.getY() + source.getHeight() + inset};
    double[] tb = {target.getX() - inset, target.getY() - inset,
        target.getX() + target.getWidth() + inset, target.getY() + target.getHeight() + inset};
    int first = 0;
    while (first < points.length && inside(sb, points[first])) {
      first++;
    }
    int last = points.length - 1;
    while (last >= 0 && inside(tb, points[last])) {
      last--;
    }
    YList result = new YList();
    if (first > last + 1 || first == points.length || last < 0) {
      return new YPointPath(result);
    }
    YPoint start = first > 0 ? exitPoint(sb, points[first - 1], points[first]) : points[first];
    YPoint end = last < points.length - 1 ? exitPoint(tb, points[last + 1], points[last]) : points[last];
    if (first == last + 1) {
      // only the segment between the two boxes is left; it vanishes where the boxes overlap
      YPoint a = points[last];
      YPoint b = points[first];
      double dot = (end.getX() - start.getX()) * (b.getX() - a.getX()) + (end.getY() - start.getY()) * (b.getY() - a.getY());
      if (dot < 0) {
        return new YPointPath(result);
      }
      result.add(start);
      result.add(end);
      return new YPointPath(result);
    }
    if (first > 0) {
      result.add(start);
    }
    for (int i = first; i <= last; i++) {
      result.add(points[i]);
    }
    if (last < points.length - 1) {
      result.add(end);
    }
    return new YPointPath(result);
  }

  private static boolean inside(double[] box, YPoint p) {
    return p.getX() >= box[0] && p.getX() <= box[2] && p.getY() >= box[1] && p.getY() <= box[3];
  }

  /**
   * Returns where the segment from inside, which lies in the box, to outside leaves the box.
   */
  private static YPoint exitPoint(double[] box, YPoint inside, YPoint outside) {
    double dx = outside.getX() - inside.getX();
    double dy = outside.getY() - inside.getY();
    double t = 1;
    if (dx > 0) {
      t = Math.min(t, (box[2] - inside.getX()) / dx);
    } else if (dx < 0) {
      t = Math.min(t, (box[0] - inside.getX()) / dx);
    }
    if (dy > 0) {
      t = Math.min(t, (box[3] - inside.getY()) / dy);
    } else if (dy < 0) {
      t = Math.min(t, (box[1] - inside.getY()) / dy);
    }
    return new YPoint(inside.getX() + t * dx, inside.getY() + t * dy);
  }

  /**
   * Arranges the rectangles in rows, in their order, so that the box around them comes close to
   * the given ratio of width to height; the rectangles keep their sizes and get their places, each
   * row is aligned as given, and <code>finalRect</code> is set to the box around them. Returns the
   * number of rows.
   */
  public static int arrangeRectangleRows(Rectangle2D[] rects,
      Rectangle2D finalRect, double preferredRatio, RowAlignment alignment) {
    if (rects.length == 0) {
      finalRect.setRect(0, 0, 0, 0);
      return 0;
    }
    // try the widths of the first k rectangles in a row as row limits, keep the best ratio
    double best = Double.POSITIVE_INFINITY;
    double bestLimit = 0;
    double maxWidth = 0;
    for (Rectangle2D r : rects) {
      maxWidth = Math.max(maxWidth, r.getWidth());
    }
    double prefix = 0;
    for (int k = 0; k < rects.length; k++) {
      prefix += rects[k].getWidth();
      double limit = Math.max(prefix, maxWidth);
      double[] size = fillRows(rects, limit, alignment, false);
      double error = size[1] > 0 ? Math.abs(Math.log((size[0] / size[1]) / preferredRatio)) : 0;
      if (error < best) {
        best = error;
        bestLimit = limit;
      }
    }
    double[] size = fillRows(rects, bestLimit, alignment, true);
    finalRect.setRect(0, 0, size[0], size[1]);
    return (int) size[2];
  }

  /**
   * Fills rows up to the given width; returns the width, height and number of rows, and places the
   * rectangles if <code>place</code> is set.
   */
  private static double[] fillRows(Rectangle2D[] rects, double limit,
      RowAlignment alignment, boolean place) {
    double width = 0;
    double y = 0;
    int rows = 0;
    int start = 0;
    while (start < rects.length) {
      int end = start;
      double rowWidth = 0;
      double rowHeight = 0;
      while (end < rects.length && (end == start || rowWidth + rects[end].getWidth() <= limit)) {
        rowWidth += rects[end].getWidth();
        rowHeight = Math.max(rowHeight, rects[end].getHeight());
        end++;
      }
      if (place) {
        double free = limit - rowWidth;
        double x = alignment == RowAlignment.TRAILING ? free : (alignment == RowAlignment.CENTER ? free * 0.5 : 0);
        double gap = alignment == RowAlignment.JUSTIFIED && end - start > 1 ? free / (end - start - 1) : 0;
        for (int i = start; i < end; i++) {
          rects[i].setRect(x, y, rects[i].getWidth(), rects[i].getHeight());
          x += rects[i].getWidth() + gap;
        }
      }
      width = Math.max(width, alignment == RowAlignment.LEADING ? rowWidth : limit);
      y += rowHeight;
      rows++;
      start = end;
    }
    return new double[]{width, y, rows};
  }
}
