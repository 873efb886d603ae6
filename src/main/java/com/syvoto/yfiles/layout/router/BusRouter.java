package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes the edges of each bus (the edges whose {@link BusDescriptor}s share a bus id) along one
 * shared backbone segment: the {@link BusSegmentRouter} finds the free corridors between the nodes
 * and ranks the segments through them, and every edge of the bus runs from its source straight to
 * the best segment, along it, and straight on to its target.
 */
public class BusRouter implements ILayoutAlgorithm {
  static final double EPSILON = 1.0e-6;

  /**
   * The key under which the edges to route are marked, unless another key is set.
   */
  public static final Object DEFAULT_AFFECTED_EDGES_DPKEY = "y.layout.router.BusRouter.DEFAULT_AFFECTED_EDGES_DPKEY";

  /**
   * The key under which the {@link BusDescriptor} of an edge is given.
   */
  public static final EdgeDpKey<BusDescriptor> EDGE_DESCRIPTOR_DPKEY =
      new EdgeDpKey<BusDescriptor>(BusRouter.class, "EDGE_DESCRIPTOR_DPKEY");

  /**
   * The key that marks the dummy nodes standing for free space rectangles.
   */
  static final NodeDpKey<Object> BOUNDING_RECTANGLE_DPKEY =
      new NodeDpKey<Object>(BusRouter.class, "BOUNDING_RECTANGLE_DPKEY");

  private static final Object DEFAULT_BUS = new Object();
  private static final int MAX_CANDIDATES = 5;

  private Object affectedEdgesDpKey = DEFAULT_AFFECTED_EDGES_DPKEY;
  private int minimumDistanceToNode = 10;
  private int minimumDistanceToEdge = 5;
  private boolean gridRoutingEnabled;
  private int gridSpacing = 10;
  private final GridInfo gridInfo = new GridInfo();
  private double minimumBackboneSegmentLength = 100;

  public Object getAffectedEdgesDpKey() {
    return affectedEdgesDpKey;
  }

  public void setAffectedEdgesDpKey(Object key) {
    this.affectedEdgesDpKey = key;
  }

  public int getMinimumDistanceToNode() {
    return minimumDistanceToNode;
  }

  public void setMinimumDistanceToNode(int distance) {
    this.minimumDistanceToNode = distance;
  }

  public int getMinimumDistanceToEdge() {
    return minimumDistanceToEdge;
  }

  public boolean isGridRoutingEnabled() {
    return gridRoutingEnabled;
  }

  public int getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(int spacing) {
    this.gridSpacing = spacing;
  }

  /**
   * Returns the grid the backbones are placed on when grid routing is enabled.
   */
  public GridInfo getGridInfo() {
    return gridInfo;
  }

