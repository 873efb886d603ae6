/*
 * The core of the layered layout. doLayout hides self-loops and gives every node and edge its
 * layout data. The layerer then fills the layers, and edges pointing to an earlier layer are
 * reversed for the time of the layout. Edges inside one layer are hidden, and edges spanning more
 * than one layer are replaced by chains of bend nodes, one per crossed layer. A sequencer orders
 * the layers from the first on, each node by the mean position of its predecessors. The node
 * placer assigns the coordinates, and the layers are pulled apart by the layer distance. Finally each edge gets an orthogonal path through the bend nodes of its
 * chain, the bend nodes are removed, and reversed and hidden edges are restored.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.hierarchic.WeightedLayerer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Layered layout of a graph: the nodes are put into layers along the direction of the edges,
 * ordered within their layers and placed without overlaps, and the edges are routed between the
 * layers.
 */
public class HierarchicLayouter implements ILayouter {
  /**
   * Debugging switches of the layout code; they stay false.
   */
  public static boolean z;
  public static boolean earlyExit;
  public static boolean stopFlag;

  /**
   * Key of a boolean node provider that marks the nodes to insert into an existing layering.
   */
  public static final Object INCREMENTAL_NODES_DPKEY = "y.layout.hierarchic.incremental.HierarchicLayouter.INCREMENTAL_NODES_DPKEY";

  /**
   * Key under which the grouping support of the current layout run is published on the graph.
   */
  public static final Object GROUPING_SUPPORT_DPKEY = "y.layout.hierarchic.incremental.HierarchicLayouter.GROUPING_SUPPORT_DPKEY";
  public static final Object GROUPING_SUPPORT_KEY = GROUPING_SUPPORT_DPKEY;

  /**
   * Key under which a layer sequencing hook is published on the graph.
   */
  public static final Object LAYER_SEQUENCING_HOOK_KEY = "y.layout.hierarchic.incremental.HierarchicLayouter.LAYER_SEQUENCING_HOOK_KEY";

  private final ILayerer layerer = new OldLayererWrapper(new WeightedLayerer());
  private final INodePlacer nodePlacer = new SimplexNodePlacer();
  private final IDrawingDistanceCalculator drawingDistanceCalculator = new DefaultDrawingDistanceCalculator();

  /**
   * The free space between the bottom of one layer and the top of the next one.
   */
  private final double minimumLayerDistance = 20.0d;

  /**
   * The settings shared by every edge.
   */
  private final EdgeLayoutDescriptor edgeLayoutDescriptor = new EdgeLayoutDescriptor();

  public HierarchicLayouter() {
  }

  /**
   * Creates a factory for layer constraints; with a graph, the factory publishes its memento on
   * it.
   */
  public ILayerConstraintFactory createLayerConstraintFactory(Graph graph) {
    return new PlacementConstraintFactory(graph);
  }

