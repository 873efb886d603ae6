package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.SkipList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This is a helper class that collects free space rectangles for the
 * {@link com.syvoto.yfiles.layout.router.BusRouter}.
 */
class BusSegmentRouter {
  /*
     * Sides of a rectangle used by createSideSegment.
     */
  private static final byte CENTER = 0;
  private static final byte RIGHT = 1;
  private static final byte BOTTOM = 2;
  private static final byte LEFT = 3;
  private static final byte TOP = 4;

  private final double spacingFactor;

  private final BusRouter router;

  private boolean avoidNodeSides; // if true, all sides of group nodes are obstacles

  private double minLength;
  private int maxCount;

  private Rectangle2D routingArea; // the area that is covered by free space rectangles
  private Rectangle2D nodeBounds; // the smallest rectangle that contains all nodes on the graph


  /**
   * Creates a new BusSegmentRouter instance.
   *
   * @param router Owning BusRouter instance.
   */
  BusSegmentRouter(BusRouter router) {
    this.router = router;

    spacingFactor = .4d;
    avoidNodeSides = false;
  }

  /**
   * Returns the maximum number of segment candidates per orientation.
   *
   * @return Maximum number of segment candidates.
   */
  int getMaxCount() {
    return maxCount;
  }

  /**
   * Sets the maximum number of segment candidates per orientation.
   *
   * @param maxCount Maximum number of segment candidates.
   */
  void setMaxCount(final int maxCount) {
    this.maxCount = maxCount;
  }

  /**
   * Returns the minimum length that a segment should have in order to be considered as a candidate.
   *
   * @return Minimum segment length.
   */
  double getMinLength() {
    return minLength;
  }

  /**
   * Sets the minimum length that a segment should have in order to be
   * considered as a candidate.
   *
   * @param minLength Minimum segment length.
   */
  void setMinLength(final double minLength) {
    this.minLength = minLength;
  }

  /**
   * Returns whether or not all sides of group nodes are treated as obstacles.
   *
   * @return Whether all sides of group nodes are obstacles.
   */
  boolean isAvoidNodeSides() {
    return avoidNodeSides;
  }

  /**
   * Sets whether or not all sides of group nodes are treated as obstacles.
   *
   * @param allowNodeSideSegments Whether or not all sides of group nodes are obstacles.
   */
  void setAvoidNodeSides(final boolean allowNodeSideSegments) {
    this.avoidNodeSides = allowNodeSideSegments;
  }

  /**
   * Identifies objects that represent potential sources for bus nodes within the region on the specified graph
   * that is covered by the specified node cursor.
   *
   * @param graph The graph to run on.
   * @param nodeCursor Identifies the nodes that establish the region under consideration.
   * @return A list that contains representatives for potential bus nodes.
   */
  List<Object> routeBuses(final LayoutGraph graph, final INodeCursor nodeCursor) {
    // compute a region, in which busses might be routed
    computeRoutingArea(graph, nodeCursor);

    // there are two disjunct sets of free space segments; the first contains horizontal segments, the second
    // vertical ones
    boolean[] directions = {true, false};
    List[] rectangles = {new YList(), new YList()};

    collectFreeRegions(graph, directions[0], rectangles[0]);
    collectFreeRegions(graph, directions[1], rectangles[1]);

    List[] segmentCandidates = {new YList(), new YList()};
    addGridCandidates(rectangles[0], segmentCandidates[0], directions[0], router.isGridRoutingEnabled());
    addGridCandidates(rectangles[1], segmentCandidates[1], directions[1], router.isGridRoutingEnabled());

    // Snapping to the grid can reject every rectangle of one orientation. In that case both
    // orientations are collected again without snapping. Lists that already have entries keep them
    // and receive the new ones too.
    if (anyEmpty(segmentCandidates) && router.isGridRoutingEnabled()) {
      addGridCandidates(rectangles[0], segmentCandidates[0], directions[0], false
      );
      addGridCandidates(rectangles[1], segmentCandidates[1], directions[1], false);
    }

    // The bus must always have at least one candidate. For example, a routing area centered at
    // (100, 50) gives a horizontal segment from (90, 50) to (110, 50).
    if (anyEmpty(segmentCandidates)) {
      // fall-back if everything goes wrong - create a central bus
      AxisSegment segment = new AxisSegment(routingArea.getCenterX() - 10, routingArea.getCenterY(),
                                            routingArea.getCenterX() + 10, routingArea.getCenterY()
      );
      segmentCandidates[0].add(new RouteCandidate(segment, true, routingArea));
    }

    // and merge the horizontal and vertical segments together
    return mergeCandidates(graph, segmentCandidates, nodeCursor);
  }

