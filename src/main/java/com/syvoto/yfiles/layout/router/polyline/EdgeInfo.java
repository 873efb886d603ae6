package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route of an edge as a chain of orthogonal segments. It is built from a path of the path
 * search, whose straight runs of entrances become segments whose location may lie in the common
 * range of the intervals they cross, or from the fixed line segments of an existing route.
 */
public class EdgeInfo {
  private static final double EPSILON = 1.0e-6;

  /**
   * The path this info was built from, null for a route taken from the layout.
   */
  final Path path;
  private final Edge edge;
  private final PathSearchConfiguration configuration;
  private final List<SegmentInfo> segments = new ArrayList<SegmentInfo>();
  private final List<Object> edgeCellInfos = new ArrayList<Object>();
  private final Map<CellEntrance, EdgeCellInfo> cellInfoByEntrance = new HashMap<CellEntrance, EdgeCellInfo>();
  private YPoint sourcePoint;
  private YPoint targetPoint;
  private YPoint strongSourcePort;
  private YPoint strongTargetPort;

  /**
   * Builds the route of the edge of the given path: one cell info per entrance, and one segment per
   * straight run of entrances, with an extra segment for each jog or U-turn within a cell.
   */
  public EdgeInfo(Path path, PathSearchConfiguration configuration) {
    this.path = path;
    this.configuration = configuration;
    this.edge = path.getEdge();
    int length = path.length();
    int segmentIndex = 0;
    for (int k = 0; k < length; k++) {
      CellEntrance entrance = path.getEntrance(k);
      CellEntrance next = k + 1 < length ? path.getEntrance(k + 1) : null;
      EdgeCellInfo info = new EdgeCellInfo(edge, entrance.getCell(), entrance.getEnterInterval(),
          next != null ? next.getEnterInterval() : null, entrance.getEnterDirection(),
          next != null ? next.getEnterDirection() : null, segmentIndex);
      edgeCellInfos.add(info);
      cellInfoByEntrance.put(entrance, info);
      if (entrance.getEnterInterval() != null) {
        segmentIndex = info.getExitSegmentIndex();
      }
    }
    buildSegments();
  }

  /**
   * Builds the route of the given edge from its current layout; only its orthogonal line segments
   * become segments, each fixed at its location.
   */
  public EdgeInfo(Edge edge, PathSearchConfiguration configuration) {
    this(edge, EdgeRouter.getPathSegments(edge, configuration.getGraph()), null, configuration);
  }

  /**
   * Builds the route of the given edge from the given line segments, each fixed at its location;
   * segments that are not orthogonal are left out.
   * @param costs the costs of the segments, unused for the route itself
   */
  public EdgeInfo(Edge edge, LineSegment[] lineSegments, List costs, PathSearchConfiguration configuration) {
    this.path = null;
    this.edge = edge;
    this.configuration = configuration;
    for (int i = 0; i < lineSegments.length; i++) {
      LineSegment ls = lineSegments[i];
      YPoint p1 = ls.getFirstEndPoint();
      YPoint p2 = ls.getSecondEndPoint();
      if (i == 0) {
        sourcePoint = p1;
      }
      if (i == lineSegments.length - 1) {
        targetPoint = p2;
      }
      Direction direction;
      double location;
      Interval extension;
      if (Math.abs(p1.x - p2.x) < EPSILON && Math.abs(p1.y - p2.y) >= EPSILON) {
        direction = p2.y > p1.y ? Direction.DOWN : Direction.UP;
        location = p1.x;
        extension = new Interval(p1.y, p2.y);
      } else if (Math.abs(p1.y - p2.y) < EPSILON && Math.abs(p1.x - p2.x) >= EPSILON) {
        direction = p2.x > p1.x ? Direction.RIGHT : Direction.LEFT;
        location = p1.y;
        extension = new Interval(p1.x, p2.x);
      } else {
        continue;
      }
      SegmentInfo segment = new SegmentInfo(edge, segments.size(), direction, new Interval(location, location), extension);
      segment.setFixed(true);
      segment.setLocation(location);
      addSegment(segment);
    }
  }

  /**
   * Turns the cell infos into segments.
   */
  private void buildSegments() {
    SegmentInfo current = null;
    List<Object> runInfos = new ArrayList<Object>();
    for (int k = 0; k < edgeCellInfos.size(); k++) {
      EdgeCellInfo info = (EdgeCellInfo) edgeCellInfos.get(k);
      OrthogonalInterval exit = info.getExitInterval();
      if (exit == null) {
        break;
      }
      Direction exitDirection = info.getExitDirection();
      PartitionCell cell = info.getCell();
      RoutingType type = info.getType();
      if (current == null || type != RoutingType.STRAIGHT) {
        if (current != null && (type == RoutingType.U_TURN || type == RoutingType.STRAIGHT_BENDING)) {
          // the jog between the two parallel segments runs within this cell
          Direction middleDirection = jogDirection(current, exit, exitDirection);
          Interval range = exitDirection.isVertical() ? new Interval(cell.getMinY(), cell.getMaxY())
              : new Interval(cell.getMinX(), cell.getMaxX());
          Interval extension = exitDirection.isVertical() ? new Interval(cell.getMinX(), cell.getMaxX())
              : new Interval(cell.getMinY(), cell.getMaxY());
          addSegment(new SegmentInfo(edge, segments.size(), middleDirection, range, extension));
        }
        Interval extension = exitDirection.isVertical() ? new Interval(cell.getMinY(), cell.getMaxY())
            : new Interval(cell.getMinX(), cell.getMaxX());
        current = new SegmentInfo(edge, segments.size(), exitDirection, exit.getRange(), extension);
        addSegment(current);
      } else {
        Interval range = Interval.calculateIntersection(current.getLocationRange(), exit.getRange());
        current.setLocationRange(range != null ? range : exit.getRange());
      }
      // the segment reaches into the cell behind the interval
      PartitionCell nextCell = ((EdgeCellInfo) edgeCellInfos.get(k + 1)).getCell();
      Interval reach = exitDirection.isVertical() ? new Interval(nextCell.getMinY(), nextCell.getMaxY())
          : new Interval(nextCell.getMinX(), nextCell.getMaxX());
      current.setMaxExtension(new Interval(Math.min(current.getMaxExtension().getMin(), reach.getMin()),
          Math.max(current.getMaxExtension().getMax(), reach.getMax())));
    }
  }

