package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orthogonal layout: nodes are placed in the cells of a grid and every edge is drawn as a chain
 * of horizontal and vertical segments.
 * <p>
 * The rows are the breadth-first levels of each connected component (the component's node of
 * highest degree at the top), the columns the order in which the levels are reached; components
 * stand side by side. Between the rows and between the columns lie channels that hold no node.
 * An edge leaves its source at the side facing the target and runs along the channel next to
 * it; between rows or columns that don't share a channel it turns once more into the vertical
 * channel next to the target's column. Every edge has a track of its own in each channel it uses,
 * and the ports of a node side are spread evenly along it, so no two edges share a segment. A
 * channel leaves room before its first and after its last track for the least first and last
 * segment lengths of the {@link EdgeLayoutDescriptor}s of its edges.
 */
public class OrthogonalLayouter extends CanonicMultiStageLayouter {

  /**
   * Key of the {@link EdgeLayoutDescriptor} of each edge; edges without one keep the first and
   * last segments a grid cell long.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      new EdgeDpKey<EdgeLayoutDescriptor>(OrthogonalLayouter.class, "EDGE_LAYOUT_DESCRIPTOR_DPKEY");

  /**
   * Key of the marks of the edges that are to be laid out as directed edges.
   */
  public static final EdgeDpKey<Boolean> DIRECTED_EDGE_DPKEY =
      new EdgeDpKey<Boolean>(OrthogonalLayouter.class, "DIRECTED_EDGE_DPKEY");

  private static final int TOP = 0;
  private static final int BOTTOM = 1;
  private static final int LEFT = 2;
  private static final int RIGHT = 3;

  private int grid;
  private LayoutStyle layoutStyle;
  private boolean perceivedBendOptimizationEnabled;

  public OrthogonalLayouter() {
    grid = 20;
    layoutStyle = LayoutStyle.NORMAL;
    // self-loops and parallel edges are routed by the core, each on tracks of its own
    setSelfLoopLayouterEnabled(false);
    setParallelEdgeLayouterEnabled(false);
  }

  /**
   * Sets the size of the grid cells: the distance between the tracks of a channel and the
   * smallest width of a channel.
   */
  public void setGrid(int grid) {
    this.grid = grid;
  }

  /**
   * Sets the style: {@link LayoutStyle#UNIFORM} gives every node the size of the largest one,
   * {@link LayoutStyle#BOX} enlarges nodes so that each side holds its ports a grid apart; the
   * other styles keep the node sizes.
   */
  public void setLayoutStyle(LayoutStyle layoutStyle) {
    this.layoutStyle = layoutStyle;
  }

  /**
   * Sets whether an edge between vertically neighbouring nodes whose extents overlap is drawn as
   * one straight segment instead of a jog with two bends.
   */
  public void setPerceivedBendOptimizationEnabled(boolean enabled) {
    this.perceivedBendOptimizationEnabled = enabled;
  }