  /**
   * Prunes the elements contained in the specified array of element lists to obtain
   * representatives for potential bus nodes.
   *
   * @param graph Graph in which the candidates create their nodes.
   * @param busSegments Array that contains two lists of {@link LineSegment}s.
   * @return List of {@link RouteCandidate}s that are suitable to be turned into dummy bus nodes.
   */
  List<Object> pruneSegments(final LayoutGraph graph, final List<Object>[] busSegments) {
    List pruned = new ArrayList(2 * maxCount);
    boolean[] directions = {true, false};
    for (int i = 0; i < directions.length; ++i) {
      if (!busSegments[i].isEmpty()) {
        Comparators.sort(busSegments[i], new SegmentLengthComparator()
        );

        int count = 0;
        for (Iterator it = busSegments[i].iterator(); it.hasNext();) {
          LineSegment value = (LineSegment) it.next();
          // The longest segment is always kept, even if it is shorter than minLength. After that,
          // segments are taken while they reach minLength and fewer than maxCount have been taken.
          // The list is sorted, so the first miss ends the loop.
          if (count <= 0 || value.length() >= minLength && count < maxCount) {
            YPoint m1 = value.getFirstEndPoint();
            YPoint m2 = value.getSecondEndPoint();
            RouteCandidate canditate =
                new RouteCandidate(new AxisSegment(m1.getX(), m1.getY(), m2.getX(), m2.getY()
                ));
            canditate.createNode(graph);
            pruned.add(canditate);
            ++count;
          } else {
            break;
          }
        }
      }
    }

    return pruned;
  }

  private void computeRoutingArea(final LayoutGraph graph, final INodeCursor nodeCursor) {
    nodeBounds = LayoutGraphUtilities.getBoundingBox(graph, nodeCursor);

    // determine the offset around the node bounds
    int offset =
        Math.max(router.getMinimumDistanceToNode(), router.getMinimumDistanceToEdge());
    if (router.isGridRoutingEnabled()) {
      offset += router.getGridSpacing();
    } else {
      offset *= 2;
    }

    // and create the routing area
    routingArea = new Rectangle2D(nodeBounds.getX() - offset, nodeBounds.getY() - offset,
                                  nodeBounds.getWidth() + 2.0 * offset, nodeBounds.getHeight() + 2.0 * offset
    );
  }

  private void collectFreeRegions(final LayoutGraph graph, boolean horizontal,
                                  final List<Object> rectangles) {
    RectangleCollector collector = new RectangleCollector(this, rectangles);
    collector.sweep(graph, horizontal, routingArea, graph.getNodeCursor(),
                    graph.getEdgeCursor()
    );
  }

  private void addGridCandidates(final Collection<Object> rectangles,
                                 final List<Object> candidates, boolean horizontal,
                                 final boolean useLongestSide) {
    for (Iterator rIt = rectangles.iterator(); rIt.hasNext();) {
      Rectangle2D freeSpace = (Rectangle2D) rIt.next();
      AxisSegment segment = createSideSegment(freeSpace, CENTER, horizontal, useLongestSide,
                                              router.getGridInfo().getGridOrigin(),
                                              router.getGridSpacing()
      );

      if (segment != null) {
        // flag candidates whose free space lies outside the node bounds
        boolean isAlternative = !nodeBounds.intersects(freeSpace);
        candidates.add(new RouteCandidate(segment, isAlternative, freeSpace));
      }
    }
  }