  private static Direction jogDirection(SegmentInfo current, OrthogonalInterval exit, Direction exitDirection) {
    double from = current.getLocationRange().getCenter();
    double to = exit.getRange().getCenter();
    if (exitDirection.isVertical()) {
      return to >= from ? Direction.RIGHT : Direction.LEFT;
    }
    return to >= from ? Direction.DOWN : Direction.UP;
  }

  private void addSegment(SegmentInfo segment) {
    if (configuration != null && configuration.getEdgeRouter() != null) {
      segment.setSpacing(configuration.getEdgeRouter().getEdgeLayoutDescriptor(edge).getMinimumEdgeToEdgeDistance());
    }
    segments.add(segment);
  }

  public Edge getEdge() {
    return edge;
  }

  /**
   * Returns the path this info was built from, or null.
   */
  public Path getPath() {
    return path;
  }

  public int segmentCount() {
    return segments.size();
  }

  public SegmentInfo getSegmentInfo(int index) {
    return segments.get(index);
  }

  /**
   * Returns the segment after the given one, or null for the last.
   */
  public SegmentInfo getNextSegment(SegmentInfo segment) {
    int index = segments.indexOf(segment);
    return index >= 0 && index + 1 < segments.size() ? segments.get(index + 1) : null;
  }

  /**
   * Returns the cell infos of the route, from the source cell to the target cell.
   */
  public List<Object> getEdgeCellInfos() {
    return edgeCellInfos;
  }

  /**
   * Returns the info of the cell that the given entrance of the path enters, or null.
   */
  public EdgeCellInfo getEdgeCellInfo(CellEntrance entrance) {
    return cellInfoByEntrance.get(entrance);
  }

  /**
   * Fixes the source end of the route at the given point.
   */
  public void setStrongSourcePort(YPoint point) {
    this.strongSourcePort = point;
    if (!segments.isEmpty()) {
      segments.get(0).setAtStrongPortConstraint(true);
    }
  }

  /**
   * Fixes the target end of the route at the given point.
   */
  public void setStrongTargetPort(YPoint point) {
    this.strongTargetPort = point;
    if (!segments.isEmpty()) {
      segments.get(segments.size() - 1).setAtStrongPortConstraint(true);
    }
  }

  /**
   * Places every segment that is not fixed in its range: the first and the last segment as close as
   * possible to the center (or strong port) of their node, so that an edge between aligned nodes
   * stays straight, and the others at the center of their range.
   */
  void assignLocations(LayoutGraph graph) {
    int count = segments.size();
    for (int i = 0; i < count; i++) {
      SegmentInfo segment = segments.get(i);
      if (segment.isFixed()) {
        continue;
      }
      Interval range = segment.getLocationRange();
      double preferred = range.getCenter();
      if (i == count - 1) {
        YPoint port = strongTargetPort != null ? strongTargetPort : graph.getCenter(edge.target());
        preferred = segment.isVertical() ? port.x : port.y;
      }
      if (i == 0) {
        YPoint port = strongSourcePort != null ? strongSourcePort : graph.getCenter(edge.source());
        double value = segment.isVertical() ? port.x : port.y;
        preferred = count == 1 ? (preferred + value) * 0.5 : value;
      }
      segment.setLocation(range.getClosest(preferred));
    }
  }

  /**
   * Returns the points of the route: the source point, the bends and the target point. For a route
   * built from a path, the end points lie where the first and last segment cross the borders of the
   * source and target cells.
   */
  public YPointPath calculatePathPoints() {
    YList points = new YList();
    if (segments.isEmpty()) {
      return new YPointPath(points);
    }
    SegmentInfo first = segments.get(0);
    SegmentInfo last = segments.get(segments.size() - 1);
    if (path != null) {
      OrthogonalInterval start = ((EdgeCellInfo) edgeCellInfos.get(0)).getExitInterval();
      OrthogonalInterval end = ((EdgeCellInfo) edgeCellInfos.get(edgeCellInfos.size() - 1)).getEnterInterval();
      points.add(pointAt(first, start.getLocation()));
      addBends(points);
      points.add(pointAt(last, end.getLocation()));
    } else {
      points.add(sourcePoint);
      addBends(points);
      points.add(targetPoint);
    }
    return new YPointPath(points);
  }

  private void addBends(YList points) {
    for (int i = 0; i + 1 < segments.size(); i++) {
      SegmentInfo s1 = segments.get(i);
      SegmentInfo s2 = segments.get(i + 1);
      if (s1.isVertical() != s2.isVertical()) {
        points.add(pointAt(s1, s2.getLocation()));
      }
    }
  }

  /**
   * The point of the given segment at the given coordinate along its direction.
   */
  private static YPoint pointAt(SegmentInfo segment, double along) {
    return segment.isVertical() ? new YPoint(segment.getLocation(), along) : new YPoint(along, segment.getLocation());
  }

  @Override
  public String toString() {
    return "EdgeInfo[" + edge + ", " + segments + "]";
  }
}
