package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The region that a node (with its labels and halo) or an edge occupies, as a set of rectangles.
 * The routers route the edges at a node around this region: the edges leave it below its
 * {@link #getBaseCoordinate() base coordinate} and enter it above its {@link #getBaseLevel() base
 * level}, and the {@link #getRoutingBounds() routing bounds} are its horizontal extent.
 */
class LayoutContext {
  private final List<YRectangle> rectangles = new ArrayList<YRectangle>();

  /**
   * Creates an empty region.
   */
  LayoutContext() {
  }

  /**
   * Creates the region covered by the path of the given edge.
   */
  LayoutContext(LayoutGraph graph, Edge edge) {
    IEdgeLayout layout = graph.getLayout(edge);
    YPoint last = graph.getSourcePointAbs(edge);
    for (int i = 0; i < layout.pointCount(); i++) {
      YPoint point = layout.getPoint(i);
      addSegment(last, point);
      last = point;
    }
    addSegment(last, graph.getTargetPointAbs(edge));
  }

  private void addSegment(YPoint p1, YPoint p2) {
    double x = Math.min(p1.getX(), p2.getX());
    double y = Math.min(p1.getY(), p2.getY());
    addRectangle(new YRectangle(x, y, Math.abs(p1.getX() - p2.getX()), Math.abs(p1.getY() - p2.getY())));
  }

  /**
   * Adds a rectangle to the region.
   */
  public void addRectangle(YRectangle rectangle) {
    rectangles.add(rectangle);
  }

  public boolean isEmpty() {
    return rectangles.isEmpty();
  }

  /**
   * The bottom of the region, below which the edges leave it; 0 for an empty region.
   */
  public double getBaseCoordinate() {
    if (rectangles.isEmpty()) {
      return 0;
    }
    double max = -Double.MAX_VALUE;
    for (YRectangle r : rectangles) {
      max = Math.max(max, r.getY() + r.getHeight());
    }
    return max;
  }

  /**
   * The top of the region, above which the edges enter it; 0 for an empty region.
   */
  public double getBaseLevel() {
    if (rectangles.isEmpty()) {
      return 0;
    }
    double min = Double.MAX_VALUE;
    for (YRectangle r : rectangles) {
      min = Math.min(min, r.getY());
    }
    return min;
  }

  /**
   * The horizontal extent of the region.
   */
  public RoutingBounds getRoutingBounds() {
    if (rectangles.isEmpty()) {
      return new RoutingBounds(0, 0);
    }
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    for (YRectangle r : rectangles) {
      min = Math.min(min, r.getX());
      max = Math.max(max, r.getX() + r.getWidth());
    }
    return new RoutingBounds(min, max);
  }

  /**
   * The horizontal extent of a region, the range that the edges at its node pass or run around.
   * The source side's router names its ends lower and upper bound, the target side's router min
   * and max.
   */
  static final class RoutingBounds {
    private final double minX;
    private final double maxX;

    RoutingBounds(double minX, double maxX) {
      this.minX = minX;
      this.maxX = maxX;
    }

    public double getMinX() {
      return minX;
    }

    public double getMaxX() {
      return maxX;
    }

    /**
     * The left end of the range that edges may use.
     */
    public double getMinLimit() {
      return minX;
    }

    public double getLowerBound() {
      return minX;
    }

    public double getUpperBound() {
      return maxX;
    }

    public double getMidpoint() {
      return (minX + maxX) * 0.5;
    }
  }

  /**
   * The part of an edge's route that one router handles: from the source point to the point,
   * both in absolute coordinates. At the source node that is from the source port to the column
   * in which the edge runs down; at the target node from that column to the target port.
   */
  static final class EndpointInfo {
    private final Edge edge;
    private final YPoint sourcePoint;
    private final YPoint point;

    EndpointInfo(Edge edge, YPoint sourcePoint, YPoint point) {
      this.edge = edge;
      this.sourcePoint = sourcePoint;
      this.point = point;
    }

    public Edge getEdge() {
      return edge;
    }

    public YPoint getSourcePoint() {
      return sourcePoint;
    }

    public YPoint getPoint() {
      return point;
    }
  }
}
