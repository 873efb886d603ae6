package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.MultiStageLayout;
import com.syvoto.yfiles.layout.labeling.GenericLabeling;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The series-parallel layout: lays out a series-parallel graph from top to bottom, the branches of
 * each parallel composition side by side and the parts of each series composition one below the
 * other. A graph that is not series-parallel is made so first by {@link SeriesParallelPreprocessor},
 * which routes the edges it had to leave out afterwards. With integrated edge labeling the core
 * places the labels of the edges it lays out and {@link EdgeLabelingStage} those of the others.
 */
public class SeriesParallelLayout extends MultiStageLayout {
  /**
   * Switches read by the enums and the edge router before their loops; they stay false, so every
   * loop runs in full.
   */
  public static boolean haltLoops;
  public static boolean flag;

  /**
   * Data provider key for the edge layout descriptor of each edge.
   */
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY";

  /**
   * Data provider key for the port assignment of each node.
   */
  public static final Object PORT_ASSIGNMENT_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.PORT_ASSIGNMENT_DPKEY";

  /**
   * Data provider key for the comparator that orders the outgoing edges of each node.
   */
  public static final Object OUT_EDGE_COMPARATOR_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY";

  /**
   * Data provider key for the labels of the edges that are not part of the series-parallel
   * structure and are placed afterwards.
   */
  public static final Object NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY =
      "y.layout.seriesparallel.SeriesParallelLayout.NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY";

  private static final byte EDGE = 0;
  private static final byte SERIES = 1;
  private static final byte PARALLEL = 2;

  private final SeriesParallelPreprocessor preprocessor;
  private final EdgeLabelingStage edgeLabelingStage;
  private SeriesParallelContext context;

  private IPortAssignment defaultPortAssignment = new DefaultPortAssignment();
  private Comparator<Object> defaultOutEdgeComparator;
  private RoutingStyle routingStyle = RoutingStyle.ORTHOGONAL;
  private double minimumPolylineSegmentLength = 30;
  private double minimumSlope = 0.25;
  private double preferredOctilinearSegmentLength = 10;
  private EdgeLayoutDescriptor defaultEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private double minimumNodeToNodeDistance = 30;
  private double minimumNodeToEdgeDistance = 10;
  private double minimumEdgeToEdgeDistance = 10;
  private double verticalAlignment = 0.5;
  private boolean considerNodeLabels;
  private boolean integratedEdgeLabeling;

  public SeriesParallelLayout() {
    preprocessor = new SeriesParallelPreprocessor();
    edgeLabelingStage = new EdgeLabelingStage();
    // the labeling stage wraps the preprocessor, which wraps the core
    appendStage(edgeLabelingStage);
    appendStage(preprocessor);
    // parallel edges are parallel compositions of their own
    setParallelEdgeRouterEnabled(false);
  }

  public IPortAssignment getDefaultPortAssignment() {
    return defaultPortAssignment;
  }

  /**
   * The comparator that orders the outgoing edges of the nodes without one of their own, from
   * left to right; null keeps the order of the graph.
   */
  public Comparator<Object> getDefaultOutEdgeComparator() {
    return defaultOutEdgeComparator;
  }

  public RoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  public void setRoutingStyle(RoutingStyle routingStyle) {
    this.routingStyle = routingStyle;
  }

  public double getMinimumPolylineSegmentLength() {
    return minimumPolylineSegmentLength;
  }

  /**
   * The least slope (vertical per horizontal distance) of the slanted segments of polyline routes.
   */
  public double getMinimumSlope() {
    return minimumSlope;
  }