  /**
   * Creates a factory for sequence constraints; with a graph, the factory publishes its memento on
   * it.
   */
  public ISequenceConstraintFactory createSequenceConstraintFactory(Graph graph) {
    return new SequenceConstraints(graph);
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    if (graph.isEmpty()) {
      return;
    }
    // self-loops take no part in layering and are routed at the end
    EdgeList selfLoops = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        selfLoops.add(ec.edge());
      }
    }
    for (ListCell cell = selfLoops.firstCell(); cell != null; cell = cell.succ()) {
      graph.hide((Edge) cell.getInfo());
    }

    final INodeMap nodeMap = Maps.createHashedNodeMap();
    final IEdgeMap edgeMap = Maps.createHashedEdgeMap();
    NewLayererWrapper.DefaultLayoutDataProvider ldp = new NewLayererWrapper.DefaultLayoutDataProvider(nodeMap, edgeMap);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      nodeMap.set(nc.node(), new NewLayererWrapper.NormalNodeData(null, null, IncrementalHint.NONE));
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      edgeMap.set(e, new EdgeData(EdgeDataType.NORMAL, PortConstraint.getSPC(graph, e),
          PortConstraint.getTPC(graph, e), null, edgeLayoutDescriptor));
    }

    ILayers layers = new NewLayererWrapper.DefaultLayers(ldp);
    layerer.assignLayers(graph, layers, ldp);

    // edges pointing to an earlier layer are turned around, edges within a layer are hidden
    EdgeList reversedEdges = new EdgeList();
    EdgeList sameLayerEdges = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int sourceLayer = ldp.getNodeData(e.source()).getLayer();
      int targetLayer = ldp.getNodeData(e.target()).getLayer();
      if (sourceLayer > targetLayer) {
        reversedEdges.add(e);
      } else if (sourceLayer == targetLayer) {
        sameLayerEdges.add(e);
      }
    }
    for (ListCell cell = reversedEdges.firstCell(); cell != null; cell = cell.succ()) {
      Edge e = (Edge) cell.getInfo();
      graph.reverseEdge(e);
      ((EdgeData) ldp.getEdgeData(e)).reversed = true;
    }
    for (ListCell cell = sameLayerEdges.firstCell(); cell != null; cell = cell.succ()) {
      graph.hide((Edge) cell.getInfo());
    }

    ItemFactory itemFactory = new ItemFactory(graph, layers, ldp);
    Edge[] edges = graph.getEdgeArray();
    List chains = new ArrayList();
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      EdgeList chain = itemFactory.insertEdge(e);
      if (chain.size() > 1) {
        chains.add(chain);
      }
    }

    GivenSequenceSequencer sequencer = new GivenSequenceSequencer();
    sequencer.setSequenceComparator(new BarycenterComparator(ldp));
    sequencer.sequenceNodeLayers(graph, layers, ldp, itemFactory);

    nodePlacer.assignLayerCoordinates(graph, ldp, layers);
    spreadLayers(graph, layers);
    drawingDistanceCalculator.initialize(graph, layers, ldp);
    nodePlacer.assignSequenceCoordinates(graph, ldp, layers, drawingDistanceCalculator);
    drawingDistanceCalculator.dispose(graph, layers, ldp);

    double[] layerTop = new double[layers.size()];
    double[] layerBottom = new double[layers.size()];
    computeLayerBounds(graph, layers, layerTop, layerBottom);

    // route the edges of one layer span directly and the chains through their bend nodes
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (ldp.getEdgeData(e).getAssociatedEdge() == null) {
        int layer = ldp.getNodeData(e.source()).getLayer();
        graph.setPoints(e, route(graph, graph.getSourcePointAbs(e), new YList(), graph.getTargetPointAbs(e),
            layer, layerTop, layerBottom));
      }
    }
    for (int i = 0; i < chains.size(); i++) {
      EdgeList chain = (EdgeList) chains.get(i);
      Edge first = chain.firstEdge();
      Edge last = chain.lastEdge();
      Edge original = ldp.getEdgeData(first).getAssociatedEdge();
      YList bends = new YList();
      for (ListCell cell = chain.firstCell(); cell != chain.lastCell(); cell = cell.succ()) {
        bends.add(((Edge) cell.getInfo()).target());
      }
      YPoint sourcePoint = graph.getSourcePointAbs(first);
      YPoint targetPoint = graph.getTargetPointAbs(last);
      YPoint sourceRel = graph.getSourcePointRel(first);
      YPoint targetRel = graph.getTargetPointRel(last);
      int layer = ldp.getNodeData(first.source()).getLayer();
      YList points = route(graph, sourcePoint, bends, targetPoint, layer, layerTop, layerBottom);
      for (ListCell cell = bends.firstCell(); cell != null; cell = cell.succ()) {
        Node bend = (Node) cell.getInfo();
        ((NewLayererWrapper.AbstractNodeData) ldp.getNodeData(bend)).layer.remove(bend);
        graph.removeNode(bend);
      }
      graph.unhide(original);
      graph.setSourcePointRel(original, sourceRel);
      graph.setTargetPointRel(original, targetRel);
      graph.setPoints(original, points);
    }

    for (ListCell cell = sameLayerEdges.firstCell(); cell != null; cell = cell.succ()) {
      Edge e = (Edge) cell.getInfo();
      graph.unhide(e);
      int layer = ldp.getNodeData(e.source()).getLayer();
      double y = layerTop[layer] - minimumLayerDistance * 0.5;
      YList points = new YList();
      points.add(new YPoint(graph.getCenterX(e.source()), y));
      points.add(new YPoint(graph.getCenterX(e.target()), y));
      graph.setPoints(e, points);
    }

    // reversed edges get their direction back, together with their path and ports
    for (ListCell cell = reversedEdges.firstCell(); cell != null; cell = cell.succ()) {
      Edge e = (Edge) cell.getInfo();
      YList points = graph.getPointList(e);
      points.reverse();
      YPoint sourceRel = graph.getSourcePointRel(e);
      YPoint targetRel = graph.getTargetPointRel(e);
      graph.reverseEdge(e);
      graph.setSourcePointRel(e, targetRel);
      graph.setTargetPointRel(e, sourceRel);
      graph.setPoints(e, points);
    }

    for (ListCell cell = selfLoops.firstCell(); cell != null; cell = cell.succ()) {
      Edge e = (Edge) cell.getInfo();
      graph.unhide(e);
      Node v = e.source();
      double right = graph.getX(v) + graph.getWidth(v) + minimumLayerDistance * 0.5;
      double top = graph.getY(v) - minimumLayerDistance * 0.5;
      graph.setSourcePointRel(e, new YPoint(graph.getWidth(v) * 0.5, 0));
      graph.setTargetPointRel(e, new YPoint(0, -graph.getHeight(v) * 0.5));
      YList points = new YList();
      points.add(new YPoint(right, graph.getCenterY(v)));
      points.add(new YPoint(right, top));
      points.add(new YPoint(graph.getCenterX(v), top));
      graph.setPoints(e, points);
    }
  }

  /**
   * Moves each layer down by the layer distance times its index, so that consecutive layers keep
   * the layer distance between them.
   */
  private void spreadLayers(LayoutGraph graph, ILayers layers) {
    for (int i = 1; i < layers.size(); i++) {
      for (INodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        graph.moveBy(nc.node(), 0, i * minimumLayerDistance);
      }
    }
  }

  private void computeLayerBounds(LayoutGraph graph, ILayers layers, double[] layerTop, double[] layerBottom) {
    double previousBottom = 0;
    for (int i = 0; i < layers.size(); i++) {
      double top = Double.POSITIVE_INFINITY;
      double bottom = Double.NEGATIVE_INFINITY;
      for (INodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        top = Math.min(top, graph.getY(v));
        bottom = Math.max(bottom, graph.getY(v) + graph.getHeight(v));
      }
      if (top > bottom) {
        // an empty layer lies right below the previous one
        top = previousBottom + minimumLayerDistance;
        bottom = top;
      }
      layerTop[i] = top;
      layerBottom[i] = bottom;
      previousBottom = bottom;
    }
  }

  /**
   * Builds the orthogonal path of an edge that leaves its source in the given layer and passes the
   * given bend nodes, one per following layer: each change of the x-coordinate happens midway
   * between two layers.
   */
  private YList route(LayoutGraph graph, YPoint sourcePoint, YList bends, YPoint targetPoint, int layer,
                      double[] layerTop, double[] layerBottom) {
    YList points = new YList();
    double x = sourcePoint.getX();
    int i = layer;
    for (ListCell cell = bends.firstCell(); cell != null; cell = cell.succ(), i++) {
      double nextX = graph.getCenterX((Node) cell.getInfo());
      addStep(points, x, nextX, 0.5 * (layerBottom[i] + layerTop[i + 1]));
      x = nextX;
    }
    addStep(points, x, targetPoint.getX(), 0.5 * (layerBottom[i] + layerTop[Math.min(i + 1, layerTop.length - 1)]));
    return points;
  }

  private static void addStep(YList points, double fromX, double toX, double y) {
    if (Math.abs(fromX - toX) > 1.0E-6) {
      points.add(new YPoint(fromX, y));
      points.add(new YPoint(toX, y));
    }
  }

  /**
   * Orders the nodes of a layer by the mean position of their predecessors in the layers above,
   * which the sequencer has already ordered; a node without predecessors keeps its position.
   * Equal keys keep the current order.
   */
  static final class BarycenterComparator implements Comparator {
    private final ILayoutDataProvider ldp;

    BarycenterComparator(ILayoutDataProvider ldp) {
      this.ldp = ldp;
    }

    @Override
    public int compare(Object o1, Object o2) {
      int result = Double.compare(key((Node) o1), key((Node) o2));
      if (result == 0) {
        result = ldp.getNodeData((Node) o1).getPosition() - ldp.getNodeData((Node) o2).getPosition();
      }
      return result;
    }

    private double key(Node node) {
      if (node.inDegree() == 0) {
        return ldp.getNodeData(node).getPosition();
      }
      double sum = 0;
      for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        sum += ldp.getNodeData(e.source()).getPosition();
      }
      return sum / node.inDegree();
    }
  }

  /**
   * The hint that tells how an item is inserted into an existing layout.
   */
  public static final class IncrementalHint {
    /**
     * The hint of items laid out from scratch.
     */
    public static final IncrementalHint NONE = new IncrementalHint(IncrementalHintType.NONE);

    private final IncrementalHintType type;

    private IncrementalHint(IncrementalHintType type) {
      this.type = type;
    }

    public IncrementalHintType getType() {
      return type;
    }
  }

  /**
   * Layout data of an edge: its kind, port constraints, the original edge a dummy edge stands for,
   * its descriptor and whether it is currently reversed.
   */
  static final class EdgeData implements IEdgeData {
    final EdgeDataType type;
    PortConstraint spc;
    PortConstraint tpc;
    final Edge associatedEdge;
    final EdgeLayoutDescriptor descriptor;
    boolean reversed;
    boolean upperSameLayerEdge;

    EdgeData(EdgeDataType type, PortConstraint spc, PortConstraint tpc, Edge associatedEdge,
             EdgeLayoutDescriptor descriptor) {
      this.type = type;
      this.spc = spc;
      this.tpc = tpc;
      this.associatedEdge = associatedEdge;
      this.descriptor = descriptor;
    }

    @Override
    public EdgeDataType getType() {
      return type;
    }

    @Override
    public PortConstraint getSpc() {
      return spc;
    }

    @Override
    public PortConstraint getTpc() {
      return tpc;
    }

    @Override
    public Collection getSourceCandidates() {
      return null;
    }

    @Override
    public Collection getTargetCandidates() {
      return null;
    }

    @Override
    public Object getSourceGroup() {
      return null;
    }

    @Override
    public Object getTargetGroup() {
      return null;
    }

    @Override
    public Edge getAssociatedEdge() {
      return associatedEdge;
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return descriptor;
    }

    @Override
    public boolean isReversed() {
      return reversed;
    }

    @Override
    public boolean isUpperSameLayerEdge() {
      return upperSameLayerEdge;
    }
  }

  /**
   * Layout data of a bend node, which stands for the edge whose chain it belongs to.
   */
  static final class BendNodeData extends NewLayererWrapper.AbstractNodeData {
    private final Edge associatedEdge;

    BendNodeData(Edge associatedEdge) {
      super(null, null);
      this.associatedEdge = associatedEdge;
    }

    @Override
    public NodeDataType getType() {
      return NodeDataType.BEND;
    }

    @Override
    public Edge getAssociatedEdge() {
      return associatedEdge;
    }
  }

  /**
   * Creates the dummy items of one layout run and registers their layout data.
   */
  static final class ItemFactory implements IItemFactory {
    private final LayoutGraph graph;
    private final ILayers layers;
    private final NewLayererWrapper.DefaultLayoutDataProvider ldp;

    ItemFactory(LayoutGraph graph, ILayers layers, NewLayererWrapper.DefaultLayoutDataProvider ldp) {
      this.graph = graph;
      this.layers = layers;
      this.ldp = ldp;
    }

    @Override
    public EdgeList insertEdge(Edge edge) {
      EdgeList chain = new EdgeList();
      int sourceLayer = ldp.getNodeData(edge.source()).getLayer();
      int targetLayer = ldp.getNodeData(edge.target()).getLayer();
      if (targetLayer - sourceLayer <= 1) {
        chain.add(edge);
        return chain;
      }
      Node previous = edge.source();
      for (int i = sourceLayer + 1; i < targetLayer; i++) {
        Node bend = graph.createNode();
        graph.setSize(bend, 0, 0);
        ldp.nodeMap.set(bend, new BendNodeData(edge));
        layers.getLayer(i).add(bend);
        chain.add(createDummyEdge(previous, bend, edge, previous == edge.source(), false));
        previous = bend;
      }
      chain.add(createDummyEdge(previous, edge.target(), edge, false, true));
      graph.hide(edge);
      return chain;
    }

    @Override
    public Edge createDummyEdge(Node source, Node target, Edge original, boolean sourcePort, boolean targetPort) {
      Edge dummy = graph.createEdge(source, target);
      IEdgeData originalData = ldp.getEdgeData(original);
      ldp.edgeMap.set(dummy, new EdgeData(EdgeDataType.NORMAL,
          sourcePort ? originalData.getSpc() : null, targetPort ? originalData.getTpc() : null,
          original, originalData.getEdgeLayoutDescriptor()));
      if (sourcePort) {
        graph.setSourcePointRel(dummy, graph.getSourcePointRel(original));
      }
      if (targetPort) {
        graph.setTargetPointRel(dummy, graph.getTargetPointRel(original));
      }
      return dummy;
    }

    @Override
    public Edge createReverseDummyEdge(Node source, Node target, Edge original, boolean sourcePort, boolean targetPort) {
      Edge dummy = createDummyEdge(source, target, original, sourcePort, targetPort);
      ((EdgeData) ldp.getEdgeData(dummy)).reversed = true;
      return dummy;
    }

    @Override
    public Edge createGroupBorderEdge(Node source, Node target) {
      Edge border = graph.createEdge(source, target);
      ldp.edgeMap.set(border, new EdgeData(EdgeDataType.BORDER_EDGE, null, null, null, null));
      return border;
    }

    @Override
    public Edge createGroupNodeConnectorEdge(Node source, Node target, Edge original) {
      Edge connector = graph.createEdge(source, target);
      IEdgeData originalData = ldp.getEdgeData(original);
      ldp.edgeMap.set(connector, new EdgeData(EdgeDataType.GROUP_NODE_INTERCONNECTOR, null, null, original,
          originalData != null ? originalData.getEdgeLayoutDescriptor() : null));
      return connector;
    }

    @Override
    public Node createEdgeGroupNode(ILayer layer, Object groupId) {
      Node groupNode = graph.createNode();
      graph.setSize(groupNode, 0, 0);
      ldp.nodeMap.set(groupNode, new NewLayererWrapper.NormalNodeData(null, null, IncrementalHint.NONE));
      layer.add(groupNode);
      return groupNode;
    }

    @Override
    public void setTemporaryPortConstraint(Edge edge, boolean source, PortConstraint portConstraint) {
      EdgeData data = (EdgeData) ldp.getEdgeData(edge);
      if (source) {
        data.spc = portConstraint;
      } else {
        data.tpc = portConstraint;
      }
    }
  }
}
