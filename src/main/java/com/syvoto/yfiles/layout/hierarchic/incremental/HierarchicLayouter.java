/*
 * The core of the layered layout. doLayout hides self-loops and gives every node and edge its
 * layout data. The layerer then fills the layers (under the layer constraints of a memento
 * published on the graph, if any), and edges pointing to an earlier layer are
 * reversed for the time of the layout. Edges inside one layer are hidden (their ends keep them as
 * same-layer edges), and edges spanning more than one layer are replaced by chains of bend nodes,
 * one per crossed layer. The DefaultLayerSequencer orders the layers so that few edges cross, with
 * the grouping support of the run published on the graph. The node placer assigns the
 * coordinates, and the layers are pulled apart by the layer distance. Finally each edge gets an
 * orthogonal path through the bend nodes of its chain, the bend nodes are removed, and reversed and
 * hidden edges are restored. Node and edge layout descriptors given on the graph (by the newer
 * HierarchicLayout) take the place of the defaults, and from a sketch the layers and their order
 * are taken from the current drawing (AsIsLayerer, AsIsSequencer).
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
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
import com.syvoto.yfiles.layout.hierarchic.AsIsLayerer;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayoutCore;
import com.syvoto.yfiles.layout.hierarchic.WeightedLayerer;

import java.util.ArrayList;
import java.util.Collection;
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
  public static boolean debugFlag;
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

  /**
   * Key of a graph provider of the dimension whose width is the space kept beside, and whose height
   * the space kept per edge at, the begin and end nodes of groups and the proxies of edge ends at
   * groups.
   */
  public static final Object GROUP_SPACING_DPKEY = "y.layout.hierarchic.incremental.HierarchicLayouter.GROUP_SPACING_DPKEY";

  private final ILayerer layerer = new OldLayererWrapper(new WeightedLayerer());
  private final ISequencer sequencer = new DefaultLayerSequencer();
  private final ILayerer sketchLayerer = new OldLayererWrapper(new AsIsLayerer());
  private final ISequencer sketchSequencer = new AsIsSequencer();

  /**
   * Whether the layers and the order within them are taken from the current drawing.
   */
  private boolean fromSketch;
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

  /**
   * Sets whether the layers and the order within them are taken from the current drawing instead
   * of being computed.
   */
  public void setFromSketch(boolean fromSketch) {
    this.fromSketch = fromSketch;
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
    // descriptors given per item (by the newer HierarchicLayout) take the place of the defaults
    IDataProvider nodeDescriptors = graph.getDataProvider(HierarchicLayoutCore.NODE_LAYOUT_DESCRIPTOR_DPKEY);
    IDataProvider edgeDescriptors = graph.getDataProvider(HierarchicLayoutCore.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node v = nc.node();
      NodeLayoutDescriptor nld = nodeDescriptors != null ? (NodeLayoutDescriptor) nodeDescriptors.get(v) : null;
      nodeMap.set(v, new TypedNodeData(NodeDataType.NORMAL, null, IncrementalHint.NONE, nld));
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayoutDescriptor eld = edgeDescriptors != null ? (EdgeLayoutDescriptor) edgeDescriptors.get(e) : null;
      edgeMap.set(e, new NormalEdgeData(PortConstraint.getSPC(graph, e), PortConstraint.getTPC(graph, e),
          eld != null ? eld : edgeLayoutDescriptor));
    }

    ILayers layers = new NewLayererWrapper.DefaultLayers(ldp);
    ILayerer activeLayerer = fromSketch ? sketchLayerer : layerer;
    if (ConstraintLayererWrapper.getMementoProvider(graph) != null) {
      // layer constraints published on the graph are applied to the layering of the core layerer
      activeLayerer = new OldLayererWrapper(new ConstraintLayererWrapper(fromSketch ? new AsIsLayerer() : new WeightedLayerer()));
    }
    activeLayerer.assignLayers(graph, layers, ldp);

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
    // same-layer edges are routed above their layer; the sequencer keeps their ends close
    for (ListCell cell = sameLayerEdges.firstCell(); cell != null; cell = cell.succ()) {
      Edge e = (Edge) cell.getInfo();
      ((EdgeData) ldp.getEdgeData(e)).upperSameLayerEdge = true;
      ((GroupingNodeData) ldp.getNodeData(e.source())).addSameLayerEdge(e);
      ((GroupingNodeData) ldp.getNodeData(e.target())).addSameLayerEdge(e);
      graph.hide(e);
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

    // the sequencer reads the grouping support and a sequencing hook (if any) from the graph
    GroupingSupport groupingSupport = new GroupingSupport(graph, ldp, null);
    graph.addDataProvider(GROUPING_SUPPORT_KEY, DataProviders.createConstantDataProvider(groupingSupport));
    boolean ownHookProvider = graph.getDataProvider(LAYER_SEQUENCING_HOOK_KEY) == null;
    if (ownHookProvider) {
      graph.addDataProvider(LAYER_SEQUENCING_HOOK_KEY, DataProviders.createConstantDataProvider(null));
    }
    try {
      (fromSketch ? sketchSequencer : sequencer).sequenceNodeLayers(graph, layers, ldp, itemFactory);
    } finally {
      graph.removeDataProvider(GROUPING_SUPPORT_KEY);
      if (ownHookProvider) {
        graph.removeDataProvider(LAYER_SEQUENCING_HOOK_KEY);
      }
      groupingSupport.restoreDataProvider();
    }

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
   * Sets port constraints that hold for the time of the layout only.
   */
  public interface TemporaryPortConstraintSetter {
    /**
     * Sets the constraint at the source or target end of the edge and returns the edge's data.
     */
    IEdgeData setTemporaryPortConstraint(Edge edge, boolean source, PortConstraint portConstraint);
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
   * Layout data of an edge: its kind, port constraints, port candidates and edge group ids, the
   * original edge a dummy edge stands for, its descriptor and whether it is currently reversed.
   */
  static class EdgeData implements IEdgeData {
    final EdgeDataType type;
    PortConstraint spc;
    PortConstraint tpc;
    Collection sourceCandidates;
    Collection targetCandidates;
    Object sourceGroup;
    Object targetGroup;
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
      return sourceCandidates;
    }

    @Override
    public Collection getTargetCandidates() {
      return targetCandidates;
    }

    @Override
    public Object getSourceGroup() {
      return sourceGroup;
    }

    @Override
    public Object getTargetGroup() {
      return targetGroup;
    }

    /**
     * Sets the edge group id at the source or at the target end.
     */
    void setGroup(boolean source, Object groupId) {
      if (source) {
        sourceGroup = groupId;
      } else {
        targetGroup = groupId;
      }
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
   * Layout data of an edge of the input graph, whose port candidates can be dropped at an end that
   * is replaced by a proxy.
   */
  static final class NormalEdgeData extends EdgeData {
    NormalEdgeData(PortConstraint spc, PortConstraint tpc, EdgeLayoutDescriptor descriptor) {
      super(EdgeDataType.NORMAL, spc, tpc, null, descriptor);
    }

    /**
     * Sets the port candidates at the source end.
     */
    void setSourceCandidates(Collection candidates) {
      sourceCandidates = candidates;
    }

    /**
     * Sets the port candidates at the target end.
     */
    void setTargetCandidates(Collection candidates) {
      targetCandidates = candidates;
    }
  }

  /**
   * Layout data of an edge that connects an edge group node with a member of its group.
   */
  static final class InterconnectorEdgeData extends EdgeData {
    InterconnectorEdgeData(Edge associatedEdge, EdgeLayoutDescriptor descriptor) {
      super(EdgeDataType.GROUP_NODE_INTERCONNECTOR, null, null, associatedEdge, descriptor);
    }
  }

  /**
   * The layout data of a node, whose swim lane can be set.
   */
  interface LayoutNodeData extends NewLayererWrapper.IRWNodeData {
  }

  /**
   * The layout data of a node that may lie in more than one swim lane.
   */
  interface NodeDataImpl extends LayoutNodeData {
    /**
     * Adds a swim lane the node reaches into besides its own.
     */
    void addSwimLaneDescriptor(SwimLaneDescriptor sld);
  }

  /**
   * The node data of this layouter as the grouping support writes it.
   */
  interface GroupingNodeData extends NodeDataImpl {
  }

  /**
   * Layout data of a node that may carry same-layer edges: an ordinary node, or a node that stands
   * in a layer for another one (a proxy of an edge end at a group node, an edge group node), which
   * is its associated node.
   */
  static class TypedNodeData extends NewLayererWrapper.NormalNodeData implements GroupingNodeData {
    private final NodeDataType type;
    private final Node associatedNode;
    private YList otherSwimLanes;

    TypedNodeData(NodeDataType type, Node associatedNode, IncrementalHint hint) {
      this(type, associatedNode, hint, null);
    }

    TypedNodeData(NodeDataType type, Node associatedNode, IncrementalHint hint, NodeLayoutDescriptor nld) {
      super(nld, null, hint);
      this.type = type;
      this.associatedNode = associatedNode;
    }

    @Override
    public NodeDataType getType() {
      return type;
    }

    @Override
    public Node getAssociatedNode() {
      return associatedNode;
    }

    @Override
    public void addSwimLaneDescriptor(SwimLaneDescriptor sld) {
      if (getSwimLaneDescriptor() == null) {
        setSwimLaneDescriptor(sld);
      } else if (sld != getSwimLaneDescriptor()) {
        if (otherSwimLanes == null) {
          otherSwimLanes = new YList();
        }
        if (!otherSwimLanes.contains(sld)) {
          otherSwimLanes.add(sld);
        }
      }
    }
  }

  /**
   * Layout data of the begin or the end node of a group in a layer; its associated node is the
   * group node.
   */
  static final class GroupBorderNodeData extends TypedNodeData {
    GroupBorderNodeData(NodeDataType type, Node groupNode) {
      super(type, groupNode, IncrementalHint.NONE);
      setGroupNode(groupNode);
    }
  }

  /**
   * Layout data of a bend node, which stands for the edge whose chain it belongs to.
   */
  static final class BendNodeData extends TypedNodeData {
    private final Edge associatedEdge;

    BendNodeData(Edge associatedEdge) {
      super(NodeDataType.BEND, null, IncrementalHint.NONE);
      this.associatedEdge = associatedEdge;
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
      ldp.edgeMap.set(connector, new InterconnectorEdgeData(original, originalData != null ? originalData.getEdgeLayoutDescriptor() : null));
      return connector;
    }

    @Override
    public Node createEdgeGroupNode(ILayer layer, Object groupId) {
      Node groupNode = graph.createNode();
      graph.setSize(groupNode, 0, 0);
      ldp.nodeMap.set(groupNode, new TypedNodeData(NodeDataType.NORMAL, null, IncrementalHint.NONE));
      layer.add(groupNode);
      return groupNode;
    }

    @Override
    public Node createConnectorProxyForGroup(Node groupNode, GroupLayoutInfo groupInfo, ILayer layer, Edge edge) {
      Node proxy = graph.createNode();
      graph.setSize(proxy, 1, 1);
      TypedNodeData data = new TypedNodeData(NodeDataType.PROXY_FOR_EDGE_AT_GROUP, groupNode, IncrementalHint.NONE);
      data.setGroupNode(groupNode);
      ldp.nodeMap.set(proxy, data);
      layer.add(proxy);
      return proxy;
    }

    @Override
    public Node createGroupBorderNode(ILayer layer, Node groupNode, NodeDataType type) {
      Node border = graph.createNode();
      graph.setSize(border, 1, 1);
      ldp.nodeMap.set(border, new GroupBorderNodeData(type, groupNode));
      layer.add(border);
      return border;
    }

    @Override
    public IEdgeData setTemporaryPortConstraint(Edge edge, boolean source, PortConstraint portConstraint) {
      EdgeData data = (EdgeData) ldp.getEdgeData(edge);
      if (source) {
        data.spc = portConstraint;
      } else {
        data.tpc = portConstraint;
      }
      return data;
    }
  }
}