  @Override
  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  @Override
  public void doLayoutCore(LayoutGraph graph) {
    if (graph.nodeCount() == 0) {
      return;
    }
    final double spacing = Math.max(1, grid);
    INodeMap rowMap = graph.createNodeMap();
    INodeMap colMap = graph.createNodeMap();
    try {
      int[] dims = assignCells(graph, rowMap, colMap);
      int rows = dims[0];
      int cols = dims[1];
      applyStyle(graph, spacing);

      // the sides at which the edges end and the channels they run along
      Map<Edge, Route> routes = new HashMap<Edge, Route>();
      List<List<Route>> hChannels = newChannels(rows + 1);
      List<List<Route>> vChannels = newChannels(cols + 1);
      Map<Object, List<Route>> sides = new HashMap<Object, List<Route>>();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Route r = new Route(e, rowMap.getInt(e.source()), colMap.getInt(e.source()),
            rowMap.getInt(e.target()), colMap.getInt(e.target()));
        plan(r);
        if (r.hChannelS >= 0) {
          r.trackHS = add(hChannels.get(r.hChannelS), r);
        }
        if (r.hChannelT >= 0 && r.hChannelT != r.hChannelS) {
          r.trackHT = add(hChannels.get(r.hChannelT), r);
        } else {
          r.trackHT = r.trackHS;
        }
        if (r.vChannel >= 0) {
          r.trackV = add(vChannels.get(r.vChannel), r);
        }
        addToSide(sides, e.source(), r.sideS, r);
        addToSide(sides, e.target(), r.sideT, r);
        routes.put(e, r);
      }

      // cell and channel sizes
      double[] rowHeight = new double[rows];
      double[] colWidth = new double[cols];
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        int r = rowMap.getInt(v);
        int c = colMap.getInt(v);
        rowHeight[r] = Math.max(rowHeight[r], snap(graph.getHeight(v), spacing));
        colWidth[c] = Math.max(colWidth[c], snap(graph.getWidth(v), spacing));
      }
      IDataProvider descriptors = graph.getDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
      double[] rowY = new double[rows];
      double[] hChannelY = new double[rows + 1];
      double[] hLead = new double[rows + 1];
      double y = 0;
      for (int i = 0; i <= rows; i++) {
        hLead[i] = lead(hChannels.get(i), descriptors, spacing);
        hChannelY[i] = y;
        y += channelSize(hChannels.get(i), hLead[i], spacing);
        if (i < rows) {
          rowY[i] = y;
          y += rowHeight[i];
        }
      }
      double[] colX = new double[cols];
      double[] vChannelX = new double[cols + 1];
      double[] vLead = new double[cols + 1];
      double x = 0;
      for (int i = 0; i <= cols; i++) {
        vLead[i] = lead(vChannels.get(i), descriptors, spacing);
        vChannelX[i] = x;
        x += channelSize(vChannels.get(i), vLead[i], spacing);
        if (i < cols) {
          colX[i] = x;
          x += colWidth[i];
        }
      }

      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        int r = rowMap.getInt(v);
        int c = colMap.getInt(v);
        graph.setCenter(v, colX[c] + colWidth[c] / 2, rowY[r] + rowHeight[r] / 2);
      }

      placePorts(graph, sides, colMap, rowMap);
      if (perceivedBendOptimizationEnabled) {
        straighten(graph, routes, sides);
      }

      for (Route r : routes.values()) {
        double yHS = r.hChannelS >= 0 ? hChannelY[r.hChannelS] + hLead[r.hChannelS] + r.trackHS * spacing : 0;
        double yHT = r.hChannelT >= 0 ? hChannelY[r.hChannelT] + hLead[r.hChannelT] + r.trackHT * spacing : 0;
        double xV = r.vChannel >= 0 ? vChannelX[r.vChannel] + vLead[r.vChannel] + r.trackV * spacing : 0;
        setRoute(graph, r, yHS, yHT, xV);
      }
    } finally {
      graph.disposeNodeMap(rowMap);
      graph.disposeNodeMap(colMap);
    }
  }

  /**
   * Puts the nodes of each component into rows by breadth-first level from its node of highest
   * degree and numbers them from left to right in each row; components follow one another from
   * left to right. Returns the numbers of rows and columns.
   */
  private int[] assignCells(LayoutGraph graph, INodeMap rowMap, INodeMap colMap) {
    INodeMap visited = graph.createNodeMap();
    int rows = 0;
    int offset = 0;
    try {
      Node[] nodes = graph.getNodeArray();
      java.util.Arrays.sort(nodes, new Comparator<Node>() {
        @Override
        public int compare(Node a, Node b) {
          return b.degree() - a.degree();
        }
      });
      for (Node root : nodes) {
        if (visited.getBool(root)) {
          continue;
        }
        List<Integer> rowFill = new ArrayList<Integer>();
        NodeList queue = new NodeList();
        queue.add(root);
        visited.setBool(root, true);
        rowMap.setInt(root, 0);
        while (!queue.isEmpty()) {
          Node v = queue.popNode();
          int row = rowMap.getInt(v);
          while (rowFill.size() <= row) {
            rowFill.add(0);
          }
          colMap.setInt(v, offset + rowFill.get(row));
          rowFill.set(row, rowFill.get(row) + 1);
          for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
            Node w = ec.edge().opposite(v);
            if (!visited.getBool(w)) {
              visited.setBool(w, true);
              rowMap.setInt(w, row + 1);
              queue.add(w);
            }
          }
        }
        int width = 0;
        for (int fill : rowFill) {
          width = Math.max(width, fill);
        }
        offset += width;
        rows = Math.max(rows, rowFill.size());
      }
    } finally {
      graph.disposeNodeMap(visited);
    }
    return new int[]{rows, offset};
  }

  private void applyStyle(LayoutGraph graph, double spacing) {
    if (layoutStyle == LayoutStyle.UNIFORM) {
      double w = 0;
      double h = 0;
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        w = Math.max(w, graph.getWidth(nc.node()));
        h = Math.max(h, graph.getHeight(nc.node()));
      }
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        graph.setSize(nc.node(), w, h);
      }
    } else if (layoutStyle == LayoutStyle.BOX) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // a single side may hold all of the edges
        double ports = v.degree();
        double side = (ports + 1) * spacing;
        graph.setSize(v, Math.max(graph.getWidth(v), side), Math.max(graph.getHeight(v), side));
      }
    }
  }

  /**
   * Chooses the sides and channels of a route: vertical neighbours meet in the horizontal channel
   * between their rows, horizontal neighbours in the vertical channel between their columns, and
   * any other pair goes from the horizontal channel at the source through the vertical channel
   * next to the target's column to the horizontal channel at the target.
   */
  private static void plan(Route r) {
    if (r.edge.isSelfLoop()) {
      r.sideS = BOTTOM;
      r.sideT = RIGHT;
      r.hChannelS = r.rowS + 1;
      r.hChannelT = -1;
      r.vChannel = r.colS + 1;
      return;
    }
    if (r.rowS == r.rowT && Math.abs(r.colS - r.colT) == 1) {
      r.sideS = r.colT > r.colS ? RIGHT : LEFT;
      r.sideT = r.colT > r.colS ? LEFT : RIGHT;
      r.vChannel = Math.max(r.colS, r.colT);
      return;
    }
    if (r.rowT > r.rowS) {
      r.sideS = BOTTOM;
      r.sideT = TOP;
      r.hChannelS = r.rowS + 1;
      r.hChannelT = r.rowT;
    } else if (r.rowT < r.rowS) {
      r.sideS = TOP;
      r.sideT = BOTTOM;
      r.hChannelS = r.rowS;
      r.hChannelT = r.rowT + 1;
    } else {
      r.sideS = BOTTOM;
      r.sideT = BOTTOM;
      r.hChannelS = r.rowS + 1;
      r.hChannelT = r.rowS + 1;
    }
    if (r.hChannelS != r.hChannelT) {
      if (r.colT > r.colS) {
        r.vChannel = r.colT;
      } else {
        r.vChannel = r.colT + 1;
      }
    }
  }

  /**
   * Spreads the ports of each node side evenly along it, ordered by the position of the other end
   * so that the edges leaving one side don't cross near the node.
   */
  private static void placePorts(final LayoutGraph graph, Map<Object, List<Route>> sides,
      final INodeMap colMap, final INodeMap rowMap) {
    for (Map.Entry<Object, List<Route>> entry : sides.entrySet()) {
      final SideKey key = (SideKey) entry.getKey();
      final boolean horizontalSide = key.side == TOP || key.side == BOTTOM;
      List<Route> list = entry.getValue();
      list.sort(new Comparator<Route>() {
        @Override
        public int compare(Route a, Route b) {
          return Double.compare(otherEnd(a), otherEnd(b));
        }

        private double otherEnd(Route r) {
          Node other = r.edge.opposite(key.node);
          if (r.edge.isSelfLoop()) {
            return Double.MAX_VALUE;
          }
          return horizontalSide ? colMap.getInt(other) : rowMap.getInt(other);
        }
      });
      Node v = key.node;
      int n = list.size();
      for (int i = 0; i < n; i++) {
        Route r = list.get(i);
        double px;
        double py;
        if (horizontalSide) {
          px = graph.getX(v) + graph.getWidth(v) * (i + 1) / (n + 1);
          py = key.side == TOP ? graph.getY(v) : graph.getY(v) + graph.getHeight(v);
        } else {
          px = key.side == LEFT ? graph.getX(v) : graph.getX(v) + graph.getWidth(v);
          py = graph.getY(v) + graph.getHeight(v) * (i + 1) / (n + 1);
        }
        if (r.edge.source() == v && r.sideS == key.side && r.portS == null) {
          r.portS = new YPoint(px, py);
        } else {
          r.portT = new YPoint(px, py);
        }
      }
    }
  }

  /**
   * Moves the target port of an edge between neighbouring rows below its source port, where it
   * lies on the target's side and no other port of that side is nearer than a quarter of the
   * side's port distance; the edge then needs no bend.
   */
  private static void straighten(LayoutGraph graph, Map<Edge, Route> routes, Map<Object, List<Route>> sides) {
    for (Route r : routes.values()) {
      if (r.edge.isSelfLoop() || r.hChannelS < 0 || r.hChannelS != r.hChannelT || r.rowS == r.rowT) {
        continue;
      }
      Node t = r.edge.target();
      double px = r.portS.getX();
      if (px <= graph.getX(t) || px >= graph.getX(t) + graph.getWidth(t)) {
        continue;
      }
      List<Route> side = sides.get(new SideKey(t, r.sideT));
      double gap = graph.getWidth(t) / (side.size() + 1) / 4;
      boolean free = true;
      for (Route other : side) {
        YPoint p = other.edge.target() == t && other.sideT == r.sideT ? other.portT : other.portS;
        if (other != r && Math.abs(p.getX() - px) < gap) {
          free = false;
        }
      }
      if (free) {
        r.portT = new YPoint(px, r.portT.getY());
      }
    }
  }

  private static void setRoute(LayoutGraph graph, Route r, double yHS, double yHT, double xV) {
    YPoint s = r.portS;
    YPoint t = r.portT;
    YList path = new YList();
    path.add(s);
    if (r.edge.isSelfLoop()) {
      path.add(new YPoint(s.getX(), yHS));
      path.add(new YPoint(xV, yHS));
      path.add(new YPoint(xV, t.getY()));
    } else if (r.hChannelS < 0) {
      // horizontal neighbours: through the vertical channel between them
      if (s.getY() != t.getY()) {
        path.add(new YPoint(xV, s.getY()));
        path.add(new YPoint(xV, t.getY()));
      }
    } else if (r.hChannelS == r.hChannelT) {
      if (s.getX() != t.getX()) {
        path.add(new YPoint(s.getX(), yHS));
        path.add(new YPoint(t.getX(), yHS));
      }
    } else {
      path.add(new YPoint(s.getX(), yHS));
      path.add(new YPoint(xV, yHS));
      path.add(new YPoint(xV, yHT));
      path.add(new YPoint(t.getX(), yHT));
    }
    path.add(t);
    graph.setPath(r.edge, path);
  }

  private static List<List<Route>> newChannels(int count) {
    List<List<Route>> channels = new ArrayList<List<Route>>(count);
    for (int i = 0; i < count; i++) {
      channels.add(new ArrayList<Route>());
    }
    return channels;
  }

  /**
   * Returns the room before the first track of a channel: a grid cell, or the longest first or
   * last segment that the descriptors of its edges ask for.
   */
  private static double lead(List<Route> channel, IDataProvider descriptors, double spacing) {
    double lead = spacing;
    if (descriptors != null) {
      for (Route r : channel) {
        EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor) descriptors.get(r.edge);
        if (descriptor != null) {
          lead = Math.max(lead, Math.max(descriptor.getMinimumFirstSegmentLength(),
              descriptor.getMinimumLastSegmentLength()));
        }
      }
    }
    return lead;
  }

  /**
   * Returns the width of a channel: its tracks a grid cell apart with the lead before the first
   * and after the last one, or a grid cell if it has none.
   */
  private static double channelSize(List<Route> channel, double lead, double spacing) {
    return channel.isEmpty() ? spacing : 2 * lead + (channel.size() - 1) * spacing;
  }

  private static int add(List<Route> channel, Route r) {
    channel.add(r);
    return channel.size() - 1;
  }

  private static void addToSide(Map<Object, List<Route>> sides, Node v, int side, Route r) {
    SideKey key = new SideKey(v, side);
    List<Route> list = sides.get(key);
    if (list == null) {
      list = new ArrayList<Route>();
      sides.put(key, list);
    }
    list.add(r);
  }

  private static double snap(double size, double spacing) {
    return Math.ceil(size / spacing) * spacing;
  }

  private static final class Route {
    final Edge edge;
    final int rowS;
    final int colS;
    final int rowT;
    final int colT;
    int sideS;
    int sideT;
    int hChannelS = -1;
    int hChannelT = -1;
    int vChannel = -1;
    int trackHS;
    int trackHT;
    int trackV;
    YPoint portS;
    YPoint portT;

    Route(Edge edge, int rowS, int colS, int rowT, int colT) {
      this.edge = edge;
      this.rowS = rowS;
      this.colS = colS;
      this.rowT = rowT;
      this.colT = colT;
    }
  }

  private static final class SideKey {
    final Node node;
    final int side;

    SideKey(Node node, int side) {
      this.node = node;
      this.side = side;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof SideKey && ((SideKey) o).node == node && ((SideKey) o).side == side;
    }

    @Override
    public int hashCode() {
      return node.hashCode() * 4 + side;
    }
  }
}
