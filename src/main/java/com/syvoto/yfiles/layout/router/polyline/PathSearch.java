package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the cheapest path of each edge through the cells of a {@link GraphPartition}. A state of the
 * search is a {@link CellEntrance}: a cell entered through an interval of its border in a
 * direction. From an entrance the search moves into each neighboring cell, through the whole
 * shared border or, going straight on, through the part of it that continues the current segment.
 * The cost of a move is its length weighted by the edge length penalty, a bend penalty per bend,
 * the node crossing penalty for cells inside nodes other than the edge's end nodes, and the costs
 * of the {@link PathSearchExtension}s. The search expands the entrances in the order of their cost
 * plus an estimate of the remaining length (A*), and it ends at the first entrance of a target cell
 * that all extensions accept.
 */
public class PathSearch {
  private static final double EPSILON = 1.0e-6;

  private final List<PathSearchExtension> extensions = new ArrayList<PathSearchExtension>();
  private final List<IEnterIntervalCalculator> additionalCalculators = new ArrayList<IEnterIntervalCalculator>();
  private final List<EntranceUpdateListener> listeners = new ArrayList<EntranceUpdateListener>();
  private final Map<Edge, Path> finalizedPaths = new HashMap<Edge, Path>();
  private final EntranceQueue queue = new EntranceQueue();
  private final Map<String, CellEntrance> entrances = new HashMap<String, CellEntrance>();
  private GraphPartition partition;
  private PathSearchContext context;
  private YRectangle targetBounds;

  /**
   * Adds an extension; extensions are called in the order they were added.
   */
  public void addPathSearchExtension(PathSearchExtension extension) {
    extensions.add(extension);
  }

  void addAdditionalEnterIntervalCalculator(IEnterIntervalCalculator calculator) {
    additionalCalculators.add(calculator);
  }

  void removeAdditionalEnterIntervalCalculator(IEnterIntervalCalculator calculator) {
    additionalCalculators.remove(calculator);
  }

  void addEntranceUpdateListener(EntranceUpdateListener listener) {
    listeners.add(listener);
  }

  void removeEntranceUpdateListener(EntranceUpdateListener listener) {
    listeners.remove(listener);
  }

  /**
   * Returns the path found for the given edge in the current run, or null.
   */
  public Path getFinalizedPath(Edge edge) {
    return finalizedPaths.get(edge);
  }

  /**
   * Returns the border that the two neighboring cells share, as an interval.
   */
  public static OrthogonalInterval calculateEnterInterval(PartitionCell from, PartitionCell to) {
    if (Math.abs(from.getMaxX() - to.getMinX()) < EPSILON || Math.abs(from.getMinX() - to.getMaxX()) < EPSILON) {
      double x = Math.abs(from.getMaxX() - to.getMinX()) < EPSILON ? from.getMaxX() : from.getMinX();
      return new OrthogonalInterval(Math.max(from.getMinY(), to.getMinY()), Math.min(from.getMaxY(), to.getMaxY()), x, true);
    }
    double y = Math.abs(from.getMaxY() - to.getMinY()) < EPSILON ? from.getMaxY() : from.getMinY();
    return new OrthogonalInterval(Math.max(from.getMinX(), to.getMinX()), Math.min(from.getMaxX(), to.getMaxX()), y, false);
  }

  /**
   * Returns the direction in which a path moves from the cell of the given entrance into the given
   * neighboring cell.
   */
  public static Direction calculateEnterDirection(CellEntrance entrance, PartitionCell to) {
    PartitionCell from = entrance.getCell();
    if (Math.abs(from.getMaxX() - to.getMinX()) < EPSILON) {
      return Direction.RIGHT;
    }
    if (Math.abs(from.getMinX() - to.getMaxX()) < EPSILON) {
      return Direction.LEFT;
    }
    if (Math.abs(from.getMaxY() - to.getMinY()) < EPSILON) {
      return Direction.DOWN;
    }
    return Direction.UP;
  }

