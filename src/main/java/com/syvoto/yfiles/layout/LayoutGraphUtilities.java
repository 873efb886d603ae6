/*
 * Static helpers for layout graphs in the form the newer layout algorithms call them: bounding
 * boxes, edge path resets and clipping, and checks on label boxes.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LayoutGraphUtilities {
  private LayoutGraphUtilities() {
  }

  /**
   * Tells whether the label box holds a value that is not a finite number, or a negative size.
   */
  public static boolean hasInvalidBounds(YOrientedRectangle box) {
    return LayoutTool.hasInvalidBounds(box);
  }

  /**
   * Turns a box whose text would read upside down by half a turn around its center.
   */
  public static void autoFlipBox(YOrientedRectangle box) {
    LayoutTool.autoFlipBox(box);
  }

  /**
   * Removes the bends of all edges and, if resetPorts is set, moves all ports to the node centers.
   */
  public static void resetPaths(LayoutGraph graph, boolean resetPorts) {
    LayoutTool.resetPaths(graph, resetPorts);
  }

  /**
   * Turns the edge layout around: the bends come in reverse order and the two ports swap places.
   */
  public static void reverseEdgeLayout(IEdgeLayout layout) {
    LayoutTool.reverseEdgeLayout(layout);
  }

  /**
   * Returns the box around the boxes of the given nodes.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes) {
    return getBoundingBox(graph, nodes, null, false, false, false);
  }

  /**
   * Returns the box around the given nodes and edge paths, with their labels if includeLabels is
   * set.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes, IEdgeCursor edges,
      boolean includeLabels) {
    return getBoundingBox(graph, nodes, edges, includeLabels, includeLabels, false);
  }

  /**
   * Returns the box around the given nodes and edge paths; node labels, edge labels and node halos
   * count where the matching flag is set. An empty selection gives an empty box at the origin.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, INodeCursor nodes, IEdgeCursor edges,
      boolean includeNodeLabels, boolean includeEdgeLabels, boolean includeHalos) {
    double[] bounds = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      Node n = nodes.node();
      INodeLayout nl = graph.getLayout(n);
      NodeHalo halo = includeHalos ? NodeHalo.getHalo(graph, n) : NodeHalo.ZERO_HALO;
      add(bounds, nl.getX() - halo.left, nl.getY() - halo.top);
      add(bounds, nl.getX() + nl.getWidth() + halo.right, nl.getY() + nl.getHeight() + halo.bottom);
      if (includeNodeLabels) {
        INodeLabelLayout[] labels = graph.getLabelLayout(n);
        for (int i = 0; i < labels.length; i++) {
          add(bounds, labels[i].getBox());
        }
      }
    }
    if (edges != null) {
      for (edges.toFirst(); edges.ok(); edges.next()) {
        Edge e = edges.edge();
        for (Iterator it = graph.getPathList(e).iterator(); it.hasNext(); ) {
          YPoint p = (YPoint) it.next();
          add(bounds, p.getX(), p.getY());
        }
        if (includeEdgeLabels) {
          IEdgeLabelLayout[] labels = graph.getLabelLayout(e);
          for (int i = 0; i < labels.length; i++) {
            add(bounds, labels[i].getBox());
          }
        }
      }
    }
    if (bounds[0] > bounds[2]) {
      return new Rectangle2D(0, 0, 0, 0);
    }
    return new Rectangle2D(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
  }

  private static void add(double[] bounds, double x, double y) {
    bounds[0] = Math.min(bounds[0], x);
    bounds[1] = Math.min(bounds[1], y);
    bounds[2] = Math.max(bounds[2], x);
    bounds[3] = Math.max(bounds[3], y);
  }

  private static void add(double[] bounds, YRectangle box) {
    add(bounds, box.getX(), box.getY());
    add(bounds, box.getX() + box.getWidth(), box.getY() + box.getHeight());
  }

  /**
   * Returns the visible part of the edge path: it starts where the path leaves the box of the
   * source node for the last time and ends where it first enters the box of the target node. A
   * path that never leaves its source box is returned whole.
   */
  public static YPointPath clipEdgePathOnBounds(LayoutGraph graph, Edge edge) {
    List<YPoint> points = new ArrayList<YPoint>();
    for (Iterator it = graph.getPathList(edge).iterator(); it.hasNext(); ) {
      points.add((YPoint) it.next());
    }
    YRectangle source = graph.getRectangle(edge.source());
    YRectangle target = graph.getRectangle(edge.target());
    // last point inside the source box
    int first = 0;
    for (int i = 0; i < points.size(); i++) {
      if (source.contains(points.get(i))) {
        first = i;
      }
    }
    // first point inside the target box after that
    int last = points.size() - 1;
    for (int i = points.size() - 1; i > first; i--) {
      if (target.contains(points.get(i))) {
        last = i;
      }
    }
    YList result = new YList();
    if (first >= last) {
      for (YPoint p : points) {
        result.add(p);
      }
      return new YPointPath(result);
    }
    YPoint start = points.get(first);
    if (source.contains(start)) {
      start = exitPoint(source, start, points.get(first + 1));
    }
    result.add(start);
    for (int i = first + 1; i < last; i++) {
      result.add(points.get(i));
    }
    YPoint end = points.get(last);
    if (target.contains(end)) {
      end = exitPoint(target, end, points.get(last - 1));
    }
    result.add(end);
    return new YPointPath(result);
  }

  /**
   * Returns the point where the segment from inside, which lies in the box, to outside crosses
   * the border of the box; outside itself if it lies in the box too.
   */
  private static YPoint exitPoint(YRectangle box, YPoint inside, YPoint outside) {
    double dx = outside.getX() - inside.getX();
    double dy = outside.getY() - inside.getY();
    double t = 1;
    if (dx > 0) {
      t = Math.min(t, (box.getX() + box.getWidth() - inside.getX()) / dx);
    } else if (dx < 0) {
      t = Math.min(t, (box.getX() - inside.getX()) / dx);
    }
    if (dy > 0) {
      t = Math.min(t, (box.getY() + box.getHeight() - inside.getY()) / dy);
    } else if (dy < 0) {
      t = Math.min(t, (box.getY() - inside.getY()) / dy);
    }
    return new YPoint(inside.getX() + t * dx, inside.getY() + t * dy);
  }

  /**
   * Arranges the rectangles in rows; see
   * {@link LayoutTool#arrangeRectangleRows(com.syvoto.yfiles.algorithms.geom.Rectangle2D[], com.syvoto.yfiles.algorithms.geom.Rectangle2D, double, RowAlignment)}.
   */
  public static int arrangeRectangleRows(Rectangle2D[] rects, Rectangle2D finalRect, double preferredRatio,
      RowAlignment alignment) {
    return LayoutTool.arrangeRectangleRows(rects, finalRect, preferredRatio, alignment);
  }
}
