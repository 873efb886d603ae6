package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayouterKeys;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Routes edges orthogonally around the nodes of a graph, after the core layouter (if any) has run.
 * <p>
 * The routes run on a grid of horizontal and vertical lines: the borders of the nodes enlarged by
 * the minimum distance to nodes, the node centers and lines at the minimum distance beside them,
 * and lines through the free space between nodes, placed between the border of that space and its
 * center as the center to space ratio says. Every edge gets the cheapest path on that grid from
 * its source to its target center, where length, bends, crossings with the edges routed before
 * and segments shared with them add to the cost. With local crossing minimization, every edge is
 * routed once more when all others are known. Which edges are routed is set by the sphere of
 * action. A port constraint makes a route leave (or enter) its node at the given side; a strong
 * one also keeps the port where it is.
 */
public class OrthogonalEdgeRouter extends AbstractLayoutStage {
  /**
   * Cost of a bend, in units of length.
   */
  private static final double BEND_COST = 30;
  /**
   * Cost of a crossing with another route, in units of length, multiplied by the crossing cost.
   */
  private static final double CROSSING_UNIT = 60;
  /**
   * Factor by which the length of a segment that another route uses already costs more.
   */
  private static final double SHARED_SEGMENT_FACTOR = 3;

  private static final int RIGHT = 0;
  private static final int LEFT = 1;
  private static final int DOWN = 2;
  private static final int UP = 3;

  private Object selectedEdgesDpKey = LayouterKeys.SELECTED_EDGES_DPKEY;
  private Object selectedNodesDpKey = LayouterKeys.SELECTED_NODES_DPKEY;
  private SphereOfAction sphereOfAction = SphereOfAction.ROUTE_ALL_EDGES;
  private boolean localCrossingMinimizationEnabled;
  private int minimumDistance = 4;
  private int minimumDistanceToNode = 10;
  private double centerToSpaceRatio = 0.5;
  private boolean innerPortsEnabled = true;
  private double crossingCost = 1;

  public OrthogonalEdgeRouter() {
  }

  public Object getSelectedEdgesDpKey() {
    return selectedEdgesDpKey;
  }

  /**
   * Sets the key of the data provider that marks the edges to route when the sphere of action is
   * {@link SphereOfAction#ROUTE_SELECTED_EDGES}.
   */
  public void setSelectedEdgesDpKey(Object key) {
    selectedEdgesDpKey = key;
  }

  /**
   * Returns the key of the data provider that marks the nodes whose edges are routed when the
   * sphere of action is {@link SphereOfAction#ROUTE_EDGES_AT_SELECTED_NODES}.
   */
  public Object getSelectedNodesDpKey() {
    return selectedNodesDpKey;
  }

  public SphereOfAction getSphereOfAction() {
    return sphereOfAction;
  }

  public void setSphereOfAction(SphereOfAction sphereOfAction) {
    this.sphereOfAction = sphereOfAction;
  }

  /**
   * Whether every edge is routed a second time, when the routes of all other edges are known, so
   * that it can avoid crossings with edges routed after it.
   */
  public void setLocalCrossingMinimizationEnabled(boolean enabled) {
    localCrossingMinimizationEnabled = enabled;
  }

  /**
   * Returns the minimum distance between parallel edge segments.
   */
  public int getMinimumDistance() {
    return minimumDistance;
  }

  public void setMinimumDistance(int distance) {
    minimumDistance = distance;
  }

  /**
   * Sets the minimum distance between edge segments and the nodes they pass.
   */
  public void setMinimumDistanceToNode(int distance) {
    minimumDistanceToNode = distance;
  }

  /**
   * Sets where routes through the free space between nodes run: 1 puts them in the middle of the
   * space, 0 at the minimum distance to the nodes.
   */
  public void setCenterToSpaceRatio(double ratio) {
    centerToSpaceRatio = ratio;
  }

  /**
   * Whether the ports stay at the node centers; otherwise they are moved to the point where the
   * route leaves the node.
   */
  public void setInnerPortsEnabled(boolean enabled) {
    innerPortsEnabled = enabled;
  }

  /**
   * Returns the weight of a crossing against the length and the bends of a route.
   */
  public double getCrossingCost() {
    return crossingCost;
  }

