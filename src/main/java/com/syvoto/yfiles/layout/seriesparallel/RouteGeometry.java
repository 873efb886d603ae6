package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.List;

/**
 * Measures the room that the edges at one side of a node need, from their endpoint infos: each
 * info runs from the port to the column (at the source) or from the column to the port (at the
 * target). The source side's router and the target side's router ask under their own names.
 */
final class RouteGeometry {
  private RouteGeometry() {
  }

  /**
   * The room for the stacked horizontal runs of the edges that leave their source towards a column
   * right of their port: one edge-to-edge distance per such edge but the first, and for octilinear
   * routes the two diagonal corners of each route.
   */
  static double computeOffset(List<Object> items, Graph graph, boolean atSource,
      SeriesParallelContext context, LayoutContext layoutContext) {
    return stackHeight(items, atSource, context);
  }

  /**
   * The room for the stacked horizontal runs of the edges that enter their target from a column
   * right of their port: one edge-to-edge distance per such edge but the first, and for octilinear
   * routes the two diagonal corners of each route.
   */
  static double calculateEdgeSpace(List<Object> items, Graph graph, boolean atSource,
      SeriesParallelContext context, LayoutContext layoutContext) {
    return stackHeight(items, atSource, context);
  }

  /**
   * The gap below the source node before the first horizontal run: the longest minimum first
   * segment of the edges.
   */
  static double computeMaxGap(List<Object> items, SeriesParallelContext context) {
    return longestEndSegment(items, true, context);
  }

  /**
   * The gap above the target node below the last horizontal run: the longest minimum last segment
   * of the edges.
   */
  static double calculateNodeUpperBound(List<Object> items, SeriesParallelContext context) {
    return longestEndSegment(items, false, context);
  }

  /**
   * The height over which the slanted segments of polyline routes at the source run: the widest
   * horizontal distance between port and column times the minimum slope, at least the minimum
   * polyline segment length when any edge is slanted.
   */
  static double computeBase(List<Object> items, boolean atSource, SeriesParallelContext context) {
    return slantHeight(items, atSource, context);
  }

  /**
   * The height over which the slanted segments of polyline routes at the target run.
   */
  static double calculateLineThreshold(List<Object> items, boolean atSource, SeriesParallelContext context) {
    return slantHeight(items, atSource, context);
  }

  private static double stackHeight(List<Object> items, boolean atSource, SeriesParallelContext context) {
    int count = 0;
    for (Object item : items) {
      LayoutContext.EndpointInfo info = (LayoutContext.EndpointInfo) item;
      YPoint port = atSource ? info.getSourcePoint() : info.getPoint();
      YPoint column = atSource ? info.getPoint() : info.getSourcePoint();
      if (column.getX() > port.getX()) {
        count++;
      }
    }
    double corners = context.isOctilinear() ? 2 * context.getPreferredOctilinearSpacing() : 0;
    return Math.max(0, count - 1) * context.getMinEdgeToEdgeDistance() + corners;
  }

  private static double longestEndSegment(List<Object> items, boolean first, SeriesParallelContext context) {
    double length = 0;
    for (Object item : items) {
      EdgeLayoutDescriptor descriptor =
          context.getEdgeLayoutDescriptor(((LayoutContext.EndpointInfo) item).getEdge());
      length = Math.max(length, first ? descriptor.getMinimumFirstSegmentLength()
          : descriptor.getMinimumLastSegmentLength());
    }
    return length;
  }

  private static double slantHeight(List<Object> items, boolean atSource, SeriesParallelContext context) {
    double width = 0;
    for (Object item : items) {
      LayoutContext.EndpointInfo info = (LayoutContext.EndpointInfo) item;
      width = Math.max(width, Math.abs(info.getPoint().getX() - info.getSourcePoint().getX()));
    }
    if (width < 0.01) {
      return 0;
    }
    return Math.max(width * context.getMinSlope(), context.getMinPolylineSegmentLength());
  }
}