  private List<Object> mergeCandidates(final LayoutGraph graph,
                                       final List<Object>[] candidates, final INodeCursor nodeCursor) {
    INodeMap rankedCostDP = graph.createNodeMap();

    List mergedSegments = new ArrayList(2 * maxCount);
    for (int i = 0, len = candidates.length; i < len; ++i) {
      List candidate = candidates[i];
      if (candidate.size() == 0) {
        continue;
      }

      ArrayList lengthAdjustedCandidates = selectLongest(candidate);
      assignCosts(graph, lengthAdjustedCandidates, nodeCursor, rankedCostDP
      );
      int count = 0;
      for (int j = 0; j < lengthAdjustedCandidates.size(); ++j) {
        RouteCandidate newRoute = (RouteCandidate) lengthAdjustedCandidates.get(j);
        // A candidate that is over maxCount, or that lies too close to an already chosen candidate
        // of the same orientation, is dropped, and the node assignCosts created for it is removed
        // from the graph.
        if (count >= maxCount || !isSpaced(mergedSegments, newRoute)) {
          graph.removeNode(newRoute.getNode());
          continue;
        }

        mergedSegments.add(newRoute);
        ++count;
      }

      // if nothing seems to be usable - let's use the first one
      if (count == 0) {
        // Each orientation that has candidates keeps at least its lowest-cost candidate, even if
        // that candidate is crowded. Its node stays in the graph.
        mergedSegments.add(lengthAdjustedCandidates.get(0));
      }
    }

    // Candidates of both orientations are ranked together. The ordering is by rounded cost, then
    // by whether the candidate lies inside the node bounds, then longest first.
    Comparators.sort(mergedSegments, createComparator(rankedCostDP));
    graph.disposeNodeMap(rankedCostDP);
    return mergedSegments;
  }