  /**
   * Routes the given edges, in their order, through the given partition and returns their paths.
   * An edge for which no path is found has none in the result.
   */
  public PathSearchResult findPaths(PathSearchConfiguration configuration, GraphPartition partition, EdgeList edges) {
    this.partition = partition;
    finalizedPaths.clear();
    for (PathSearchExtension extension : extensions) {
      extension.initialize(configuration);
    }
    context = new PathSearchContext(this, configuration);
    context.setEdges(edges);
    for (PathSearchExtension extension : extensions) {
      extension.initializeEdges(context);
    }
    PathSearchResult result = context.getPathSearchResult();
    LayoutGraph graph = configuration.getGraph();
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      context.setCurrentEdge(edge, configuration.getEdgeRouter().getEdgeLayoutDescriptor(edge));
      addNodeCells(graph, edge.source(), true);
      addNodeCells(graph, edge.target(), false);
      for (PathSearchExtension extension : extensions) {
        extension.initializeCurrentEdge(context);
      }
      Path path = context.sourceCellCount() > 0 && context.targetCellCount() > 0 ? search(edge) : null;
      if (path != null) {
        finalizedPaths.put(edge, path);
        result.setPath(edge, path);
        for (PathSearchExtension extension : extensions) {
          extension.finalizePath(path);
        }
        for (PathSearchExtension extension : extensions) {
          extension.finalizeCurrentEdge(context);
        }
        registerRoute(result.getEdgeInfo(path));
      } else {
        for (PathSearchExtension extension : extensions) {
          extension.cancelCurrentEdge(context);
        }
      }
      queue.clear();
      entrances.clear();
    }
    for (PathSearchExtension extension : extensions) {
      extension.finalizeEdges(context);
    }
    result.setComplete(true);
    for (PathSearchExtension extension : extensions) {
      extension.finalizePathSearchResult(result);
    }
    for (PathSearchExtension extension : extensions) {
      extension.cleanUp();
    }
    additionalCalculators.clear();
    listeners.clear();
    return result;
  }

  /**
   * Adds the cells that lie inside the given node as source or target cells.
   */
  private void addNodeCells(LayoutGraph graph, Node node, boolean source) {
    YRectangle bounds = graph.getBoundingBox(node);
    for (Object o : partition.getCells(bounds)) {
      PartitionCell cell = (PartitionCell) o;
      double cx = (cell.getMinX() + cell.getMaxX()) * 0.5;
      double cy = (cell.getMinY() + cell.getMaxY()) * 0.5;
      if (cx > bounds.getX() && cx < bounds.getX() + bounds.getWidth()
          && cy > bounds.getY() && cy < bounds.getY() + bounds.getHeight()) {
        if (source) {
          context.addSourceCell(cell);
        } else {
          context.addTargetCell(cell);
        }
      }
    }
  }

  /**
   * Registers the route of a found path in the cells it runs through, so that the costs of the
   * following edges see it.
   */
  private void registerRoute(EdgeInfo info) {
    for (Object o : info.getEdgeCellInfos()) {
      EdgeCellInfo cellInfo = (EdgeCellInfo) o;
      cellInfo.getCell().getCellBoundsTracker().addEdgeInfo(cellInfo);
    }
  }

  private Path search(Edge edge) {
    PartitionCell combinedTarget = context.getCombinedTargetCell();
    targetBounds = combinedTarget.getBounds();
    // a path starts with the step from a source cell into a neighbor outside the source cells
    List<Object> starts = new ArrayList<Object>();
    for (int i = 0; i < context.sourceCellCount(); i++) {
      PartitionCell sourceCell = context.getSourceCell(i);
      CellEntrance sourceEntrance = new CellEntrance(sourceCell);
      for (Object o : partition.getNeighbors(sourceCell)) {
        PartitionCell next = (PartitionCell) o;
        OrthogonalInterval interval = calculateEnterInterval(sourceCell, next);
        if (context.isSourceCell(next) || interval.getSize() < EPSILON) {
          continue;
        }
        CellEntrance start = new CellEntrance(next);
        start.setPreviousEntrance(sourceEntrance);
        start.setEnterInterval(interval);
        start.setEnterDirection(calculateEnterDirection(sourceEntrance, next));
        starts.add(start);
      }
    }
    for (PathSearchExtension extension : extensions) {
      extension.appendStartEntrances(starts);
    }
    for (Object o : starts) {
      CellEntrance start = (CellEntrance) o;
      double cost = start.isInitial() ? 0 : start.getPreviousEntrance().getCosts()
          + lengthCost(start.getPreviousEntrance(), start) * context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getEdgeLengthPenalty();
      for (PathSearchExtension extension : extensions) {
        cost += extension.calculateStartEntranceCost(start);
      }
      start.setCosts(cost);
      offer(start);
    }

    while (!queue.isEmpty()) {
      CellEntrance entrance = queue.poll();
      if (entrance.isVisited()) {
        continue;
      }
      entrance.setVisited(true);
      if (!entrance.isInitial() && context.isTargetCell(entrance.getCell()) && isValidTarget(entrance)) {
        List<Object> chain = new ArrayList<Object>();
        for (CellEntrance e = entrance; e != null; e = e.getPreviousEntrance()) {
          chain.add(0, e);
        }
        return new Path(edge, chain);
      }
      expand(entrance);
    }
    return null;
  }

  private boolean isValidTarget(CellEntrance entrance) {
    for (PathSearchExtension extension : extensions) {
      if (!extension.isValidTargetEntrance(entrance)) {
        return false;
      }
    }
    return true;
  }

  private void expand(CellEntrance entrance) {
    PartitionCell cell = entrance.getCell();
    if (!entrance.isInitial() && context.isTargetCell(cell)) {
      return;
    }
    EdgeLayoutDescriptor descriptor = context.getCurrentEdgeLayoutDescriptor();
    PenaltySettings penalties = descriptor.getPenaltySettings();
    Direction currentDirection = entrance.getEnterDirection();
    for (Object o : partition.getNeighbors(cell)) {
      PartitionCell next = (PartitionCell) o;
      if (context.isSourceCell(next) && !(context.isTargetCell(next) && !entrance.isInitial())) {
        continue;
      }
      Direction direction = calculateEnterDirection(entrance, next);
      if (currentDirection != null && isOpposite(currentDirection, direction)) {
        continue;
      }
      OrthogonalInterval periphery = calculateEnterInterval(cell, next);
      if (periphery.getSize() < EPSILON) {
        continue;
      }
      List<Object> intervals = new ArrayList<Object>(3);
      OrthogonalInterval current = entrance.getEnterInterval();
      if (current != null && currentDirection == direction) {
        Interval straight = Interval.calculateIntersection(current.getRange(), periphery.getRange());
        if (straight != null) {
          intervals.add(new OrthogonalInterval(straight.getMin(), straight.getMax(), periphery.getLocation(), periphery.isVertical()));
        }
        if (straight == null || !straight.hasSameRange(periphery.getRange(), EPSILON)) {
          intervals.add(periphery);
        }
      } else {
        intervals.add(periphery);
      }
      for (IEnterIntervalCalculator calculator : additionalCalculators) {
        calculator.appendEnterIntervals(entrance, next, periphery, intervals, context);
      }

      int count = intervals.size();
      OrthogonalInterval[] segments = new OrthogonalInterval[count];
      EdgeCellInfo[] infos = new EdgeCellInfo[count];
      double[] baseCosts = new double[count];
      double[] totals = new double[count];
      for (int i = 0; i < count; i++) {
        segments[i] = (OrthogonalInterval) intervals.get(i);
        infos[i] = new EdgeCellInfo(context.getCurrentEdge(), cell, current, segments[i], currentDirection, direction, 0);
        CellEntrance probe = new CellEntrance(next);
        probe.setEnterInterval(segments[i]);
        double cost = lengthCost(entrance, probe) * penalties.getEdgeLengthPenalty();
        cost += bendCount(infos[i].getType()) * penalties.getBendPenalty();
        cost += nodeCrossingCost(next, segments[i], penalties);
        baseCosts[i] = cost;
        totals[i] = entrance.getCosts() + cost;
      }
      double[] extensionCosts = new double[count];
      for (PathSearchExtension extension : extensions) {
        for (int i = 0; i < count; i++) {
          Arrays.fill(extensionCosts, 0);
          extension.calculateEntranceCosts(entrance, next, new OrthogonalInterval[]{segments[i]}, new EdgeCellInfo[]{infos[i]},
              extensionCosts, new double[]{baseCosts[i]});
          totals[i] += extensionCosts[0];
        }
      }
      for (int i = 0; i < count; i++) {
        CellEntrance nextEntrance = new CellEntrance(next);
        nextEntrance.setPreviousEntrance(entrance);
        nextEntrance.setEnterInterval(segments[i]);
        nextEntrance.setEnterDirection(direction);
        nextEntrance.setPreviousEdgeCellInfo(infos[i]);
        nextEntrance.setCosts(totals[i]);
        offer(nextEntrance);
      }
    }
  }

  /**
   * Queues the given entrance unless an entrance of the same state (cell, direction, interval and
   * whether the path has left the target area) is already queued at lower cost or expanded.
   */
  private void offer(CellEntrance entrance) {
    String key = keyOf(entrance);
    CellEntrance known = entrances.get(key);
    if (known != null) {
      if (known.isVisited() || known.getCosts() <= entrance.getCosts() + EPSILON) {
        return;
      }
      if (queue.contains(known)) {
        queue.remove(known);
        fire(known, EntranceChange.REMOVED);
      }
    }
    entrances.put(key, entrance);
    double heuristic = heuristicCost(entrance);
    queue.add(entrance, entrance.getCosts() + heuristic);
    fire(entrance, EntranceChange.ADDED);
  }

  private void fire(CellEntrance entrance, EntranceChange change) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      listeners.get(i).onEntranceUpdate(entrance, context, change);
    }
  }

  private static String keyOf(CellEntrance entrance) {
    PartitionCell cell = entrance.getCell();
    OrthogonalInterval interval = entrance.getEnterInterval();
    StringBuilder sb = new StringBuilder();
    sb.append(System.identityHashCode(cell)).append('|').append(entrance.getEnterDirection());
    if (interval != null) {
      sb.append('|').append(interval.getRange().getMin()).append('|').append(interval.getRange().getMax());
    }
    if (entrance.isInitial()) {
      sb.append("|start");
    } else if (entrance.getPreviousEntrance().isOutsideTarget()) {
      // the mark that the path has left the target area is carried along the chain, so it is part
      // of the state
      sb.append("|outside");
    }
    return sb.toString();
  }

  /**
   * The estimated remaining cost: the distance to the target cells plus the estimates of the
   * extensions.
   */
  private double heuristicCost(CellEntrance entrance) {
    double x = centerX(entrance);
    double y = centerY(entrance);
    double dx = Math.max(0, Math.max(targetBounds.getX() - x, x - (targetBounds.getX() + targetBounds.getWidth())));
    double dy = Math.max(0, Math.max(targetBounds.getY() - y, y - (targetBounds.getY() + targetBounds.getHeight())));
    double cost = (dx + dy) * context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getEdgeLengthPenalty();
    for (PathSearchExtension extension : extensions) {
      cost += extension.calculateHeuristicCosts(entrance);
    }
    return cost;
  }

  /**
   * The length of the move from one entrance to the next: the distance between the centers of their
   * intervals (the center of the cell for an entrance without one).
   */
  private static double lengthCost(CellEntrance from, CellEntrance to) {
    return Math.abs(centerX(from) - centerX(to)) + Math.abs(centerY(from) - centerY(to));
  }

  private static double centerX(CellEntrance entrance) {
    OrthogonalInterval interval = entrance.getEnterInterval();
    if (interval == null) {
      return (entrance.getCell().getMinX() + entrance.getCell().getMaxX()) * 0.5;
    }
    return interval.isVertical() ? interval.getLocation() : interval.getRange().getCenter();
  }

  private static double centerY(CellEntrance entrance) {
    OrthogonalInterval interval = entrance.getEnterInterval();
    if (interval == null) {
      return (entrance.getCell().getMinY() + entrance.getCell().getMaxY()) * 0.5;
    }
    return interval.isVertical() ? interval.getRange().getCenter() : interval.getLocation();
  }

  private static int bendCount(RoutingType type) {
    switch (type) {
      case BENDING:
        return 1;
      case STRAIGHT_BENDING:
      case U_TURN:
        return 2;
      default:
        return 0;
    }
  }

  /**
   * The cost of entering a cell inside a node that is neither an end node of the current edge nor a
   * group node: the node crossing penalty for each unit of the interval's distance to the cell's
   * far side, so that crossing a node costs more the deeper the path runs into it.
   */
  private double nodeCrossingCost(PartitionCell cell, OrthogonalInterval interval, PenaltySettings penalties) {
    Edge edge = context.getCurrentEdge();
    PathSearchConfiguration configuration = partition.getConfiguration();
    for (Object o : partition.getNodes(cell)) {
      Node node = (Node) o;
      if (node == edge.source() || node == edge.target()) {
        continue;
      }
      if (configuration != null && configuration.getGrouping().isGroupNode(node)) {
        continue;
      }
      double depth = interval.isVertical() ? cell.getWidth() : cell.getHeight();
      return penalties.getNodeCrossingPenalty() * (1 + depth);
    }
    return 0;
  }

  private static boolean isOpposite(Direction d1, Direction d2) {
    return d1 != d2 && d1.isHorizontal() == d2.isHorizontal();
  }
}