  /**
   * Routes the affected edges, bus by bus; edges with a fixed descriptor and self-loops keep their
   * routes.
   */
  public void applyLayout(LayoutGraph graph) {
    IDataProvider affected = graph.getDataProvider(affectedEdgesDpKey);
    IDataProvider descriptors = graph.getDataProvider(EDGE_DESCRIPTOR_DPKEY);
    Map<Object, EdgeList> buses = new LinkedHashMap<Object, EdgeList>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if ((affected != null && !affected.getBool(edge)) || edge.isSelfLoop()) {
        continue;
      }
      Object descriptor = descriptors != null ? descriptors.get(edge) : null;
      Object busId = DEFAULT_BUS;
      if (descriptor instanceof BusDescriptor) {
        if (((BusDescriptor) descriptor).isFixed()) {
          continue;
        }
        busId = ((BusDescriptor) descriptor).getBusId();
      }
      EdgeList edges = buses.get(busId);
      if (edges == null) {
        edges = new EdgeList();
        buses.put(busId, edges);
      }
      edges.add(edge);
    }
    for (EdgeList edges : buses.values()) {
      routeBus(graph, edges);
    }
  }

  private void routeBus(LayoutGraph graph, EdgeList edges) {
    NodeList nodes = new NodeList();
    java.util.Set<Node> seen = new java.util.HashSet<Node>();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (seen.add(edge.source())) {
        nodes.add(edge.source());
      }
      if (seen.add(edge.target())) {
        nodes.add(edge.target());
      }
    }
    BusSegmentRouter segmentRouter = new BusSegmentRouter(this);
    segmentRouter.setMinLength(minimumBackboneSegmentLength);
    segmentRouter.setMaxCount(MAX_CANDIDATES);
    List<Object> candidates = segmentRouter.routeBuses(graph, nodes.nodes());
    for (Object o : candidates) {
      Node dummy = ((RouteCandidate) o).getNode();
      if (dummy != null && dummy.getGraph() == graph) {
        graph.removeNode(dummy);
      }
    }
    if (candidates.isEmpty()) {
      return;
    }
    // the best ranked candidate among those whose connectors cross the fewest nodes
    RouteCandidate backbone = null;
    int fewest = Integer.MAX_VALUE;
    for (Object o : candidates) {
      RouteCandidate candidate = (RouteCandidate) o;
      int crossings = countNodeCrossings(graph, edges, candidate);
      if (crossings < fewest) {
        fewest = crossings;
        backbone = candidate;
      }
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      List<YPoint> route = route(graph, edge, backbone);
      YPoint[] points = toPointArray(route.toArray(new YPoint[route.size()]));
      YList bends = new YList();
      for (int i = 1; i < points.length - 1; i++) {
        bends.add(points[i]);
      }
      graph.setPoints(edge, bends);
      graph.setSourcePointAbs(edge, points[0]);
      graph.setTargetPointAbs(edge, points[points.length - 1]);
    }
  }

  /**
   * Counts how many nodes, their own end nodes included, the routes of the edges along the given
   * backbone would run through.
   */
  private static int countNodeCrossings(LayoutGraph graph, EdgeList edges, RouteCandidate backbone) {
    int count = 0;
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      List<YPoint> points = route(graph, edge, backbone);
      for (com.syvoto.yfiles.algorithms.INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        // the interior of the node, so that a port on its border does not count
        INodeLayout layout = graph.getNodeLayout(nc.node());
        com.syvoto.yfiles.algorithms.YRectangle bounds = new com.syvoto.yfiles.algorithms.YRectangle(
            layout.getX() + EPSILON, layout.getY() + EPSILON, layout.getWidth() - 2 * EPSILON, layout.getHeight() - 2 * EPSILON);
        for (int i = 0; i + 1 < points.size(); i++) {
          if (new com.syvoto.yfiles.algorithms.LineSegment(points.get(i), points.get(i + 1)).intersects(bounds)) {
            count++;
            break;
          }
        }
      }
    }
    return count;
  }

  /**
   * The points of the edge's route along the backbone: the source port, the bends where the
   * connectors meet the backbone and the target port.
   */
  private static List<YPoint> route(LayoutGraph graph, Edge edge, RouteCandidate backbone) {
    boolean horizontal = backbone.isHorizontal();
    double coordinate = backbone.getCoordinate();
    List<YPoint> points = new ArrayList<YPoint>(4);
    INodeLayout source = graph.getNodeLayout(edge.source());
    INodeLayout target = graph.getNodeLayout(edge.target());
    double sourceCenter = horizontal ? centerX(source) : centerY(source);
    double targetCenter = horizontal ? centerX(target) : centerY(target);
    points.addAll(connect(source, coordinate, horizontal, targetCenter));
    List<YPoint> targetEnd = connect(target, coordinate, horizontal, sourceCenter);
    for (int i = targetEnd.size() - 1; i >= 0; i--) {
      points.add(targetEnd.get(i));
    }
    return points;
  }

  /**
   * The port of a node towards the backbone, followed by the point where its connector meets the
   * backbone, if the backbone does not run through the node.
   * @param toward the coordinate along the backbone that the edge heads for
   */
  private static List<YPoint> connect(INodeLayout layout, double coordinate, boolean horizontal, double toward) {
    List<YPoint> result = new ArrayList<YPoint>(2);
    double min = horizontal ? layout.getY() : layout.getX();
    double max = min + (horizontal ? layout.getHeight() : layout.getWidth());
    double center = horizontal ? centerX(layout) : centerY(layout);
    if (coordinate < min || coordinate > max) {
      double side = coordinate < min ? min : max;
      result.add(horizontal ? new YPoint(center, side) : new YPoint(side, center));
      result.add(horizontal ? new YPoint(center, coordinate) : new YPoint(coordinate, center));
    } else {
      double low = horizontal ? layout.getX() : layout.getY();
      double high = low + (horizontal ? layout.getWidth() : layout.getHeight());
      double side = toward > center ? high : low;
      result.add(horizontal ? new YPoint(side, coordinate) : new YPoint(coordinate, side));
    }
    return result;
  }

  private static double centerX(INodeLayout layout) {
    return layout.getX() + layout.getWidth() * 0.5;
  }

  private static double centerY(INodeLayout layout) {
    return layout.getY() + layout.getHeight() * 0.5;
  }

  /**
   * Compares two values with a tolerance of {@link #EPSILON}.
   */
  static int compareValues(double v1, double v2) {
    if (v1 < v2 - EPSILON) {
      return -1;
    }
    return v1 > v2 + EPSILON ? 1 : 0;
  }

  static boolean isEqual(double v1, double v2) {
    return Math.abs(v1 - v2) < EPSILON;
  }

  /**
   * Returns the points without consecutive duplicates.
   */
  static YPoint[] toPointArray(YPoint[] points) {
    List<YPoint> result = new ArrayList<YPoint>(points.length);
    for (int i = 0; i < points.length; i++) {
      YPoint last = result.isEmpty() ? null : result.get(result.size() - 1);
      if (last == null || !isEqual(last.x, points[i].x) || !isEqual(last.y, points[i].y)) {
        result.add(points[i]);
      }
    }
    return result.toArray(new YPoint[result.size()]);
  }

  /**
   * Returns the rectangle around the segment, grown by the given distance on every side.
   */
  static Rectangle2D createSegmentBounds(AxisSegment segment, double distance) {
    double x = Math.min(segment.getX1(), segment.getX2());
    double y = Math.min(segment.getY1(), segment.getY2());
    return createEnlargedBounds(x, y, Math.abs(segment.getX2() - segment.getX1()),
        Math.abs(segment.getY2() - segment.getY1()), distance);
  }

  /**
   * Returns the given rectangle grown by the given distance on every side.
   */
  static Rectangle2D createEnlargedBounds(double x, double y, double width, double height, double distance) {
    return new Rectangle2D(x - distance, y - distance, width + 2 * distance, height + 2 * distance);
  }

  /**
   * Returns the sides of the node: top, right, bottom and left.
   */
  static AxisSegment[] getSides(INodeLayout layout) {
    double x1 = layout.getX();
    double y1 = layout.getY();
    double x2 = x1 + layout.getWidth();
    double y2 = y1 + layout.getHeight();
    return new AxisSegment[] {
        new AxisSegment(x1, y1, x2, y1),
        new AxisSegment(x2, y1, x2, y2),
        new AxisSegment(x1, y2, x2, y2),
        new AxisSegment(x1, y1, x1, y2)
    };
  }

  /**
   * Returns the grid line next to the value: the first at or above it if <code>up</code>, else the
   * last at or below it.
   */
  static double snapToGrid(double value, int gridOrigin, int gridSpacing, boolean up) {
    double steps = (value - gridOrigin) / gridSpacing;
    return gridOrigin + (up ? Math.ceil(steps - EPSILON) : Math.floor(steps + EPSILON)) * gridSpacing;
  }

  /**
   * Returns the grid line in the range that is closest to the value, or NaN if none lies in it.
   */
  static double snapToGridInRange(double value, int gridOrigin, int gridSpacing, double min, double max) {
    double nearest = gridOrigin + Math.round((value - gridOrigin) / (double) gridSpacing) * (double) gridSpacing;
    if (nearest >= min - EPSILON && nearest <= max + EPSILON) {
      return nearest;
    }
    double first = snapToGrid(min, gridOrigin, gridSpacing, true);
    double last = snapToGrid(max, gridOrigin, gridSpacing, false);
    if (first > max + EPSILON) {
      return Double.NaN;
    }
    return Math.abs(first - value) <= Math.abs(last - value) ? first : last;
  }

  /**
   * The origin of the grid the backbones are placed on.
   */
  public static class GridInfo {
    private YPoint gridOrigin = new YPoint(0, 0);

    public YPoint getGridOrigin() {
      return gridOrigin;
    }
  }
}