  private ArrayList selectLongest(final List<Object> candidates) {
    Comparators.sort(candidates, new LengthComparator()
    );
    ArrayList returnValue = new ArrayList(candidates.size());
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      RouteCandidate candidate = (RouteCandidate) it.next();
      // The list is sorted longest first, so the first candidate not longer than minLength ends
      // the selection. At least one candidate is always kept.
      if (candidate.getLength() > minLength || returnValue.isEmpty()) {
        returnValue.add(candidate);
      } else {
        break;
      }
    }
    return returnValue;
  }

  private void assignCosts(final LayoutGraph graph,
                           final List<Object> routeCandidates, final INodeCursor nodeCursor,
                           final INodeMap rankedCount) {
    if (routeCandidates.isEmpty()) {
      return;
    }

    // for faster access to layout data, we create a map that associates
    // simple rectangles with nodes
    INodeMap rectangleMap = graph.createNodeMap();
    for (nodeCursor.toFirst(); nodeCursor.ok(); nodeCursor.next()) {
      rectangleMap.set(nodeCursor.node(),
                       toRectangle(graph.getNodeLayout(nodeCursor.node())
                       ));
    }

    // the distance to a single node is limited on each axis
    double maxXOverlap = spacingFactor * routingArea.getWidth();
    double maxYOverlap = spacingFactor * routingArea.getHeight();

    // the cost of each candidate is the sum of its clamped distances
    // to all nodes
    for (Iterator cIt = routeCandidates.iterator(); cIt.hasNext();) {
      RouteCandidate candidate = (RouteCandidate) cIt.next();

      candidate.createNode(graph);

      double count = 0.0d;
      for (nodeCursor.toFirst(); nodeCursor.ok(); nodeCursor.next()) {
        Rectangle2D rectangle = (Rectangle2D) rectangleMap.get(nodeCursor.node());

        double xOverlap =
            Math.abs(overlapOnAxis(candidate.getBounds(), rectangle, true))
            ;
        double yOverlap =
            Math.abs(overlapOnAxis(candidate.getBounds(), rectangle, false))
            ;

        // the values are clamped to the maximum values determined above
        count += Math.min(xOverlap, maxXOverlap) + Math.min(yOverlap, maxYOverlap);
      }

      // Costs are rounded to whole numbers, so near-equal costs tie and the tie-breakers in
      // CandidateComparator decide.
      rankedCount.setDouble(candidate.getNode(), Math.floor(count + .5d));
    }
    graph.disposeNodeMap(rectangleMap);

    Comparators.sort(routeCandidates, createComparator(rankedCount));
  }

  private boolean isSpaced(final Collection<Object> pool, final RouteCandidate candidate) {
    for (Iterator mIt = pool.iterator(); mIt.hasNext();) {
      RouteCandidate other = (RouteCandidate) mIt.next();
      if (other.isHorizontal() != candidate.isHorizontal()) {
        continue;
      }

      // candidates of the same orientation that lie within the
      // range of each other are too close
      double range = 2.0 * router.getMinimumDistanceToEdge();
      // Example: with a minimum edge distance of 5, two horizontal candidates at y = 100 and y =
      // 108 conflict, because 108 < 110.
      if (other.getCoordinate() - range < candidate.getCoordinate()
          && candidate.getCoordinate() < other.getCoordinate() + range) {
        return false;
      }
    }

    return true;
  }

  private Comparator<Object> createComparator(final INodeMap rankedDP) {
    return new CandidateComparator(rankedDP);
  }

  private void createBoundingNodes(final LayoutGraph graph,
                                   final List<Object>[] rectangles) {
    IDataMap bboxDP = (IDataMap) graph.getDataProvider(BusRouter.BOUNDING_RECTANGLE_DPKEY);
    for (
        int i = 0, len = rectangles.length;
        i < len;
        ++i) {
      for (Iterator rIt = rectangles[i].iterator(); rIt.hasNext();) {
        Rectangle2D rectangle = (Rectangle2D) rIt.next();
        Node n = graph.createNode();
        graph.setSize(n, rectangle.getWidth(), rectangle.getHeight());
        graph.setLocation(n, rectangle.getX(), rectangle.getY());
        bboxDP.set(n, "bbRectangle");
      }
    }
  }

  /**
   * Calculates the signed gap between two segments on a given axis. If the
   * segments overlap on that axis, the value is zero.
   */
  private static double overlapOnAxis(AxisSegment a, AxisSegment b, boolean xAxis) {
    double e1 = xAxis ? a.getX1() : a.getY1();
    double e2 = xAxis ? a.getX2() : a.getY2();
    double a1 = Math.min(e1, e2);

    double a2 = Math.max(e1, e2);
    e1 = xAxis ? b.getX1() : b.getY1();
    e2 = xAxis ? b.getX2() : b.getY2();

    double b1 = Math.min(e1, e2);
    double b2 = Math.max(e1, e2);

    return intervalOverlap(a1, a2, b1, b2);
  }

  /**
   * Calculates the signed gap between two rectangles on a given axis. If the
   * rectangles overlap on that axis, the value is zero.
   */
  private static double overlapOnAxis(Rectangle2D a, Rectangle2D b, boolean xAxis) {
    double b1 = (xAxis ? a.getX() : a.getY());
    double b2 = (b1 + (xAxis ? a.getWidth() : a.getHeight()));

    double c1 = (xAxis ? b.getX() : b.getY());
    double c2 = (c1 + (xAxis ? b.getWidth() : b.getHeight()));

    return intervalOverlap(b1, b2, c1, c2);
  }

  /**
   * Calculates the signed gap between two intervals. The value is negative if
   * the second interval lies before the first one, positive if it lies after
   * it and zero if they overlap.
   */
  private static double intervalOverlap(double a1, double a2, double b1, double b2) {
    // Example: for [10, 20] and [25, 30] the result is 5. For [0, 3] and [10, 20] it is -7.
    // Touching intervals give 0.
    if (b2 < a1) {
      return (b2 - a1);
    } else if (a2 < b1) {
      return (b1 - a2);
    }

    return 0.0d;
  }

  final static AxisSegment createSideSegment(Rectangle2D rectangle, byte side,
                                             boolean horizontal, boolean snapToGrid, YPoint gridOrigin, int gridSpacing) {
    double magnitude;
    switch (side) {
      case RIGHT:
        // right
        horizontal = false;
        magnitude = Math.floor(rectangle.getMaxX());
        break;
      case BOTTOM:
        // bottom
        horizontal = true;
        magnitude = Math.floor(rectangle.getMaxY());
        break;
      case LEFT:
        // left
        horizontal = false;
        magnitude = Math.ceil(rectangle.getMinX());
        break;
      case TOP:
        // top
        horizontal = true;
        magnitude = Math.ceil(rectangle.getMinY());
        break;
      case CENTER:
        // center
        magnitude = horizontal ? Math.ceil(rectangle.getCenterY()) : Math.ceil(rectangle.getCenterX());
        break;
      default:
        return null;
    }

    double startOffset, endOffset;
    if (horizontal) {
      startOffset = Math.ceil(rectangle.getMinX());
      endOffset = Math.floor(rectangle.getMaxX());
    } else {
      startOffset = Math.ceil(rectangle.getMinY());
      endOffset = Math.floor(rectangle.getMaxY());
    }

    if (snapToGrid) {
      int gridPos = (int) (horizontal ? gridOrigin.getX() : gridOrigin.getY());
      magnitude = BusRouter.snapToGridInRange(magnitude, gridPos, gridSpacing,
                                                       horizontal ? rectangle.getMinY() : rectangle.getMinX(),
                                                       horizontal ? rectangle.getMaxY() : rectangle.getMaxX()
      );
      startOffset = BusRouter.snapToGrid(startOffset, gridPos, gridSpacing, true);
      endOffset = BusRouter.snapToGrid(endOffset, gridPos, gridSpacing, false);

      // Snapping can fail, which gives NaN, or it can leave no grid point between the ends. Both
      // cases reject the rectangle.
      if (Double.isNaN(magnitude) || Double.isNaN(startOffset) || Double.isNaN(endOffset) ||
          endOffset < startOffset) {
        return null;
      }
    }

    return horizontal ?
           new AxisSegment(startOffset, magnitude, endOffset, magnitude) :
           new AxisSegment(magnitude, startOffset, magnitude, endOffset);
  }

  final static Rectangle2D toRectangle(final INodeLayout layout) {
    return new Rectangle2D(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
  }

  final static boolean anyEmpty(final Collection<Object>[] c) {
    if (c == null) {
      return true;
    }
    for (int i = 0; i < c.length; i++) {
      if (c[i].isEmpty()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Scan-line object that opens or closes an obstacle interval.
   */
  private static class SweepEvent implements Comparable {
    final SweepEvent parent;
    final double coordinate;
    final double min, max;

    SweepEvent(double coord, SweepEvent parent) {
      this.parent = parent;

      coordinate = coord;
      min = parent.min;
      max = parent.max;
    }

    SweepEvent(double coord, double min, double max) {
      parent = null;

      coordinate = coord;
      this.min = min;
      this.max = max;
    }

    final boolean isOpen() {
      return parent == null;
    }

    @Override
    public int compareTo(final Object object) {
      SweepEvent e = (SweepEvent) object;

      int c = BusRouter.compareValues(coordinate, e.coordinate);
      if (c != 0) {
        return c;
      }

      if (isOpen() != e.isOpen()) {
        // At equal coordinates an open event sorts after a close event.
        return isOpen() ? 1 : -1;
      }

      return 0;
    }

    @Override
    public String toString() {
      return "SweepEvent{" +
             "open=" + isOpen() +
             ", c=" + coordinate +
             ", min=" + min +
             ", max=" + max +
             '}';
    }
  }

  /**
   * Item class to be used internally in any instances of {@link FreeSpaceSweep}
   * to implement the algorithm to discover the free space regions surrounding
   * nodes and edges.
   */
  private static class SweepEntry implements Comparable {
    final double coordinate;
    final double value;

    SweepEntry(double coordinate, double value) {
      this.coordinate = coordinate;
      this.value = value;
    }

    @Override
    public int compareTo(final Object obj) {
      SweepEntry other = (SweepEntry) obj;
      return Comparators.compare(coordinate, other.coordinate
      );
    }

    @Override
    public String toString() {
      return "SweepEntry{" +
             "coordinate=" + coordinate +
             ", value=" + value +
             '}';
    }
  }

  /**
   * Start or end point of an interval on the sweep line.
   */
  private static class SweepPoint implements Comparable {
    final double coordinate;
    final boolean open;

    SweepPoint(double coordinate, boolean open) {
      this.coordinate = coordinate;
      this.open = open;
    }

    @Override
    public int compareTo(final Object object) {
      SweepPoint e = (SweepPoint) object;
      return Comparators.compare(coordinate, e.coordinate
      );
    }
  }

  /**
   * Generic sweepline function that determines free space segments surrounding
   * all the given node and edges along one axis.
   */
  private abstract static class FreeSpaceSweep {
    private Rectangle2D region;
    private ArrayList events;
    private boolean horizontal;
    private final BusSegmentRouter owner;

    protected FreeSpaceSweep(BusSegmentRouter owner) {
      this.owner = owner;
    }

    final void sweep(LayoutGraph graph, boolean horizontal,
                     Rectangle2D region, INodeCursor nodeCursor, IEdgeCursor edgeCursor) {
      nodeCursor.toFirst();
      edgeCursor.toFirst();

      if (nodeCursor.size() == 0 && edgeCursor.size() == 0) {
        return;
      }
      // for faster sorting, we use an event list in which all
      // segments around the nodes will be stored as two events
      // (one, for starting and one for ending a segment)
      this.horizontal = horizontal;
      this.region = region;
      // Capacity is two events per obstacle. Group nodes may add up to four obstacles and each
      // path segment one, so this is only an initial size.
      events = new ArrayList((2 * nodeCursor.size() + edgeCursor.size() + 2) * 2);

      addNodeObstacles(graph, nodeCursor);
      addEdgeObstacles(graph, edgeCursor);

      // add border events around the region
      double offset = 1d;
      if (horizontal) {
        SweepEvent linebreakEvent = new SweepEvent(region.getMaxX() + offset,
                                                   region.getMinY(), region.getMaxY()
        );
        events.add(linebreakEvent);
        events.add(new SweepEvent(region.getMinX() - offset, linebreakEvent
        ));
      } else {
        SweepEvent linebreakEvent = new SweepEvent(region.getMaxY() + offset,
                                                   region.getMinX(), region.getMaxX()
        );
        events.add(linebreakEvent);
        events.add(new SweepEvent(region.getMinY() - offset, linebreakEvent
        ));
      }

      // sort events, so that we can traverse all of them in the
      // correct order
      Comparators.sort(events);

      // to search the region above and below the current segment
      // quickly, we store them in a single scan-line skip-list
      SkipList scanLine = new SkipList();
      // The two sentinels at -MAX_VALUE and +MAX_VALUE make sure findPredecessor and succ() always
      // find a cell. Their value -MAX_VALUE marks those ranges as free from the far side.
      scanLine.insertCell(
          new SweepEntry(-Double.MAX_VALUE, -Double.MAX_VALUE)
      );
      scanLine.insertCell(
          new SweepEntry(Double.MAX_VALUE, -Double.MAX_VALUE)
      );

      // to handle cases in which two segments are lying on the same
      // coordinate, we keep track of all opened (and thus not closed)
      // segments
      HashSet линии = new HashSet();

      // now we do the sweep of the obstacles that lie around the nodes
      AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
      // Events are processed in sorted order: by coordinate, and at equal coordinates close events
      // come before open events, so two obstacles that only touch never count as overlapping.
      for (int i = 0, len = events.size(); i < len; ++i) {
        abortHandler.check();
        SweepEvent evt = (SweepEvent) events.get(i);
        SweepEntry entry = new SweepEntry(evt.min, evt.coordinate);

        SkipList.Cell obstacleCursor = scanLine.findPredecessor(entry);
        SkipList.Cell random = obstacleCursor;

        // An open event scans the scan-line entries from the one at or below evt.min up to
        // evt.max, and emits the free space each entry has had since its recorded coordinate, up
        // to the start of this obstacle.
        if (evt.isOpen()) {
          while (random != null) {
            int comp =
                (((SweepEntry) random.getInfo()).coordinate < evt.max) ?
                -1 : ((((SweepEntry) random.getInfo()).coordinate == evt.max) ?
                      0 : 1);
            // collect intervals, if necessary
            if (comp < 0) {
              addIntervals(линии, evt, (SweepEntry) random.getInfo(),
                           Math.min(evt.max, ((SweepEntry) random.succ().getInfo()).coordinate
                           ));
              random = random.succ();
            } else {
              break;
            }
          }
        }

        if (evt.isOpen()) {
          // now add the new event to the scan line list
          линии.add(evt);
        } else {
          // "remove" the event from scan line
          линии.remove(evt.parent);

          // adjust the scanline entry by adding the contribution
          // of the current segment
          SkipList.Cell maxCell = scanLine.findPredecessor(new SweepEntry(evt.max,
                                                           Double.NaN
          ));
          double coordContr = ((SweepEntry) maxCell.getInfo()).value;

          // A close event replaces every entry between evt.min and evt.max with one entry holding
          // the close coordinate. Free space above the obstacle is measured from where it ended.
          // The entry at evt.max keeps the value of the entry that covered it before, so the part
          // beyond the obstacle is unchanged.
          random = scanLine.insertAfter(obstacleCursor, entry);
          // If the entry found at evt.max is the same cell as the one before evt.min, the new
          // entry was inserted after it, so the end entry has to go after the new cell to keep the
          // list ordered.
          if (obstacleCursor.equals(maxCell)) {
            maxCell = random;
          }

          SkipList.Cell endCell =
              scanLine.insertAfter(maxCell, new SweepEntry(evt.max, coordContr));

          // Entries strictly between the new start and end cells lie under the closed obstacle and
          // are stale, so they are removed.
          if (!random.succ().equals(endCell)) {
            scanLine.clear(random.succ(), endCell.pred());
          }
        }
      }
    }

    private void addIntervals(HashSet open, SweepEvent current, SweepEntry below,
                              double length) {
      // clip the interval to the current segment range
      double min = Math.max(current.min, below.coordinate);
      // max is the free extent along the sweep axis: the distance from where the lower entry's
      // range became free (its value) to the current event coordinate.
      double max = current.coordinate - below.value;

      // Only intervals with a positive extent on both axes, beyond EPSILON, are split. Zero-width
      // gaps between touching obstacles are dropped.
      if (max > BusRouter.EPSILON && length - min > BusRouter.EPSILON) {
        List segmentBreaks = new ArrayList();
        SweepPoint lineBegin = new SweepPoint(min, true);
        segmentBreaks.add(lineBegin);
        SweepPoint lineEnd = new SweepPoint(length, false);
        segmentBreaks.add(lineEnd);

        // Obstacles that are currently open cut the candidate interval. Sorting the begin and end
        // points and tracking the nesting depth leaves the gaps where depth is zero.
        for (Iterator it = open.iterator(); it.hasNext();) {
          SweepEvent event = (SweepEvent) it.next();
          segmentBreaks.add(new SweepPoint(event.min, true));
          segmentBreaks.add(new SweepPoint(event.max, false));
        }

        // the free space segments are the gaps between all
        // the open segments
        Comparators.sort(segmentBreaks);

        boolean add = false;
        double initial = Double.NaN;
        int depth = 0;
        for (int i = 0,
             len = segmentBreaks.size(); i < len; ++i) {
          SweepPoint point = (SweepPoint) segmentBreaks.get(i
          );
          if (point.equals(lineBegin)) {
            add = true;
            initial = min;
            continue;
          }

          if (point.equals(lineEnd)) {
            // If the interval end lies inside an open obstacle, the last free part was already
            // emitted when that obstacle began, so nothing more is emitted.
            if (depth != 0) // end lies within an obstacle
            {
              break;
            } else {
              emitSegment(below.value, initial, max, length - initial);
            }

            break;
          }

          if (point.open) {
            if (depth == 0 && add) {
              // an obstacle starts => emit the free part before it
              emitSegment(below.value, initial, max, point.coordinate - initial);
            }
            ++depth;
          } else {
            if (--depth == 0) {
              initial = point.coordinate;
            }
          }
        }
      }
    }

    private void addEdgeObstacles(LayoutGraph graph, IEdgeCursor edgeCursor) {
      for (edgeCursor.toFirst(); edgeCursor.ok(); edgeCursor.next()) {
        // treat the edges as axis-parallel path segments
        YPoint[] points = BusRouter.toPointArray(graph.getPath(edgeCursor.edge()).toArray());
        for (int i = 1; i < points.length; ++i) {
          AxisSegment segment = new AxisSegment(points[i - 1].x,
                                                points
                                                    [i - 1].y,
                                                points
                                                    [i].x, points
                                                    [i].y);

          Rectangle2D candidate =
              BusRouter.createSegmentBounds(segment, owner.router.getMinimumDistanceToEdge());
          // only segments parallel to the sweep direction are obstacles
          if (horizontal && BusRouter.isEqual(segment.getY1(), segment.getY2()) ||
              !horizontal && BusRouter.isEqual(segment.getX1(), segment.getX2())) {
            addObstacle(candidate);
          }
        }
      }
    }

    private void addNodeObstacles(LayoutGraph graph, INodeCursor nodeCursor) {
      double distToBend =
          Math.max(owner.router.getMinimumDistanceToNode(),
                   owner.router.getMinimumDistanceToEdge()
          );
      // cache the grouping DataProvider
      IDataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY
      );

      // add all the obstacles around the nodes
      for (nodeCursor.toFirst(); nodeCursor.ok(); nodeCursor.next()) {
        Node n = nodeCursor.node();
        INodeLayout layout = graph.getNodeLayout(n);

        Rectangle2D rect = BusRouter.createEnlargedBounds(layout.getX(),
                                                                         layout.getY(),
                                                                         layout.getWidth(),
                                                                         layout.getHeight(), distToBend
        );
        if (groupDp == null || !groupDp.getBool(n)) {
          // normal node => its enlarged bounds are an obstacle
          addObstacle(rect);
          continue;
        }

        // group node => only its sides are obstacles
        AxisSegment[] sides = BusRouter.getSides(layout);
        if (owner.avoidNodeSides) {
          for (int i = 0; i < sides.length; ++i) {
            addObstacle(BusRouter.createSegmentBounds(sides[i], owner.router.getMinimumDistanceToEdge()));
          }
          continue;
        }

        // In a horizontal sweep, the group sides at indices 0 and 2 are treated as obstacles, and
        // in a vertical sweep those at 1 and 3. A group node therefore blocks only some of its
        // sides, so free space inside the group is still found.
        if (horizontal) {
          addObstacle(BusRouter.createSegmentBounds(sides[0], owner.router.getMinimumDistanceToEdge()));
          addObstacle(BusRouter.createSegmentBounds(sides[2], owner.router.getMinimumDistanceToEdge()));
        } else {
          addObstacle(BusRouter.createSegmentBounds(sides[1], owner.router.getMinimumDistanceToEdge()));
          addObstacle(BusRouter.createSegmentBounds(sides[3], owner.router.getMinimumDistanceToEdge()));
        }
      }
    }

    private void addObstacle(Rectangle2D candidate) {
      // An obstacle is clipped to the region, so no event lies beyond the border events. An
      // obstacle outside the region adds no events at all.
      if (region.intersects(candidate)) {
        candidate = region.createIntersection(candidate);
        SweepEvent start = horizontal ?
                         new SweepEvent(candidate.getMinX(), candidate.getMinY(), candidate.getMaxY()
                         ) :
                         new SweepEvent(candidate.getMinY(), candidate.getMinX(), candidate.getMaxX()
                         );
        events.add(start);
        events.add(new SweepEvent(horizontal ? candidate.getMaxX() : candidate.getMaxY(),
                                  start));
      }
    }

    private void emitSegment(double coordinate, double min, double width, double length) {
      if (width >= BusRouter.EPSILON && length >= BusRouter.EPSILON) {
        if (horizontal) {
          emitRectangle(coordinate, min, width, length);
        } else {
          // For a vertical sweep the roles of the axes are swapped, so the rectangle is built with
          // x and y and with width and height exchanged.
          emitRectangle(min, coordinate, length, width);
        }
      }
    }

    protected abstract void emitRectangle(double x, double y, double width, double height);
  }

  /**
   * Helper class that collects the rectangles determined by the free space sweep.
   */
  private static final class RectangleCollector extends FreeSpaceSweep {
    private final List<Object> rectangles;

    public RectangleCollector(final BusSegmentRouter owner, final List<Object> rectangles) {
      super(owner);
      this.rectangles = rectangles;
    }

    @Override
    protected void emitRectangle(final double x, final double y, final double width, final double height) {
      rectangles.add(new Rectangle2D(x, y, width, height));
    }
  }

  /**
   * Compares two {@link BusSegmentRouter.RouteCandidate}s according
   * to their cost value.
   */
  private static final class CandidateComparator implements Comparator<Object> {
    private final INodeMap distances;

    public CandidateComparator(final INodeMap rankedCostDp) {
      this.distances = rankedCostDp;
    }

    @Override
    public final int compare(final Object object0, final Object object1) {
      RouteCandidate first = (RouteCandidate) object0;
      RouteCandidate second = (RouteCandidate) object1;

      int c = BusRouter.compareValues(distances.getDouble(first.getNode()),
                                      distances.getDouble(second.getNode()));
      if (c != 0) {
        return c;
      }

      boolean enlarged0 = first.isAlternative();
      boolean enlarged1 = second.isAlternative();

      if (!enlarged0 && enlarged1) {
        return -1;
      }
      if (enlarged0 && !enlarged1) {
        return 1;
      }

      return -BusRouter.compareValues(first.getLength(), second.getLength());
    }
  }

  /**
   * Compares two {@link BusSegmentRouter.RouteCandidate}s according
   * to their length, longest first.
   */
  private static final class LengthComparator implements Comparator<Object> {
    @Override
    public final int compare(final Object object0, final Object object1) {
      RouteCandidate first = (RouteCandidate) object0;
      RouteCandidate second = (RouteCandidate) object1;

      double length0 = first.getLength();
      double length1 = second.getLength();

      return -BusRouter.compareValues(length0, length1);
    }
  }

  /**
   * Compares two {@link LineSegment}s according to their length, longest first.
   */
  private static final class SegmentLengthComparator implements Comparator<Object> {
    @Override
    public final int compare(final Object object0, final Object object1) {
      LineSegment first = (LineSegment) object0;
      LineSegment second = (LineSegment) object1;

      double firstLength = first.length();
      double secondLength = second.length();

      return -BusRouter.compareValues(firstLength, secondLength);
    }
  }
}
