package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.List;

/**
 * Routes the edges at one side of a node: {@link SeriesParallelEdgeRouter} the edges that leave
 * their source, {@link ParallelEdgeRouter} the edges that enter their target. Each of them names
 * the steps in its own way; each pair of names below stands for one step, and the one a router
 * implements serves the other.
 */
interface PathRouter {

  /**
   * The level at which the edge runs horizontally between its port and its column.
   */
  default double computeCoordinate(YPoint portLocation, YPoint cCenter, Edge edge) {
    return edgeOffset(portLocation, cCenter, edge);
  }

  default double edgeOffset(YPoint start, YPoint end, Edge edge) {
    return computeCoordinate(start, end, edge);
  }

  /**
   * The items (endpoint infos) this router routes.
   */
  default List<Object> getObjects() {
    return getItems();
  }

  default List<Object> getItems() {
    return getObjects();
  }

  /**
   * The node at the router's side of the edge.
   */
  default Node getSource(Edge edge) {
    return getTarget(edge);
  }

  default Node getTarget(Edge edge) {
    return getSource(edge);
  }

  YPoint getSourcePoint(LayoutGraph graph, LayoutContext.EndpointInfo info);

  YPoint getTargetPoint(LayoutGraph graph, LayoutContext.EndpointInfo info);

  /**
   * The bends of the horizontal run at the given level between port and column.
   */
  default List<Object> routeStraight(double from, double to, double level) {
    return createBends(from, to, level);
  }

  default List<Object> createBends(double from, double to, double level) {
    return routeStraight(from, to, level);
  }

  /**
   * The bends of an edge that runs around the side of the node's region.
   */
  default List<Object> routeWithDescriptor(double from, double to, double level,
      EdgeLayoutDescriptor descriptor) {
    return createOrthogonalPath(from, to, level, descriptor);
  }

  default List<Object> createOrthogonalPath(double from, double to, double level,
      EdgeLayoutDescriptor descriptor) {
    return routeWithDescriptor(from, to, level, descriptor);
  }

  /**
   * Whether the edge has to run around the side of the node's region.
   */
  boolean needsBend(double from, double to, EdgeLayoutDescriptor descriptor);

  /**
   * The bends of a polyline route between port and column.
   */
  default List<Object> routeFromSource(Edge edge, double from, double to) {
    return createEdgePath(edge, from, to);
  }

  default List<Object> createEdgePath(Edge edge, double from, double to) {
    return routeFromSource(edge, from, to);
  }
}
