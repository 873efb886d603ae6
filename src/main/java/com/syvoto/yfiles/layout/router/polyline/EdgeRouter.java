package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.router.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes edges orthogonally around the nodes of the graph. The routing area is partitioned into
 * rectangular cells along the borders of the nodes (and of the other obstacles the partition
 * extensions add); a {@link PathSearch} finds the cheapest chain of cells for each edge, and each
 * straight run of that chain becomes a segment placed within the range all its cells allow.
 */
public class EdgeRouter implements ILayoutAlgorithm {
  private static final double EPSILON = 1.0e-6;
  private static final double PARTITION_MARGIN = 50;

  /**
   * The key under which the edges to route are marked, unless another key is set.
   */
  public static final Object AFFECTED_EDGES_DPKEY = "y.layout.router.polyline.EdgeRouter.AFFECTED_EDGES_DPKEY";

  /**
   * The key under which an {@link EdgeLayoutDescriptor} may be given for an edge.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      new EdgeDpKey<EdgeLayoutDescriptor>(EdgeRouter.class, "EDGE_LAYOUT_DESCRIPTOR_DPKEY");

  /**
   * The key under which a crossing cost factor may be given for an edge label.
   */
  public static final Object LABEL_CROSSING_PENALTY_FACTOR_DPKEY =
      "y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_PENALTY_FACTOR_DPKEY";

  /**
   * The key under which the group of parallel edges that an edge belongs to is registered.
   */
  public static final EdgeDpKey<EdgeGroupPathSearchExtension.EdgeGroup> EDGE_GROUP_DP_KEY =
      new EdgeDpKey<EdgeGroupPathSearchExtension.EdgeGroup>(EdgeRouter.class, "EDGE_GROUP_DP_KEY");

  /**
   * The key under which the edge groups at common ports are registered while the edges are routed.
   */
  static final EdgeDpKey<Object> PORT_EDGE_GROUP_DPKEY = new EdgeDpKey<Object>(EdgeRouter.class, "PORT_EDGE_GROUP_DPKEY");

  /**
   * The key of the map that holds, per edge, its registrations in the cells it runs through.
   */
  static final EdgeDpKey<Object> CELL_REGISTRATIONS_DPKEY = new EdgeDpKey<Object>(EdgeRouter.class, "CELL_REGISTRATIONS_DPKEY");

  private Scope scope = Scope.ROUTE_ALL_EDGES;
  private Object affectedEdgesDpKey = AFFECTED_EDGES_DPKEY;
  private double minimumNodeToEdgeDistance = 10;
  private boolean edgeLabelConsiderationEnabled;
  private Grid grid;
  private EdgeLayoutDescriptor defaultEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private GraphPartition partition;
  private LayoutGraph graph;

  private ILayoutAlgorithm coreLayout;

  public EdgeRouter() {
  }

  /**
   * Creates a router that runs the given core layout before it routes the edges; null for none.
   */
  public EdgeRouter(ILayoutAlgorithm coreLayout) {
    this.coreLayout = coreLayout;
  }

  public Scope getScope() {
    return scope;
  }

  public void setScope(Scope scope) {
    this.scope = scope;
  }

  public Object getAffectedEdgesDpKey() {
    return affectedEdgesDpKey;
  }

  public void setAffectedEdgesDpKey(Object affectedEdgesDpKey) {
    this.affectedEdgesDpKey = affectedEdgesDpKey;
  }

  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  /**
   * Whether the labels of edges that are not routed are obstacles for the routed ones.
   */
  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  public void setEdgeLabelConsiderationEnabled(boolean enabled) {
    this.edgeLabelConsiderationEnabled = enabled;
  }

  /**
   * Returns the grid the segments are placed on, or null.
   */
  public Grid getGrid() {
    return grid;
  }