  /**
   * Sets the weight of a crossing against the length and the bends of a route; with 0, crossings
   * do not count.
   */
  public void setCrossingCost(double cost) {
    crossingCost = cost;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    List<Edge> edges = edgesToRoute(graph);
    if (edges.isEmpty()) {
      return;
    }
    RoutingGrid grid = new RoutingGrid(graph, edges);
    int[][] routes = new int[graph.edgeCount()][];
    for (Edge e : edges) {
      if (!e.isSelfLoop()) {
        routes[e.index()] = grid.route(e);
        grid.occupy(routes[e.index()], 1);
      }
    }
    if (localCrossingMinimizationEnabled) {
      for (Edge e : edges) {
        int[] route = routes[e.index()];
        if (route != null) {
          grid.occupy(route, -1);
          routes[e.index()] = grid.route(e);
          grid.occupy(routes[e.index()], 1);
        }
      }
    }
    for (Edge e : edges) {
      if (e.isSelfLoop()) {
        routeSelfLoop(graph, e);
      } else {
        grid.apply(e, routes[e.index()]);
      }
    }
  }

  private List<Edge> edgesToRoute(LayoutGraph graph) {
    List<Edge> edges = new ArrayList<Edge>();
    IDataProvider selectedEdges = graph.getDataProvider(selectedEdgesDpKey);
    IDataProvider selectedNodes = graph.getDataProvider(selectedNodesDpKey);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      boolean route;
      if (sphereOfAction == SphereOfAction.ROUTE_SELECTED_EDGES) {
        route = selectedEdges != null && selectedEdges.getBool(e);
      } else if (sphereOfAction == SphereOfAction.ROUTE_EDGES_AT_SELECTED_NODES) {
        route = selectedNodes != null && (selectedNodes.getBool(e.source()) || selectedNodes.getBool(e.target()));
      } else {
        route = true;
      }
      if (route) {
        edges.add(e);
      }
    }
    return edges;
  }

  private boolean isStrong(Edge e, boolean source) {
    PortConstraint pc = source ? PortConstraint.getSPC(e.getGraph(), e) : PortConstraint.getTPC(e.getGraph(), e);
    return pc != null && pc.isStrong();
  }

  /**
   * Routes a self-loop around the upper right corner of its node.
   */
  private void routeSelfLoop(LayoutGraph graph, Edge e) {
    Node v = e.source();
    double d = Math.max(minimumDistanceToNode, minimumDistance);
    double cx = graph.getCenterX(v);
    double cy = graph.getCenterY(v);
    double top = graph.getY(v) - d;
    double right = graph.getX(v) + graph.getWidth(v) + d;
    YList points = new YList();
    points.add(new YPoint(cx, top));
    points.add(new YPoint(right, top));
    points.add(new YPoint(right, cy));
    graph.setPoints(e, points);
    graph.setSourcePointRel(e, new YPoint(0, -graph.getHeight(v) / 2));
    graph.setTargetPointRel(e, new YPoint(graph.getWidth(v) / 2, 0));
  }

  /**
   * The grid lines, the nodes they pass through and the use of the grid by the routes so far.
   * Grid point (i, j) lies at (xs[i], ys[j]) and has the number i * ys.length + j.
   */
  private final class RoutingGrid {
    private final LayoutGraph graph;
    private final Node[] nodes;
    private final double[] xs;
    private final double[] ys;
    // index of the node whose enlarged box holds a grid point or the middle of a grid segment in
    // its interior, -1 for none, -2 for several
    private final int[] pointOwner;
    private final int[] horizontalOwner;
    private final int[] verticalOwner;
    // number of routes along each segment, and of routes running straight through each point
    private final int[] horizontalUse;
    private final int[] verticalUse;
    private final int[] horizontalPass;
    private final int[] verticalPass;
    // cost and predecessor of each search state (grid point * 4 + direction of arrival)
    private final double[] cost;
    private final int[] pred;

    RoutingGrid(LayoutGraph graph, List<Edge> edges) {
      this.graph = graph;
      nodes = graph.getNodeArray();
      double d = minimumDistanceToNode;
      double[] borderXs = new double[2 * nodes.length];
      double[] borderYs = new double[2 * nodes.length];
      List<Double> fixedXs = new ArrayList<Double>();
      List<Double> fixedYs = new ArrayList<Double>();
      List<Double> extraXs = new ArrayList<Double>();
      List<Double> extraYs = new ArrayList<Double>();
      for (int k = 0; k < nodes.length; k++) {
        Node v = nodes[k];
        borderXs[2 * k] = graph.getX(v) - d;
        borderXs[2 * k + 1] = graph.getX(v) + graph.getWidth(v) + d;
        borderYs[2 * k] = graph.getY(v) - d;
        borderYs[2 * k + 1] = graph.getY(v) + graph.getHeight(v) + d;
        fixedXs.add(borderXs[2 * k]);
        fixedXs.add(borderXs[2 * k + 1]);
        fixedXs.add(graph.getCenterX(v));
        fixedYs.add(borderYs[2 * k]);
        fixedYs.add(borderYs[2 * k + 1]);
        fixedYs.add(graph.getCenterY(v));
        // lines beside the center let parallel edges leave a node side by side
        if (2 * minimumDistance < graph.getWidth(v)) {
          extraXs.add(graph.getCenterX(v) - minimumDistance);
          extraXs.add(graph.getCenterX(v) + minimumDistance);
        }
        if (2 * minimumDistance < graph.getHeight(v)) {
          extraYs.add(graph.getCenterY(v) - minimumDistance);
          extraYs.add(graph.getCenterY(v) + minimumDistance);
        }
      }
      for (Edge e : edges) {
        for (int end = 0; end < 2; end++) {
          if (isStrong(e, end == 0)) {
            YPoint port = end == 0 ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e);
            fixedXs.add(port.getX());
            fixedYs.add(port.getY());
          }
        }
      }
      addSpaceLines(borderXs, extraXs);
      addSpaceLines(borderYs, extraYs);
      xs = lines(fixedXs, extraXs);
      ys = lines(fixedYs, extraYs);

      int count = xs.length * ys.length;
      pointOwner = new int[count];
      horizontalOwner = new int[count];
      verticalOwner = new int[count];
      Arrays.fill(pointOwner, -1);
      Arrays.fill(horizontalOwner, -1);
      Arrays.fill(verticalOwner, -1);
      for (int k = 0; k < nodes.length; k++) {
        double left = borderXs[2 * k];
        double right = borderXs[2 * k + 1];
        double top = borderYs[2 * k];
        double bottom = borderYs[2 * k + 1];
        for (int i = 0; i < xs.length; i++) {
          boolean inX = xs[i] > left && xs[i] < right;
          boolean midInX = i + 1 < xs.length && (xs[i] + xs[i + 1]) / 2 > left && (xs[i] + xs[i + 1]) / 2 < right;
          if (!inX && !midInX) {
            continue;
          }
          for (int j = 0; j < ys.length; j++) {
            boolean inY = ys[j] > top && ys[j] < bottom;
            boolean midInY = j + 1 < ys.length && (ys[j] + ys[j + 1]) / 2 > top && (ys[j] + ys[j + 1]) / 2 < bottom;
            int p = i * ys.length + j;
            if (inX && inY) {
              pointOwner[p] = own(pointOwner[p], k);
            }
            if (midInX && inY) {
              horizontalOwner[p] = own(horizontalOwner[p], k);
            }
            if (inX && midInY) {
              verticalOwner[p] = own(verticalOwner[p], k);
            }
          }
        }
      }
      horizontalUse = new int[count];
      verticalUse = new int[count];
      horizontalPass = new int[count];
      verticalPass = new int[count];
      cost = new double[count * 4];
      pred = new int[count * 4];
    }

    private int own(int owner, int k) {
      return owner == -1 ? k : -2;
    }

    /**
     * Adds a line to each stretch of free space between the enlarged nodes on one axis.
     */
    private void addSpaceLines(double[] borders, List<Double> extra) {
      double[] sorted = borders.clone();
      Arrays.sort(sorted);
      for (int k = 0; k + 1 < sorted.length; k++) {
        double gap = sorted[k + 1] - sorted[k];
        if (gap > 0) {
          extra.add(sorted[k] + centerToSpaceRatio * gap / 2);
          extra.add(sorted[k + 1] - centerToSpaceRatio * gap / 2);
        }
      }
    }

    /**
     * Returns the sorted lines: all fixed ones and each extra one that keeps the minimum distance
     * to the lines taken before it.
     */
    private double[] lines(List<Double> fixed, List<Double> extra) {
      double[] result = new double[fixed.size() + extra.size()];
      int n = 0;
      for (Double x : fixed) {
        result[n++] = x;
      }
      Arrays.sort(result, 0, n);
      for (Double x : extra) {
        int pos = Arrays.binarySearch(result, 0, n, x);
        if (pos < 0) {
          pos = -pos - 1;
        }
        boolean far = (pos == 0 || x - result[pos - 1] >= minimumDistance)
            && (pos == n || result[pos] - x >= minimumDistance);
        if (far) {
          System.arraycopy(result, pos, result, pos + 1, n - pos);
          result[pos] = x;
          n++;
        }
      }
      double[] unique = new double[n];
      int m = 0;
      for (int k = 0; k < n; k++) {
        if (m == 0 || result[k] != unique[m - 1]) {
          unique[m++] = result[k];
        }
      }
      return Arrays.copyOf(unique, m);
    }

    private boolean free(int owner, int source, int target) {
      return owner == -1 || owner == source || owner == target;
    }

    /**
     * Returns the grid points of the cheapest route of the edge from the center of its source to
     * the center of its target, or <code>null</code> if the grid holds none.
     */
    int[] route(Edge e) {
      int source = indexOf(e.source());
      int target = indexOf(e.target());
      int ny = ys.length;
      YPoint from = portPoint(e, true);
      YPoint to = portPoint(e, false);
      int start = Arrays.binarySearch(xs, from.getX()) * ny + Arrays.binarySearch(ys, from.getY());
      int goal = Arrays.binarySearch(xs, to.getX()) * ny + Arrays.binarySearch(ys, to.getY());
      if (start == goal) {
        return null;
      }
      // a side constraint fixes the direction of the first and of the last move
      int firstMove = leavingDirection(PortConstraint.getSPC(graph, e));
      int lastMove = leavingDirection(PortConstraint.getTPC(graph, e));
      if (lastMove >= 0) {
        lastMove ^= 1;
      }
      Arrays.fill(cost, Double.POSITIVE_INFINITY);
      Arrays.fill(pred, -1);
      PriorityQueue<double[]> queue = new PriorityQueue<double[]>(64, (a, b) -> Double.compare(a[0], b[0]));
      for (int dir = 0; dir < 4; dir++) {
        if (firstMove < 0 || dir == firstMove) {
          cost[start * 4 + dir] = 0;
          queue.add(new double[]{distance(start, goal), start * 4 + dir, 0});
        }
      }
      int reached = -1;
      while (!queue.isEmpty()) {
        double[] entry = queue.poll();
        int state = (int) entry[1];
        if (entry[2] > cost[state]) {
          continue;
        }
        int p = state / 4;
        int dir = state % 4;
        if (p == goal && (lastMove < 0 || dir == lastMove)) {
          reached = state;
          break;
        }
        int i = p / ny;
        int j = p % ny;
        for (int next = 0; next < 4; next++) {
          if (p == start ? firstMove >= 0 && next != firstMove : next == (dir ^ 1)) {
            continue;
          }
          int q;
          int segmentOwner;
          double length;
          int use;
          if (next == RIGHT) {
            if (i + 1 >= xs.length) continue;
            q = p + ny;
            segmentOwner = horizontalOwner[p];
            length = xs[i + 1] - xs[i];
            use = horizontalUse[p];
          } else if (next == LEFT) {
            if (i == 0) continue;
            q = p - ny;
            segmentOwner = horizontalOwner[q];
            length = xs[i] - xs[i - 1];
            use = horizontalUse[q];
          } else if (next == DOWN) {
            if (j + 1 >= ny) continue;
            q = p + 1;
            segmentOwner = verticalOwner[p];
            length = ys[j + 1] - ys[j];
            use = verticalUse[p];
          } else {
            if (j == 0) continue;
            q = p - 1;
            segmentOwner = verticalOwner[q];
            length = ys[j] - ys[j - 1];
            use = verticalUse[q];
          }
          if (!free(segmentOwner, source, target) || !free(pointOwner[q], source, target)) {
            continue;
          }
          double c = entry[2] + length * (1 + SHARED_SEGMENT_FACTOR * use);
          if (p != start) {
            if (next != dir) {
              c += BEND_COST;
            } else {
              int crossing = next <= LEFT ? verticalPass[p] : horizontalPass[p];
              c += crossingCost * CROSSING_UNIT * crossing;
            }
          }
          int nextState = q * 4 + next;
          if (c < cost[nextState]) {
            cost[nextState] = c;
            pred[nextState] = state;
            queue.add(new double[]{c + distance(q, goal), nextState, c});
          }
        }
      }
      if (reached < 0) {
        return null;
      }
      List<Integer> points = new ArrayList<Integer>();
      for (int state = reached; state >= 0; state = pred[state]) {
        points.add(state / 4);
        if (state / 4 == start) {
          break;
        }
      }
      int[] route = new int[points.size()];
      for (int k = 0; k < route.length; k++) {
        route[k] = points.get(route.length - 1 - k);
      }
      return route;
    }

    /**
     * Returns the length of the shortest orthogonal connection between two grid points, which no
     * route between them can undercut: the estimate that directs the search towards the goal.
     */
    private double distance(int p, int q) {
      int ny = ys.length;
      return Math.abs(xs[p / ny] - xs[q / ny]) + Math.abs(ys[p % ny] - ys[q % ny]);
    }

    /**
     * Returns where the route of the edge starts (or ends): the port of a strong port constraint,
     * else the node center.
     */
    private YPoint portPoint(Edge e, boolean source) {
      if (isStrong(e, source)) {
        return source ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e);
      }
      return graph.getCenter(source ? e.source() : e.target());
    }

    /**
     * Returns the direction in which a route leaves a node at the side of the constraint, or -1 if
     * the constraint names no side.
     */
    private int leavingDirection(PortConstraint pc) {
      if (pc == null || pc.isAtAnySide()) {
        return -1;
      }
      if (pc.isAtNorth()) {
        return UP;
      }
      if (pc.isAtSouth()) {
        return DOWN;
      }
      return pc.isAtEast() ? RIGHT : LEFT;
    }

    private int indexOf(Node v) {
      for (int k = 0; k < nodes.length; k++) {
        if (nodes[k] == v) {
          return k;
        }
      }
      return -1;
    }

    /**
     * Adds (<code>delta</code> 1) or removes (-1) the route to or from the use of the grid.
     */
    void occupy(int[] route, int delta) {
      if (route == null) {
        return;
      }
      int ny = ys.length;
      for (int k = 0; k + 1 < route.length; k++) {
        int p = route[k];
        int q = route[k + 1];
        boolean horizontal = Math.abs(q - p) == ny;
        int low = Math.min(p, q);
        if (horizontal) {
          horizontalUse[low] += delta;
        } else {
          verticalUse[low] += delta;
        }
        if (k > 0) {
          boolean previousHorizontal = Math.abs(p - route[k - 1]) == ny;
          if (previousHorizontal == horizontal) {
            if (horizontal) {
              horizontalPass[p] += delta;
            } else {
              verticalPass[p] += delta;
            }
          }
        }
      }
    }

    /**
     * Sets the bends and ports of the edge from its route; without a route, the edge gets one
     * bend that joins its source and target centers orthogonally.
     */
    void apply(Edge e, int[] route) {
      Node s = e.source();
      Node t = e.target();
      List<YPoint> path = new ArrayList<YPoint>();
      if (route == null) {
        path.add(portPoint(e, true));
        YPoint first = path.get(0);
        YPoint last = portPoint(e, false);
        if (first.getX() != last.getX() && first.getY() != last.getY()) {
          path.add(new YPoint(last.getX(), first.getY()));
        }
        path.add(portPoint(e, false));
      } else {
        int ny = ys.length;
        for (int k = 0; k < route.length; k++) {
          // keep only the points where the route turns, and its ends
          if (k > 0 && k + 1 < route.length
              && (Math.abs(route[k] - route[k - 1]) == ny) == (Math.abs(route[k + 1] - route[k]) == ny)) {
            continue;
          }
          path.add(new YPoint(xs[route[k] / ny], ys[route[k] % ny]));
        }
      }
      if (!innerPortsEnabled) {
        if (!isStrong(e, true)) {
          clipToNode(path, s, false);
        }
        if (!isStrong(e, false)) {
          clipToNode(path, t, true);
        }
      }
      YPoint sourcePort = path.get(0);
      YPoint targetPort = path.get(path.size() - 1);
      YList bends = new YList();
      for (int k = 1; k + 1 < path.size(); k++) {
        bends.add(path.get(k));
      }
      graph.setPoints(e, bends);
      graph.setSourcePointAbs(e, sourcePort);
      graph.setTargetPointAbs(e, targetPort);
    }

    /**
     * Cuts the part of the path inside the node off its start (or its end), so that it begins (or
     * ends) where it crosses the border of the node.
     */
    private void clipToNode(List<YPoint> path, Node v, boolean atEnd) {
      double left = graph.getX(v);
      double top = graph.getY(v);
      double right = left + graph.getWidth(v);
      double bottom = top + graph.getHeight(v);
      if (atEnd) {
        java.util.Collections.reverse(path);
      }
      while (path.size() >= 2 && inside(path.get(1), left, top, right, bottom)) {
        path.remove(0);
      }
      if (path.size() >= 2) {
        YPoint a = path.get(0);
        YPoint b = path.get(1);
        if (inside(a, left, top, right, bottom)) {
          double x = a.getX();
          double y = a.getY();
          if (b.getX() > x) {
            x = right;
          } else if (b.getX() < x) {
            x = left;
          } else if (b.getY() > y) {
            y = bottom;
          } else {
            y = top;
          }
          path.set(0, new YPoint(x, y));
        }
      }
      if (atEnd) {
        java.util.Collections.reverse(path);
      }
    }

    private boolean inside(YPoint p, double left, double top, double right, double bottom) {
      return p.getX() >= left && p.getX() <= right && p.getY() >= top && p.getY() <= bottom;
    }
  }
}
