package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A tree layouter whose node placers arrange each subtree: the subtrees are placed bottom-up, each
 * node's {@link INodePlacer} (from {@link #NODE_PLACER_DPKEY}) arranges the already placed
 * subtrees of its children around the node and returns the {@link GenericTreeLayouter.SubtreeShape}
 * of the whole subtree. Edges that point towards the root are turned around during the run.
 * <p/>
 * Before the placement, each placer may create an {@link IProcessor} for its node (called with the
 * node placer, port assignment and child comparator maps), the out edges are sorted by the
 * comparator of {@link #CHILD_COMPARATOR_DPKEY}, each placer tells the sides where its children
 * connect, and the ports are set by the {@link IPortAssignment} of {@link #PORT_ASSIGNMENT_DPKEY}.
 */
public class GenericTreeLayouter extends CanonicMultiStageLayouter {

  /**
   * Key of the data provider that holds the {@link INodePlacer} of each node.
   */
  public static final Object NODE_PLACER_DPKEY = "y.layout.tree.GenericTreeLayouter.NODE_PLACER_DPKEY";

  /**
   * Key of the data provider that holds, for each node, the comparator for its out edges.
   */
  public static final Object CHILD_COMPARATOR_DPKEY = "y.layout.tree.GenericTreeLayouter.CHILD_COMPARATOR_DPKEY";

  /**
   * Key of the data provider that holds the {@link IPortAssignment} of each node.
   */
  public static final Object PORT_ASSIGNMENT_DPKEY = "y.layout.tree.GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY";

  /**
   * The graph of the current run.
   */
  protected LayoutGraph graph;

  private INodePlacer defaultNodePlacer = new SimpleNodePlacer();

  private IPortAssignment defaultPortAssignment = new DefaultPortAssignment();

  private boolean integratedEdgeLabeling;

  private boolean integratedNodeLabeling;

  private boolean groupingSupport;

  private INodeMap nodePlacers;
  private INodeMap portAssignments;
  private INodeMap comparators;
  private INodeMap childConnectors;
  private INodeMap nodeShapes;
  private INodeMap subtreeShapes;

  public IPortAssignment getDefaultPortAssignment() {
    return defaultPortAssignment;
  }

  public boolean isIntegratedEdgeLabelingEnabled() {
    return integratedEdgeLabeling;
  }

  public void setIntegratedEdgeLabelingEnabled(boolean enabled) {
    this.integratedEdgeLabeling = enabled;
  }

  public boolean isIntegratedNodeLabelingEnabled() {
    return integratedNodeLabeling;
  }

  /**
   * Sets whether the node labels (from {@link LabelLayoutKeys#NODE_LABEL_LAYOUT_DPKEY}) count as
   * part of the nodes' shapes, so that subtrees keep clear of them.
   */
  public void setIntegratedNodeLabelingEnabled(boolean enabled) {
    this.integratedNodeLabeling = enabled;
  }

  /**
   * Sets whether group nodes are left out when the graph is checked to be a tree.
   */
  public void setGroupingSupportEnabled(boolean enabled) {
    this.groupingSupport = enabled;
  }

  /**
   * Returns the edge label layouts of the graph of the current run, or <code>null</code>.
   */
  protected IDataProvider getLabelContext() {
    return graph == null ? null : graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
  }

  /**
   * Returns whether the graph is a tree, whatever the directions of its edges; with grouping, the
   * group nodes and their edges are not counted.
   */
  public static boolean isTree(LayoutGraph graph, boolean groupingSupported) {
    if (!groupingSupported || !GraphGrouping.isGrouped(graph)) {
      return Trees.isTree(graph);
    }
    GraphGrouping grouping = new GraphGrouping(graph);
    try {
      int nodes = 0;
      int edges = 0;
      Node start = null;
      for (Node n : graph.getNodeArray()) {
        if (!grouping.isGroupNode(n)) {
          nodes++;
          start = n;
          for (IEdgeCursor ec = n.getOutEdgeCursor(); ec.ok(); ec.next()) {
            if (!grouping.isGroupNode(ec.edge().target())) {
              edges++;
            }
          }
        }
      }
      if (start == null) {
        return true;
      }
      if (edges != nodes - 1) {
        return false;
      }
      // connected: every node that is not a group is reached from the start
      Set<Node> reached = new HashSet<Node>();
      NodeList queue = new NodeList();
      queue.add(start);
      reached.add(start);
      while (!queue.isEmpty()) {
        Node n = queue.popNode();
        for (Edge e : n.getEdges()) {
          Node m = e.opposite(n);
          if (!grouping.isGroupNode(m) && reached.add(m)) {
            queue.add(m);
          }
        }
      }
      return reached.size() == nodes;
    } finally {
      grouping.dispose();
    }
  }

  @Override
  public boolean canLayoutCore(LayoutGraph graph) {
    return isTree(graph, groupingSupport);
  }

  @Override
  public void doLayoutCore(LayoutGraph graph) {
    if (graph.isEmpty()) {
      return;
    }
    this.graph = graph;
    // the placers need the edges to point from parent to child; the others are turned for the run
    EdgeList reversed = Trees.directTree(graph);
    nodePlacers = graph.createNodeMap();
    portAssignments = graph.createNodeMap();
    comparators = graph.createNodeMap();
    childConnectors = graph.createNodeMap();
    nodeShapes = graph.createNodeMap();
    subtreeShapes = graph.createNodeMap();
    try {
      IDataProvider placerDp = graph.getDataProvider(NODE_PLACER_DPKEY);
      IDataProvider portDp = graph.getDataProvider(PORT_ASSIGNMENT_DPKEY);
      IDataProvider comparatorDp = graph.getDataProvider(CHILD_COMPARATOR_DPKEY);
      for (Node n : graph.getNodeArray()) {
        Object placer = placerDp != null ? placerDp.get(n) : null;
        nodePlacers.set(n, placer != null ? placer : defaultNodePlacer);
        Object ports = portDp != null ? portDp.get(n) : null;
        portAssignments.set(n, ports != null ? ports : defaultPortAssignment);
        comparators.set(n, comparatorDp != null ? comparatorDp.get(n) : null);
      }

      // processors run top-down, so that one may change the placers of the nodes below it
      Node root = Trees.getRoot(graph);
      List<IProcessor> processors = new ArrayList<IProcessor>();
      NodeList order = new NodeList();
      NodeList queue = new NodeList();
      queue.add(root);
      while (!queue.isEmpty()) {
        Node n = queue.popNode();
        INodePlacer placer = (INodePlacer) getPlacer(n);
        IProcessor processor = this instanceof TreeLayout
            ? placer.createProcessor((TreeLayout) this, graph, n)
            : placer.createProcessor(this, graph, n);
        if (processor != null) {
          processor.preProcess(nodePlacers, portAssignments, comparators);
          processors.add(processor);
        }
        order.add(n);
        for (IEdgeCursor ec = n.getOutEdgeCursor(); ec.ok(); ec.next()) {
          queue.add(ec.edge().target());
        }
      }

      for (Object o : order) {
        Node n = (Node) o;
        Comparator<Object> comparator = getComparator(n);
        if (comparator != null) {
          n.sortOutEdges(comparator);
        }
        ((INodePlacer) getPlacer(n)).determineChildConnectors(n, childConnectors);
      }
      for (Object o : order) {
        Node n = (Node) o;
        Object ports = portAssignments.get(n);
        ((IPortAssignment) (ports != null ? ports : defaultPortAssignment)).assignPorts(graph, n);
      }

      layoutRoot(root);

      for (int i = processors.size() - 1; i >= 0; i--) {
        processors.get(i).postProcess();
      }
    } finally {
      graph.disposeNodeMap(nodePlacers);
      graph.disposeNodeMap(portAssignments);
      graph.disposeNodeMap(comparators);
      graph.disposeNodeMap(childConnectors);
      graph.disposeNodeMap(nodeShapes);
      graph.disposeNodeMap(subtreeShapes);
      for (IEdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
        graph.reverseEdge(ec.edge());
        LayoutTool.reverseEdgeLayout(graph.getEdgeLayout(ec.edge()));
      }
      this.graph = null;
    }
  }

  @SuppressWarnings("unchecked")
  private Comparator<Object> getComparator(Node n) {
    return (Comparator<Object>) comparators.get(n);
  }

  private Object getPlacer(Node n) {
    Object placer = nodePlacers.get(n);
    return placer != null ? placer : defaultNodePlacer;
  }

  /**
   * Returns the side of the node where the edge from its parent connects, as the parent's placer
   * stored it; the root connects to the north.
   */
  ParentConnectorDirection getChildConnector(Node n) {
    Object value = childConnectors.get(n);
    if (value instanceof ParentConnectorDirection) {
      return (ParentConnectorDirection) value;
    } else if (value instanceof Number) {
      return ParentConnectorDirection.fromOrdinal(((Number) value).intValue());
    }
    return ParentConnectorDirection.NORTH;
  }

  /**
   * Places the subtrees bottom-up, from the leaves to the given root, and returns the shape of the
   * whole tree.
   */
  protected SubtreeShape layoutRoot(Node root) {
    NodeList order = new NodeList();
    NodeList queue = new NodeList();
    queue.add(root);
    while (!queue.isEmpty()) {
      Node n = queue.popNode();
      order.add(n);
      for (IEdgeCursor ec = n.getOutEdgeCursor(); ec.ok(); ec.next()) {
        queue.add(ec.edge().target());
      }
    }
    SubtreeShape shape = null;
    Node[] nodes = order.toNodeArray();
    for (int i = nodes.length - 1; i >= 0; i--) {
      Node n = nodes[i];
      shape = computeSubtreeShape(n);
      subtreeShapes.set(n, shape);
    }
    return shape;
  }

  /**
   * Places the subtree of the node with the node's placer; the subtrees of its children are
   * already placed.
   */
  SubtreeShape computeSubtreeShape(Node node) {
    SubtreeShape nodeShape = new SubtreeShape(graph.getNodeLayout(node));
    IDataProvider nodeLabels = integratedNodeLabeling ? graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY) : null;
    LabelLayoutData[] labels = nodeLabels == null ? null : (LabelLayoutData[]) nodeLabels.get(node);
    if (labels != null) {
      // the label boxes are relative to the node center
      for (LabelLayoutData label : labels) {
        YRectangle box = label.getBounds().getBoundingBox();
        nodeShape.addBoundsToShape(graph.getCenterX(node) + box.getX(), graph.getCenterY(node) + box.getY(),
            box.getWidth(), box.getHeight());
      }
    }
    nodeShapes.set(node, nodeShape);
    INodePlacer placer = (INodePlacer) getPlacer(node);
    ParentConnectorDirection direction = getChildConnector(node);
    if (this instanceof TreeLayout) {
      return placer.placeSubtree(nodeShapes, subtreeShapes, graph, node, direction);
    }
    return placer.placeGenericSubtree(nodeShapes, subtreeShapes, graph, node, direction);
  }

  /**
   * The outline of a placed subtree in absolute coordinates: its bounds, its four border lines,
   * and the connector, that is the point where the edge to the parent leaves the subtree.
   * <p/>
   * The north and south border lines run along x and hold the smallest and largest y; the east
   * and west border lines run along y and hold the largest and smallest x. They are numbered
   * clockwise from 0 (north) to 3 (west).
   * <p/>
   * The target points are the bends of the edge to the parent, in the order they were added from
   * the subtree outwards; each added point becomes the new connector. Moving a shape moves the
   * nodes and the edge bends that were merged into it.
   */
  public static class SubtreeShape {
    private final BorderLine[] borderLines = new BorderLine[4];
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    private double connectorX;
    private double connectorY;
    /**
     * The start of the connector path, followed by the target points.
     */
    private final List<YPoint> connectorPath = new ArrayList<YPoint>();
    /**
     * Number of connector path points whose segments are already part of the border lines.
     */
    private int connectorPointsInShape = 1;
    private final List<INodeLayout> nodeLayouts = new ArrayList<INodeLayout>();
    private final List<IEdgeLayout> edgeLayouts = new ArrayList<IEdgeLayout>();
    /**
     * The x and y by which the shape was moved since it was created.
     */
    public double movedX;
    public double movedY;

    /**
     * Creates the shape of a single node, with the connector at the node's center.
     */
    public SubtreeShape(INodeLayout nodeLayout) {
      this.minX = nodeLayout.getX();
      this.minY = nodeLayout.getY();
      this.maxX = minX + nodeLayout.getWidth();
      this.maxY = minY + nodeLayout.getHeight();
      borderLines[0] = new BorderLine(minX, maxX, minY);
      borderLines[1] = new BorderLine(minY, maxY, maxX);
      borderLines[2] = new BorderLine(minX, maxX, maxY);
      borderLines[3] = new BorderLine(minY, maxY, minX);
      this.connectorX = (minX + maxX) * 0.5;
      this.connectorY = (minY + maxY) * 0.5;
      connectorPath.add(new YPoint(connectorX, connectorY));
      nodeLayouts.add(nodeLayout);
    }

    /**
     * Creates a shape that holds only an outline: the given bounds and border lines (north, east,
     * south, west) and a connector, but no nodes; moving it moves nothing else.
     */
    SubtreeShape(double minX, double minY, double maxX, double maxY, BorderLine[] lines,
                 double connectorX, double connectorY) {
      this.minX = minX;
      this.minY = minY;
      this.maxX = maxX;
      this.maxY = maxY;
      System.arraycopy(lines, 0, borderLines, 0, 4);
      this.connectorX = connectorX;
      this.connectorY = connectorY;
      connectorPath.add(new YPoint(connectorX, connectorY));
    }

    /**
     * Replaces the outline by the given bounds and border lines, after the connector segments
     * added so far are counted as part of it.
     */
    void setOutline(double minX, double minY, double maxX, double maxY, BorderLine[] lines) {
      connectorPointsInShape = connectorPath.size();
      this.minX = minX;
      this.minY = minY;
      this.maxX = maxX;
      this.maxY = maxY;
      System.arraycopy(lines, 0, borderLines, 0, 4);
    }

    /**
     * Widens the bounds to cover the given ones, without changing the border lines.
     */
    void extendBounds(double minX, double minY, double maxX, double maxY) {
      this.minX = Math.min(this.minX, minX);
      this.minY = Math.min(this.minY, minY);
      this.maxX = Math.max(this.maxX, maxX);
      this.maxY = Math.max(this.maxY, maxY);
    }

    /**
     * Returns the layout of the root node of the subtree, or <code>null</code> for an outline.
     */
    INodeLayout getRootLayout() {
      return nodeLayouts.isEmpty() ? null : nodeLayouts.get(0);
    }

    /**
     * Returns the bounds of the shape.
     */
    public Rectangle2D getBounds() {
      return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Returns the x of the upper left corner of the root node.
     */
    public double getOriginX() {
      INodeLayout root = getRootLayout();
      return root != null ? root.getX() : minX;
    }

    /**
     * Returns the y of the upper left corner of the root node.
     */
    public double getOriginY() {
      INodeLayout root = getRootLayout();
      return root != null ? root.getY() : minY;
    }

    /**
     * Adds the given rectangle to the outline.
     */
    public void addBoundsToShape(double x, double y, double width, double height) {
      borderLines[0].mergeWithMin(new BorderLine(x, x + width, y));
      borderLines[1].mergeWithMax(new BorderLine(y, y + height, x + width));
      borderLines[2].mergeWithMax(new BorderLine(x, x + width, y + height));
      borderLines[3].mergeWithMin(new BorderLine(y, y + height, x));
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x + width);
      maxY = Math.max(maxY, y + height);
    }

    /**
     * Adds the path of the given edge, from its source point over its bends, to the outline.
     */
    public void addEdgeSegments(LayoutGraph graph, Edge edge) {
      YPoint last = graph.getSourcePointAbs(edge);
      IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
      for (int i = 0; i < edgeLayout.pointCount(); i++) {
        YPoint p = edgeLayout.getPoint(i);
        addLineSegment(last.getX(), last.getY(), p.getX(), p.getY());
        last = p;
      }
    }

    /**
     * Returns the border line of the given side: 0 north, 1 east, 2 south, 3 west.
     */
    public BorderLine getBorderLine(int side) {
      return borderLines[side];
    }

    public double getMinX() {
      return minX;
    }

    public double getMinY() {
      return minY;
    }

    public double getMaxX() {
      return maxX;
    }

    public double getMaxY() {
      return maxY;
    }

    public double getConnectorX() {
      return connectorX;
    }

    public double getConnectorY() {
      return connectorY;
    }

    /**
     * Moves the shape with its nodes, the bends of its edges and its connector.
     */
    public void move(double dx, double dy) {
      borderLines[0].addOffset(dx);
      borderLines[0].addValueOffset(dy);
      borderLines[2].addOffset(dx);
      borderLines[2].addValueOffset(dy);
      borderLines[1].addOffset(dy);
      borderLines[1].addValueOffset(dx);
      borderLines[3].addOffset(dy);
      borderLines[3].addValueOffset(dx);
      minX += dx;
      maxX += dx;
      minY += dy;
      maxY += dy;
      connectorX += dx;
      connectorY += dy;
      movedX += dx;
      movedY += dy;
      for (int i = 0; i < connectorPath.size(); i++) {
        YPoint p = connectorPath.get(i);
        connectorPath.set(i, new YPoint(p.getX() + dx, p.getY() + dy));
      }
      for (INodeLayout nodeLayout : nodeLayouts) {
        nodeLayout.setLocation(nodeLayout.getX() + dx, nodeLayout.getY() + dy);
      }
      for (IEdgeLayout edgeLayout : edgeLayouts) {
        for (int i = 0; i < edgeLayout.pointCount(); i++) {
          YPoint p = edgeLayout.getPoint(i);
          edgeLayout.setPoint(i, p.getX() + dx, p.getY() + dy);
        }
      }
    }

    /**
     * Adds the given shape to this one: the border lines and bounds grow to cover it, and its
     * nodes and edges move with this shape from now on. The connector of this shape stays.
     */
    public void mergeWith(SubtreeShape other) {
      borderLines[0].mergeWithMin(other.borderLines[0]);
      borderLines[1].mergeWithMax(other.borderLines[1]);
      borderLines[2].mergeWithMax(other.borderLines[2]);
      borderLines[3].mergeWithMin(other.borderLines[3]);
      minX = Math.min(minX, other.minX);
      minY = Math.min(minY, other.minY);
      maxX = Math.max(maxX, other.maxX);
      maxY = Math.max(maxY, other.maxY);
      nodeLayouts.addAll(other.nodeLayouts);
      edgeLayouts.addAll(other.edgeLayouts);
    }

    /**
     * Adds the segment from (x1, y1) to (x2, y2) to the outline of this shape.
     */
    public void addLineSegment(double x1, double y1, double x2, double y2) {
      if (x1 != x2) {
        BorderLine line = x1 < x2 ? new BorderLine(x1, x2, y1, y2) : new BorderLine(x2, x1, y2, y1);
        borderLines[0].mergeWithMin(line);
        borderLines[2].mergeWithMax(line);
      }
      if (y1 != y2) {
        BorderLine line = y1 < y2 ? new BorderLine(y1, y2, x1, x2) : new BorderLine(y2, y1, x2, x1);
        borderLines[1].mergeWithMax(line);
        borderLines[3].mergeWithMin(line);
      }
      minX = Math.min(minX, Math.min(x1, x2));
      minY = Math.min(minY, Math.min(y1, y2));
      maxX = Math.max(maxX, Math.max(x1, x2));
      maxY = Math.max(maxY, Math.max(y1, y2));
    }

    /**
     * Adds a bend to the edge to the parent; the point becomes the new connector. The outline
     * takes in the new connector segments on {@link #updateConnectorShape()}.
     */
    public void addTargetPoint(double x, double y) {
      connectorPath.add(new YPoint(x, y));
      connectorX = x;
      connectorY = y;
    }

    /**
     * Adds the segments of the connector path that were added since the last call to the outline.
     */
    public void updateConnectorShape() {
      for (int i = connectorPointsInShape; i < connectorPath.size(); i++) {
        YPoint p = connectorPath.get(i - 1);
        YPoint q = connectorPath.get(i);
        addLineSegment(p.getX(), p.getY(), q.getX(), q.getY());
      }
      connectorPointsInShape = connectorPath.size();
    }

    /**
     * Appends the target points to the bends of the given edge, which runs from the parent to
     * this subtree, so the point added last comes first; the edge's bends move with this shape
     * from now on.
     */
    public void appendTargetPoints(IEdgeLayout edgeLayout) {
      for (int i = connectorPath.size() - 1; i > 0; i--) {
        YPoint p = connectorPath.get(i);
        edgeLayout.addPoint(p.getX(), p.getY());
      }
      edgeLayouts.add(edgeLayout);
    }

    /**
     * A rectangle given by its upper left corner, width and height.
     */
    public static class BoundingBox {
      private final double x;
      private final double y;
      private final double width;
      private final double height;

      public BoundingBox(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
      }

      /**
       * Returns the y of the upper side.
       */
      public double getY() {
        return y;
      }

      /**
       * Returns the height.
       */
      public double getHeight() {
        return height;
      }
    }
  }
}