  public void setGrid(Grid grid) {
    this.grid = grid;
  }

  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return defaultEdgeLayoutDescriptor;
  }

  /**
   * Returns the descriptor given for the edge under {@link #EDGE_LAYOUT_DESCRIPTOR_DPKEY}, else the
   * default one.
   */
  public EdgeLayoutDescriptor getEdgeLayoutDescriptor(Edge edge) {
    LayoutGraph g = graph != null ? graph : (LayoutGraph) edge.getGraph();
    IDataProvider dp = g.getDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    if (dp != null) {
      Object descriptor = dp.get(edge);
      if (descriptor instanceof EdgeLayoutDescriptor) {
        return (EdgeLayoutDescriptor) descriptor;
      }
    }
    return defaultEdgeLayoutDescriptor;
  }

  /**
   * Returns the partition of the current run, or null outside a run.
   */
  public GraphPartition getPartition() {
    return partition;
  }

  /**
   * Whether the given edge is routed: with scope {@link Scope#ROUTE_ALL_EDGES} every edge, else
   * the edges marked under the affected edges key, and, with
   * {@link Scope#ROUTE_EDGES_AT_AFFECTED_NODES}, the edges at marked nodes.
   */
  public boolean isAffected(Edge edge, Graph graph) {
    if (scope == Scope.ROUTE_ALL_EDGES) {
      return true;
    }
    IDataProvider dp = graph.getDataProvider(affectedEdgesDpKey);
    if (dp == null) {
      return false;
    }
    if (scope == Scope.ROUTE_EDGES_AT_AFFECTED_NODES) {
      return dp.getBool(edge) || dp.getBool(edge.source()) || dp.getBool(edge.target());
    }
    return dp.getBool(edge);
  }

  /**
   * Routes the affected edges of the graph.
   */
  public void applyLayout(LayoutGraph graph) {
    if (coreLayout != null) {
      coreLayout.applyLayout(graph);
    }
    this.graph = graph;
    EdgeList edges = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (isAffected(ec.edge(), graph)) {
        edges.add(ec.edge());
      }
    }
    if (edges.isEmpty()) {
      this.graph = null;
      return;
    }
    boolean ownRegistrations = graph.getDataProvider(CELL_REGISTRATIONS_DPKEY) == null;
    if (ownRegistrations) {
      graph.addDataProvider(CELL_REGISTRATIONS_DPKEY, Maps.createHashedEdgeMap());
    }
    PathSearchConfiguration configuration = new PathSearchConfiguration(graph, this);
    List<IGraphPartitionExtension> partitionExtensions = new ArrayList<IGraphPartitionExtension>();
    partitionExtensions.add(new NodeObstacleExtension());
    partitionExtensions.add(new NodeObstacleBuilder());
    partitionExtensions.add(new PortObstacleBuilder());
    partitionExtensions.add(new GridPartitionExtension());
    partitionExtensions.add(new EdgeLabelObstacleExtension());
    partitionExtensions.add(new CellPieceTracker());
    partition = new GraphPartition(partitionExtensions);
    try {
      partition.init(configuration, routingArea(graph));
      PathSearch pathSearch = new PathSearch();
      pathSearch.addPathSearchExtension(new PortPointResolver());
      pathSearch.addPathSearchExtension(new PenaltyPathSearch());
      pathSearch.addPathSearchExtension(new CrossingPenaltyExtension());
      pathSearch.addPathSearchExtension(new GroupNodePenaltyExtension());
      pathSearch.addPathSearchExtension(new NodeLabelPenaltyExtension());
      pathSearch.addPathSearchExtension(new PartitionGridReentranceExtension());
      pathSearch.addPathSearchExtension(new SelfLoopPenaltyExtension());
      pathSearch.addPathSearchExtension(new NodeToEdgeDistanceExtension());
      pathSearch.addPathSearchExtension(new EdgeDistancePenaltyExtension());
      pathSearch.addPathSearchExtension(new SourceTargetOverlapExtension());
      pathSearch.addPathSearchExtension(new NodePortBorders());
      pathSearch.addPathSearchExtension(new ParallelEdgeAligner());
      PathSearchResult result = pathSearch.findPaths(configuration, partition, edges);
      List<EdgeInfo> infos = new ArrayList<EdgeInfo>();
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (result.getPath(edge) != null) {
          EdgeInfo info = result.getEdgeInfo(edge);
          info.assignLocations(graph);
          infos.add(info);
        }
      }
      distributeSegments(infos, configuration);
      for (EdgeInfo info : infos) {
        applyRoute(graph, info.getEdge(), info.calculatePathPoints());
      }
    } finally {
      partition.clear();
      partition = null;
      if (ownRegistrations) {
        graph.removeDataProvider(CELL_REGISTRATIONS_DPKEY);
      }
      this.graph = null;
    }
  }

  /**
   * Places the segments that share a stretch of the routing area apart from each other: segments of
   * one orientation whose extensions and location ranges overlap form a channel, ordered by their
   * current locations, whose locations a {@link SegmentLocationAssigner} assigns.
   */
  private static void distributeSegments(List<EdgeInfo> infos, PathSearchConfiguration configuration) {
    for (int orientation = 0; orientation < 2; orientation++) {
      boolean vertical = orientation == 0;
      List<SegmentInfo> segments = new ArrayList<SegmentInfo>();
      for (EdgeInfo info : infos) {
        for (int i = 0; i < info.segmentCount(); i++) {
          SegmentInfo segment = info.getSegmentInfo(i);
          if (segment.isVertical() == vertical && !segment.isFixed()) {
            segments.add(segment);
          }
        }
      }
      int count = segments.size();
      int[] component = new int[count];
      for (int i = 0; i < count; i++) {
        component[i] = i;
      }
      for (int i = 0; i < count; i++) {
        for (int j = i + 1; j < count; j++) {
          if (shareChannel(segments.get(i), segments.get(j))) {
            int ci = root(component, i);
            int cj = root(component, j);
            component[ci] = cj;
          }
        }
      }
      java.util.Map<Integer, List<SegmentInfo>> channels = new java.util.LinkedHashMap<Integer, List<SegmentInfo>>();
      for (int i = 0; i < count; i++) {
        Integer key = Integer.valueOf(root(component, i));
        List<SegmentInfo> members = channels.get(key);
        if (members == null) {
          members = new ArrayList<SegmentInfo>();
          channels.put(key, members);
        }
        members.add(segments.get(i));
      }
      for (List<SegmentInfo> members : channels.values()) {
        if (members.size() < 2) {
          continue;
        }
        java.util.Collections.sort(members, new java.util.Comparator<SegmentInfo>() {
          public int compare(SegmentInfo s1, SegmentInfo s2) {
            return Double.compare(s1.getLocation(), s2.getLocation());
          }
        });
        Channel channel = new Channel(vertical, members);
        SegmentLocationAssigner assigner = new SegmentLocationAssigner(channel, configuration);
        assigner.optimize();
        assigner.assignLocations();
        channel.commitLocations();
      }
    }
  }

  private static boolean shareChannel(SegmentInfo s1, SegmentInfo s2) {
    Interval e1 = s1.getMaxExtension();
    Interval e2 = s2.getMaxExtension();
    return e1.getMin() < e2.getMax() - EPSILON && e2.getMin() < e1.getMax() - EPSILON
        && s1.getLocationRange().intersects(s2.getLocationRange(), EPSILON);
  }

  private static int root(int[] component, int i) {
    while (component[i] != i) {
      component[i] = component[component[i]];
      i = component[i];
    }
    return i;
  }

  /**
   * The bounds of the nodes and edge paths, grown by a margin so that routes can pass around the
   * outermost nodes.
   */
  private static YRectangle routingArea(LayoutGraph graph) {
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      YRectangle r = graph.getBoundingBox(nc.node());
      minX = Math.min(minX, r.getX());
      minY = Math.min(minY, r.getY());
      maxX = Math.max(maxX, r.getX() + r.getWidth());
      maxY = Math.max(maxY, r.getY() + r.getHeight());
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      YPoint[] points = graph.getPath(ec.edge()).toArray();
      for (int i = 0; i < points.length; i++) {
        minX = Math.min(minX, points[i].x);
        minY = Math.min(minY, points[i].y);
        maxX = Math.max(maxX, points[i].x);
        maxY = Math.max(maxY, points[i].y);
      }
    }
    return new YRectangle(minX - PARTITION_MARGIN, minY - PARTITION_MARGIN,
        maxX - minX + 2 * PARTITION_MARGIN, maxY - minY + 2 * PARTITION_MARGIN);
  }

  private static void applyRoute(LayoutGraph graph, Edge edge, YPointPath path) {
    YPoint[] points = path.toArray();
    if (points.length < 2) {
      return;
    }
    YList bends = new YList();
    for (int i = 1; i < points.length - 1; i++) {
      YPoint previous = (YPoint) (bends.isEmpty() ? points[0] : bends.last());
      if (Math.abs(previous.x - points[i].x) > EPSILON || Math.abs(previous.y - points[i].y) > EPSILON) {
        bends.add(points[i]);
      }
    }
    graph.setPoints(edge, bends);
    graph.setSourcePointAbs(edge, points[0]);
    graph.setTargetPointAbs(edge, points[points.length - 1]);
  }

  /**
   * Returns the line segments of the edge's current path, from its source point to its target point.
   */
  public static LineSegment[] getPathSegments(Edge edge, LayoutGraph graph) {
    List<LineSegment> segments = new ArrayList<LineSegment>();
    for (ILineSegmentCursor lsc = graph.getPath(edge).lineSegments(); lsc.ok(); lsc.next()) {
      segments.add(lsc.lineSegment());
    }
    return segments.toArray(new LineSegment[segments.size()]);
  }

  /**
   * Whether the edge's current path consists of relevant segments only, so that it runs as one
   * connected orthogonal chain.
   */
  public static boolean isContiguousPath(Edge edge, LayoutGraph graph) {
    LineSegment[] segments = getPathSegments(edge, graph);
    if (segments.length == 0) {
      return false;
    }
    for (int i = 0; i < segments.length; i++) {
      if (!isRelevantSegment(segments[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Whether the segment has a length and is orthogonal.
   */
  public static boolean isRelevantSegment(LineSegment segment) {
    return segment.length() > EPSILON && (isVertical(segment) || isHorizontal(segment));
  }

  /**
   * Whether the edge's current path has at least one segment with a length.
   */
  public static boolean hasValidPath(Edge edge, LayoutGraph graph) {
    LineSegment[] segments = getPathSegments(edge, graph);
    for (int i = 0; i < segments.length; i++) {
      if (segments[i].length() > EPSILON) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether the segment is vertical, within a tolerance.
   */
  public static boolean isVertical(LineSegment segment) {
    return Math.abs(segment.getFirstEndPoint().x - segment.getSecondEndPoint().x) < EPSILON;
  }

  /**
   * Whether the segment is horizontal, within a tolerance.
   */
  public static boolean isHorizontal(LineSegment segment) {
    return Math.abs(segment.getFirstEndPoint().y - segment.getSecondEndPoint().y) < EPSILON;
  }

  /**
   * Whether the slope rises with x.
   */
  public static boolean isPositiveSlope(double slope) {
    return slope > 0;
  }
}