  public double getPreferredOctilinearSegmentLength() {
    return preferredOctilinearSegmentLength;
  }

  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return defaultEdgeLayoutDescriptor;
  }

  public double getMinimumNodeToNodeDistance() {
    return minimumNodeToNodeDistance;
  }

  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  public double getMinimumEdgeToEdgeDistance() {
    return minimumEdgeToEdgeDistance;
  }

  public void setMinimumEdgeToEdgeDistance(double distance) {
    this.minimumEdgeToEdgeDistance = distance;
  }

  /**
   * Where a node lies in the room that the longest branch beside it leaves: 0 as high, 1 as low as
   * possible.
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment(double alignment) {
    this.verticalAlignment = alignment;
  }

  public boolean isConsiderNodeLabels() {
    return considerNodeLabels;
  }

  public boolean isIntegratedEdgeLabeling() {
    return integratedEdgeLabeling;
  }

  /**
   * Whether the graph can be laid out without the preprocessor: a graph of at most one node, or a
   * series-parallel one.
   */
  public boolean canLayoutWithoutPreprocessor(LayoutGraph graph) {
    return graph.nodeCount() < 2 || SeriesParallelDecomposer.isSeriesParallel(graph);
  }

  /**
   * Runs the stages and the core with one context, which the preprocessor and the labeling stage
   * share.
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    context = new SeriesParallelContext(graph, this);
    preprocessor.setStateSaver(context);
    edgeLabelingStage.setSettings(context);
    try {
      super.doLayout(graph);
    } finally {
      context.dispose();
      context = null;
    }
  }

  /**
   * Lays out the (series-parallel) graph: decomposes it, places the nodes and routes the edges.
   */
  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    if (graph.isEmpty()) {
      return;
    }
    SeriesParallelContext ctx = context;
    boolean ownContext = ctx == null;
    if (ownContext) {
      ctx = new SeriesParallelContext(graph, this);
    }
    try {
      new Run(graph, ctx).layout();
      if (ctx.isIntegratedEdgeLabeling()) {
        // the labels of the edges laid out here; EdgeLabelingStage places those of the others
        GenericLabeling labeling = new GenericLabeling();
        labeling.setNodeLabelPlacementEnabled(false);
        labeling.setAmbiguityReductionEnabled(true);
        labeling.applyLayout(graph);
      }
    } finally {
      if (ownContext) {
        ctx.dispose();
      }
    }
  }

  /**
   * A part of the decomposition: an edge, a series composition of its children with the nodes
   * between them, or a parallel composition of its children; top and bottom are its terminals.
   */
  private static final class Component {
    final byte type;
    final Node top;
    final Node bottom;
    final Edge edge;
    final List<Component> children = new ArrayList<Component>();
    final List<Node> nodes = new ArrayList<Node>();
    double left;
    double right;

    Component(byte type, Node top, Node bottom, Edge edge) {
      this.type = type;
      this.top = top;
      this.bottom = bottom;
      this.edge = edge;
    }

    Edge firstEdge() {
      return type == EDGE ? edge : children.get(0).firstEdge();
    }
  }

  /**
   * One run of the core on one graph.
   */
  private final class Run {
    private final LayoutGraph graph;
    private final SeriesParallelContext ctx;
    private final Map<Edge, Double> columns = new HashMap<Edge, Double>();
    private final Map<Node, double[]> extents = new HashMap<Node, double[]>();
    private final Map<Edge, Integer> outEdgeIndices = new HashMap<Edge, Integer>();

    Run(LayoutGraph graph, SeriesParallelContext ctx) {
      this.graph = graph;
      this.ctx = ctx;
    }

    void layout() {
      Node source = null;
      Node sink = null;
      int sources = 0;
      int sinks = 0;
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        Comparator<Object> comparator = ctx.getOutEdgeComparator(n);
        if (comparator != null) {
          n.sortOutEdges(comparator);
        }
        int i = 0;
        for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          outEdgeIndices.put(e, i++);
        }
        if (n.inDegree() == 0) {
          source = n;
          sources++;
        }
        if (n.outDegree() == 0) {
          sink = n;
          sinks++;
        }
        LayoutContext region = ctx.createNodeRegion(n);
        LayoutContext.RoutingBounds bounds = region.getRoutingBounds();
        double cx = graph.getCenterX(n);
        double cy = graph.getCenterY(n);
        extents.put(n, new double[]{cx - bounds.getLowerBound(), bounds.getUpperBound() - cx,
            cy - region.getBaseLevel(), region.getBaseCoordinate() - cy});
      }
      if (graph.nodeCount() == 1) {
        graph.setCenter(graph.firstNode(), 0, 0);
        return;
      }
      Component root = sources == 1 && sinks == 1 ? decompose(source, sink) : null;
      if (root == null) {
        throw new IllegalArgumentException("The graph is not series-parallel");
      }
      order(root);
      measure(root);
      Map<Node, Double> xs = new HashMap<Node, Double>();
      xs.put(source, 0d);
      xs.put(sink, 0d);
      place(root, 0, xs);

      // the edges at each node from left to right, then their ports
      final Comparator<Object> byColumn = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
          return Double.compare(columns.get(o1), columns.get(o2));
        }
      };
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        n.sortOutEdges(byColumn);
        n.sortInEdges(byColumn);
        graph.setCenter(n, xs.get(n), 0);
        ctx.getPortAssignment(n).assignPorts(graph, n);
      }

      List<Node> order = topologicalOrder();
      Map<Node, Double> forkSpace = new HashMap<Node, Double>();
      Map<Node, Double> joinSpace = new HashMap<Node, Double>();
      for (Node n : order) {
        forkSpace.put(n, space(outItems(n), true, n));
        joinSpace.put(n, space(inItems(n), false, n));
      }
      // as high as possible, then as low as possible, then between these as aligned
      Map<Node, Double> high = new HashMap<Node, Double>();
      for (Node v : order) {
        double y = 0;
        for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
          Node u = e.source();
          y = Math.max(y, high.get(u) + length(u, v, forkSpace, joinSpace));
        }
        high.put(v, y);
      }
      Map<Node, Double> low = new HashMap<Node, Double>();
      for (int i = order.size() - 1; i >= 0; i--) {
        Node u = order.get(i);
        double y = u.outDegree() == 0 ? high.get(u) : Double.MAX_VALUE;
        for (Edge e = u.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          Node v = e.target();
          y = Math.min(y, low.get(v) - length(u, v, forkSpace, joinSpace));
        }
        low.put(u, y);
      }
      double alignment = Math.max(0, Math.min(1, ctx.getVerticalAlignment()));
      for (Node n : order) {
        double y = high.get(n) + alignment * (low.get(n) - high.get(n));
        graph.setCenter(n, xs.get(n), y);
        ctx.setNodeRegion(n, ctx.createNodeRegion(n));
      }
      route();
    }

    /**
     * Reduces the graph to one link from source to sink: a node with one incoming and one
     * outgoing link makes a series, links with the same ends make a parallel composition. Returns
     * null if that is not possible.
     */
    private Component decompose(Node source, Node sink) {
      Map<Node, List<Component>> outs = new HashMap<Node, List<Component>>();
      Map<Node, List<Component>> ins = new HashMap<Node, List<Component>>();
      Deque<Node> queue = new ArrayDeque<Node>();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        outs.put(nc.node(), new ArrayList<Component>());
        ins.put(nc.node(), new ArrayList<Component>());
        queue.add(nc.node());
      }
      int linkCount = 0;
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Component link = new Component(EDGE, e.source(), e.target(), e);
        outs.get(e.source()).add(link);
        ins.get(e.target()).add(link);
        linkCount++;
      }
      while (!queue.isEmpty()) {
        Node n = queue.poll();
        Map<Node, List<Component>> byTarget = new LinkedHashMap<Node, List<Component>>();
        for (Component link : outs.get(n)) {
          List<Component> same = byTarget.get(link.bottom);
          if (same == null) {
            same = new ArrayList<Component>();
            byTarget.put(link.bottom, same);
          }
          same.add(link);
        }
        for (Map.Entry<Node, List<Component>> entry : byTarget.entrySet()) {
          if (entry.getValue().size() > 1) {
            Component parallel = new Component(PARALLEL, n, entry.getKey(), null);
            for (Component link : entry.getValue()) {
              addChild(parallel, link);
              outs.get(n).remove(link);
              ins.get(entry.getKey()).remove(link);
              linkCount--;
            }
            outs.get(n).add(parallel);
            ins.get(entry.getKey()).add(parallel);
            linkCount++;
            queue.add(entry.getKey());
          }
        }
        if (n != source && n != sink && ins.get(n).size() == 1 && outs.get(n).size() == 1) {
          Component in = ins.get(n).get(0);
          Component out = outs.get(n).get(0);
          Node top = in.top;
          Node bottom = out.bottom;
          Component series = new Component(SERIES, top, bottom, null);
          addChild(series, in);
          series.nodes.add(n);
          addChild(series, out);
          outs.get(top).remove(in);
          ins.get(bottom).remove(out);
          ins.get(n).clear();
          outs.get(n).clear();
          outs.get(top).add(series);
          ins.get(bottom).add(series);
          linkCount--;
          queue.add(top);
          queue.add(bottom);
        }
      }
      List<Component> rest = outs.get(source);
      if (linkCount == 1 && rest.size() == 1 && rest.get(0).bottom == sink) {
        return rest.get(0);
      }
      return null;
    }

    /**
     * Adds the child to the composition, or its children if it is a composition of the same kind.
     */
    private void addChild(Component parent, Component child) {
      if (child.type == parent.type) {
        parent.children.addAll(child.children);
        parent.nodes.addAll(child.nodes);
      } else {
        parent.children.add(child);
      }
    }

    /**
     * Orders the branches of each parallel composition as the edges leave its top node.
     */
    private void order(Component c) {
      for (Component child : c.children) {
        order(child);
      }
      if (c.type == PARALLEL) {
        Collections.sort(c.children, new Comparator<Component>() {
          public int compare(Component c1, Component c2) {
            return outEdgeIndices.get(c1.firstEdge()) - outEdgeIndices.get(c2.firstEdge());
          }
        });
      }
    }

    /**
     * Computes how far each component reaches left and right of its axis.
     */
    private void measure(Component c) {
      for (Component child : c.children) {
        measure(child);
      }
      if (c.type == SERIES) {
        for (Component child : c.children) {
          c.left = Math.max(c.left, child.left);
          c.right = Math.max(c.right, child.right);
        }
        for (Node n : c.nodes) {
          c.left = Math.max(c.left, extents.get(n)[0]);
          c.right = Math.max(c.right, extents.get(n)[1]);
        }
      } else if (c.type == PARALLEL) {
        double width = 0;
        for (int i = 0; i < c.children.size(); i++) {
          Component child = c.children.get(i);
          width += child.left + child.right;
          if (i > 0) {
            width += gap(c.children.get(i - 1), child);
          }
        }
        c.left = width * 0.5;
        c.right = width * 0.5;
      }
    }

    private double gap(Component c1, Component c2) {
      if (c1.type == EDGE && c2.type == EDGE) {
        return ctx.getMinEdgeToEdgeDistance();
      }
      if (c1.type == EDGE || c2.type == EDGE) {
        return ctx.getMinNodeToEdgeDistance();
      }
      return ctx.getMinNodeToNodeDistance();
    }

    /**
     * Puts the component on the given axis: its inner nodes and edge columns get their x.
     */
    private void place(Component c, double axis, Map<Node, Double> xs) {
      if (c.type == EDGE) {
        columns.put(c.edge, axis);
      } else if (c.type == SERIES) {
        for (Component child : c.children) {
          place(child, axis, xs);
        }
        for (Node n : c.nodes) {
          xs.put(n, axis);
        }
      } else {
        double x = axis - c.left;
        for (int i = 0; i < c.children.size(); i++) {
          Component child = c.children.get(i);
          if (i > 0) {
            x += gap(c.children.get(i - 1), child);
          }
          place(child, x + child.left, xs);
          x += child.left + child.right;
        }
      }
    }

    private List<Node> topologicalOrder() {
      List<Node> order = new ArrayList<Node>();
      Map<Node, Integer> pending = new HashMap<Node, Integer>();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        pending.put(nc.node(), nc.node().inDegree());
        if (nc.node().inDegree() == 0) {
          order.add(nc.node());
        }
      }
      for (int i = 0; i < order.size(); i++) {
        for (Edge e = order.get(i).firstOutEdge(); e != null; e = e.nextOutEdge()) {
          int left = pending.get(e.target()) - 1;
          pending.put(e.target(), left);
          if (left == 0) {
            order.add(e.target());
          }
        }
      }
      return order;
    }

    /**
     * The parts of the outgoing edges of the node from their ports to their columns.
     */
    private List<Object> outItems(Node n) {
      List<Object> items = new ArrayList<Object>();
      for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        YPoint port = graph.getSourcePointAbs(e);
        items.add(new LayoutContext.EndpointInfo(e, port, new YPoint(columns.get(e), port.getY())));
      }
      return items;
    }

    /**
     * The parts of the incoming edges of the node from their columns to their ports.
     */
    private List<Object> inItems(Node n) {
      List<Object> items = new ArrayList<Object>();
      for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
        YPoint port = graph.getTargetPointAbs(e);
        items.add(new LayoutContext.EndpointInfo(e, new YPoint(columns.get(e), port.getY()), port));
      }
      return items;
    }

    /**
     * The room below (at the source) or above (at the target) the node that the routes of its
     * edges take.
     */
    private double space(List<Object> items, boolean atSource, Node n) {
      if (items.isEmpty()) {
        return 0;
      }
      double gap = atSource ? RouteGeometry.computeMaxGap(items, ctx)
          : RouteGeometry.calculateNodeUpperBound(items, ctx);
      if (ctx.getRoutingStyle() == (byte) RoutingStyle.POLYLINE.value()) {
        return gap + (atSource ? RouteGeometry.computeBase(items, true, ctx)
            : RouteGeometry.calculateLineThreshold(items, false, ctx));
      }
      double stack = ctx.isDistributedPort(n) ? (items.size() - 1) * ctx.getMinEdgeToEdgeDistance() : 0;
      double octilinear = ctx.isOctilinear() ? 2 * ctx.getPreferredOctilinearSpacing() : 0;
      return Math.max(gap, ctx.getMinNodeToEdgeDistance()) + stack + octilinear;
    }

    /**
     * The least distance between the centers of two nodes joined by an edge.
     */
    private double length(Node u, Node v, Map<Node, Double> forkSpace, Map<Node, Double> joinSpace) {
      double between = Math.max(ctx.getMinNodeToNodeDistance(),
          forkSpace.get(u) + joinSpace.get(v) + ctx.getMinEdgeToEdgeDistance());
      return extents.get(u)[3] + between + extents.get(v)[2];
    }

    /**
     * The diagonal step of an octilinear corner at a port: the preferred one, at most half the way
     * to the column.
     */
    private double cornerSlope(YPoint port, YPoint column) {
      return Math.min(ctx.getPreferredOctilinearSpacing(), 0.5 * Math.abs(column.getX() - port.getX()));
    }

    /**
     * Routes each edge from its source port to its column with the source side's router, down the
     * column, and from there to its target port with the target side's router.
     */
    private void route() {
      Map<Edge, List<Object>> heads = new HashMap<Edge, List<Object>>();
      Map<Edge, List<Object>> tails = new HashMap<Edge, List<Object>>();
      boolean polyline = ctx.getRoutingStyle() == (byte) RoutingStyle.POLYLINE.value();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node n = nc.node();
        List<Object> outItems = outItems(n);
        SeriesParallelEdgeRouter sourceRouter =
            new SeriesParallelEdgeRouter(outItems, ctx.findNodeRegion(n), ctx);
        for (Object item : sourceRouter.getObjects()) {
          LayoutContext.EndpointInfo info = (LayoutContext.EndpointInfo) item;
          Edge e = info.getEdge();
          YPoint port = sourceRouter.getSourcePoint(graph, info);
          YPoint column = sourceRouter.getTargetPoint(graph, info);
          List<Object> bends = new ArrayList<Object>();
          if (Math.abs(column.getX() - port.getX()) > 0.01) {
            if (polyline) {
              bends.addAll(sourceRouter.routeFromSource(e, port.getX(), column.getX()));
            } else {
              double y = sourceRouter.computeCoordinate(port, column, e);
              if (ctx.isOctilinear() && !ctx.hasForkAtNode(n)) {
                double slope = cornerSlope(port, column);
                double dir = column.getX() > port.getX() ? 1 : -1;
                bends.add(new YPoint(port.getX(), y - slope));
                bends.add(new YPoint(port.getX() + dir * slope, y));
              } else {
                bends.add(new YPoint(port.getX(), y));
              }
              bends.addAll(sourceRouter.routeStraight(port.getX(), column.getX(), y));
            }
          }
          heads.put(e, bends);
        }

        ParallelEdgeRouter targetRouter = new ParallelEdgeRouter(inItems(n), ctx.findNodeRegion(n), ctx);
        for (Object item : targetRouter.getItems()) {
          LayoutContext.EndpointInfo info = (LayoutContext.EndpointInfo) item;
          Edge e = info.getEdge();
          YPoint column = targetRouter.getSourcePoint(graph, info);
          YPoint port = targetRouter.getTargetPoint(graph, info);
          List<Object> bends = new ArrayList<Object>();
          if (Math.abs(column.getX() - port.getX()) > 0.01) {
            if (polyline) {
              bends.addAll(targetRouter.createEdgePath(e, column.getX(), port.getX()));
            } else {
              double y = targetRouter.edgeOffset(column, port, e);
              bends.addAll(targetRouter.createBends(column.getX(), port.getX(), y));
              if (ctx.isOctilinear() && !ctx.hasForkAtNode(n)) {
                double slope = cornerSlope(port, column);
                double dir = column.getX() > port.getX() ? 1 : -1;
                bends.add(new YPoint(port.getX() + dir * slope, y));
                bends.add(new YPoint(port.getX(), y + slope));
              } else {
                bends.add(new YPoint(port.getX(), y));
              }
            }
          }
          tails.put(e, bends);
        }
      }
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        IEdgeLayout layout = graph.getLayout(e);
        layout.clearPoints();
        YPoint last = graph.getSourcePointAbs(e);
        YPoint end = graph.getTargetPointAbs(e);
        List<Object> points = new ArrayList<Object>(heads.get(e));
        points.addAll(tails.get(e));
        for (Object point : points) {
          YPoint p = (YPoint) point;
          if (YPoint.distance(p, last) > 0.01 && YPoint.distance(p, end) > 0.01) {
            layout.addPoint(p.getX(), p.getY());
            last = p;
          }
        }
      }
    }
  }
}
