/*
 * A graph that also holds a layout: every node has a box, every edge two ports and a list of bends,
 * and nodes and edges may carry label layouts. Subclasses decide where the layouts are stored; the
 * accessors here read and write them through getLayout. Ports are kept relative to the center of
 * their node, so they follow the node when it moves; bends are absolute and stay where they are.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.geom.Rectangle;

import java.util.Iterator;

public abstract class LayoutGraph extends Graph implements IGraphLayout {
  /**
   * Switches read by the stages before their loops; they stay false, so every loop runs in full.
   */
  public static boolean earlyExit;
  public static boolean flag;
  public static boolean controlFlowFlag;

  protected LayoutGraph() {
  }

  public abstract INodeLayout getLayout(Node node);

  public abstract IEdgeLayout getLayout(Edge edge);

  public abstract INodeLabelLayout[] getLabelLayout(Node node);

  public abstract IEdgeLabelLayout[] getLabelLayout(Edge edge);

  /**
   * Returns the node that owns the given label layout, or null.
   */
  public abstract Node getFeature(INodeLabelLayout labelLayout);

  /**
   * Returns the edge that owns the given label layout, or null.
   */
  public abstract Edge getFeature(IEdgeLabelLayout labelLayout);

  public INodeLayout getNodeLayout(Object node) {
    return getLayout((Node) node);
  }

  public IEdgeLayout getEdgeLayout(Object edge) {
    return getLayout((Edge) edge);
  }

  public INodeLabelLayout[] getNodeLabelLayout(Object node) {
    return getLabelLayout((Node) node);
  }

  public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge) {
    return getLabelLayout((Edge) edge);
  }

  public double getX(Node v) {
    return getLayout(v).getX();
  }

  public double getY(Node v) {
    return getLayout(v).getY();
  }

  public double getWidth(Node v) {
    return getLayout(v).getWidth();
  }

  public double getHeight(Node v) {
    return getLayout(v).getHeight();
  }

  public double getCenterX(Node v) {
    INodeLayout nl = getLayout(v);
    return nl.getX() + nl.getWidth() * 0.5;
  }

  public double getCenterY(Node v) {
    INodeLayout nl = getLayout(v);
    return nl.getY() + nl.getHeight() * 0.5;
  }

  public YPoint getCenter(Node v) {
    return new YPoint(getCenterX(v), getCenterY(v));
  }

  /**
   * Moves the node so that its center lies at (x, y).
   */
  public void setCenter(Node v, double x, double y) {
    INodeLayout nl = getLayout(v);
    nl.setLocation(x - nl.getWidth() * 0.5, y - nl.getHeight() * 0.5);
  }

  public void setCenter(Node v, YPoint center) {
    setCenter(v, center.getX(), center.getY());
  }

  /**
   * Returns the upper left corner of the node.
   */
  public YPoint getLocation(Node v) {
    INodeLayout nl = getLayout(v);
    return new YPoint(nl.getX(), nl.getY());
  }

  public void setLocation(Node v, double x, double y) {
    getLayout(v).setLocation(x, y);
  }

  public void setLocation(Node v, YPoint location) {
    setLocation(v, location.getX(), location.getY());
  }

  public void moveBy(Node v, double dx, double dy) {
    INodeLayout nl = getLayout(v);
    nl.setLocation(nl.getX() + dx, nl.getY() + dy);
  }

  public YDimension getSize(Node v) {
    INodeLayout nl = getLayout(v);
    return new YDimension(nl.getWidth(), nl.getHeight());
  }

  /**
   * Changes the size of the node; its upper left corner stays.
   */
  public void setSize(Node v, double width, double height) {
    getLayout(v).setSize(width, height);
  }

  public void setSize(Node v, YDimension size) {
    setSize(v, size.getWidth(), size.getHeight());
  }

  public YRectangle getRectangle(Node v) {
    INodeLayout nl = getLayout(v);
    return new YRectangle(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
  }

  /**
   * The same box as getRectangle.
   */
  public YRectangle getBoundingBox(Node v) {
    return getRectangle(v);
  }

  /**
   * Returns the source port relative to the center of the source node.
   */
  public YPoint getSourcePointRel(Edge e) {
    return getLayout(e).getSourcePoint();
  }

  public YPoint getTargetPointRel(Edge e) {
    return getLayout(e).getTargetPoint();
  }

  public void setSourcePointRel(Edge e, YPoint point) {
    getLayout(e).setSourcePoint(point);
  }

  public void setTargetPointRel(Edge e, YPoint point) {
    getLayout(e).setTargetPoint(point);
  }

  /**
   * Returns the source port in absolute coordinates.
   */
  public YPoint getSourcePointAbs(Edge e) {
    YPoint p = getLayout(e).getSourcePoint();
    Node v = e.source();
    return new YPoint(getCenterX(v) + p.getX(), getCenterY(v) + p.getY());
  }

  public YPoint getTargetPointAbs(Edge e) {
    YPoint p = getLayout(e).getTargetPoint();
    Node w = e.target();
    return new YPoint(getCenterX(w) + p.getX(), getCenterY(w) + p.getY());
  }

  /**
   * Sets the source port from absolute coordinates; it is stored relative to the source node.
   */
  public void setSourcePointAbs(Edge e, YPoint point) {
    Node v = e.source();
    getLayout(e).setSourcePoint(new YPoint(point.getX() - getCenterX(v), point.getY() - getCenterY(v)));
  }

  public void setTargetPointAbs(Edge e, YPoint point) {
    Node w = e.target();
    getLayout(e).setTargetPoint(new YPoint(point.getX() - getCenterX(w), point.getY() - getCenterY(w)));
  }

  /**
   * Returns the bends of the edge as a list of YPoint, from source to target.
   */
  public YList getPointList(Edge e) {
    IEdgeLayout el = getLayout(e);
    YList points = new YList();
    for (int i = 0; i < el.pointCount(); i++) {
      points.add(el.getPoint(i));
    }
    return points;
  }

  public YPointPath getPoints(Edge e) {
    return new YPointPath(getPointList(e));
  }

  /**
   * Replaces the bends of the edge by the given YPoint list; the ports stay.
   */
  public void setPoints(Edge e, YList points) {
    IEdgeLayout el = getLayout(e);
    el.clearPoints();
    for (Iterator it = points.iterator(); it.hasNext(); ) {
      YPoint p = (YPoint) it.next();
      el.addPoint(p.getX(), p.getY());
    }
  }

  public void setPoints(Edge e, YPointPath points) {
    IEdgeLayout el = getLayout(e);
    el.clearPoints();
    for (IPointCursor pc = points.points(); pc.ok(); pc.next()) {
      YPoint p = pc.point();
      el.addPoint(p.getX(), p.getY());
    }
  }

  /**
   * Returns the whole path of the edge: the absolute source port, the bends and the absolute
   * target port.
   */
  public YList getPathList(Edge e) {
    YList path = getPointList(e);
    path.addFirst(getSourcePointAbs(e));
    path.addLast(getTargetPointAbs(e));
    return path;
  }

  public YPointPath getPath(Edge e) {
    return new YPointPath(getPathList(e));
  }

  /**
   * Sets the whole path of the edge: the first point becomes the source port, the last one the
   * target port and the points between them the bends. A path of fewer than two points leaves the
   * edge unchanged.
   */
  public void setPath(Edge e, YList path) {
    if (path.size() < 2) {
      return;
    }
    IEdgeLayout el = getLayout(e);
    el.clearPoints();
    Iterator it = path.iterator();
    setSourcePointAbs(e, (YPoint) it.next());
    for (int i = 1; i < path.size() - 1; i++) {
      YPoint p = (YPoint) it.next();
      el.addPoint(p.getX(), p.getY());
    }
    setTargetPointAbs(e, (YPoint) it.next());
  }

  public void setPath(Edge e, YPointPath path) {
    YList list = new YList();
    for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
      list.add(pc.point());
    }
    setPath(e, list);
  }

  /**
   * Returns the smallest integer rectangle that holds every node box and every edge path, or the
   * rectangle (0, 0, -1, -1) for an empty graph.
   */
  public Rectangle getBoundingBox() {
    double[] bounds = calcBounds();
    if (bounds == null) {
      return new Rectangle(0, 0, -1, -1);
    }
    return new Rectangle((int) bounds[0], (int) bounds[1], (int) (bounds[2] - bounds[0]),
        (int) (bounds[3] - bounds[1]));
  }

  /**
   * The same box as {@link #getBoundingBox()}, as the other rectangle type.
   */
  public com.syvoto.yfiles.algorithms.Rectangle getBoundingBoxInternal() {
    double[] bounds = calcBounds();
    if (bounds == null) {
      return new com.syvoto.yfiles.algorithms.Rectangle(0, 0, -1, -1);
    }
    return new com.syvoto.yfiles.algorithms.Rectangle((int) bounds[0], (int) bounds[1],
        (int) (bounds[2] - bounds[0]), (int) (bounds[3] - bounds[1]));
  }

  /**
   * Returns minimum x, minimum y, maximum x and maximum y rounded outward, or null when there is
   * nothing to bound.
   */
  private double[] calcBounds() {
    double x1 = Double.MAX_VALUE;
    double y1 = Double.MAX_VALUE;
    double x2 = -Double.MAX_VALUE;
    double y2 = -Double.MAX_VALUE;
    for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next()) {
      INodeLayout nl = getLayout(nc.node());
      x1 = Math.min(x1, nl.getX());
      y1 = Math.min(y1, nl.getY());
      x2 = Math.max(x2, nl.getX() + nl.getWidth());
      y2 = Math.max(y2, nl.getY() + nl.getHeight());
    }
    for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next()) {
      for (Iterator it = getPathList(ec.edge()).iterator(); it.hasNext(); ) {
        YPoint p = (YPoint) it.next();
        x1 = Math.min(x1, p.getX());
        y1 = Math.min(y1, p.getY());
        x2 = Math.max(x2, p.getX());
        y2 = Math.max(y2, p.getY());
      }
    }
    if (x1 == Double.MAX_VALUE && y1 == Double.MAX_VALUE) {
      return null;
    }
    return new double[]{Math.floor(x1), Math.floor(y1), Math.ceil(x2), Math.ceil(y2)};
  }
}
