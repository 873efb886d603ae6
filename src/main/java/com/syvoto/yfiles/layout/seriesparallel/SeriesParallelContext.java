package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Comparator;

/**
 * The global Context of the {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout}
 * algorithm.
 *
 */
class SeriesParallelContext {

  private static final double SQRT_2 = Math.sqrt(2);
  private final INodeMap nodeRegions;

  private final WrappedObjectDataProvider sourcePortProvider;
  private final WrappedObjectDataProvider targetPortProvider;

  private final LayoutGraph graph;
  private final INodeMap nodeValues;
  private final IEdgeMap edgeValues;
  private final Comparator<Object> defaultOutEdgeComparator;
  private final EdgeLabelOrientationSupport labelOrientation;
  private final double spacingFactor;

  private final IEdgeMap edgeAuxMap;
  
  private final EdgeLayoutDescriptor defaultEdgeDescriptor;
  private final double minNodeToNodeDistance;
  private final double minNodeToEdgeDistance;
  private final double minEdgeToEdgeDistance;
  private final boolean integratedEdgeLabeling;
  private final double verticalAlignment;

  private final SeriesParallelHelper edgeHelper;
  private final boolean considerNodeLabels;
  private final byte routingStyle;
  private final double minPolylineSegmentLength;
  private final double preferredOctilinearSegmentLength;
  private final double minSlope;
  private final IPortAssignment defaultPortAssignment;
  private final IDataProvider layoutDescriptorProvider;
  private final IEdgeMap edgeDescriptors;

  private IDataProvider dataProvider;

  /**
   * Creates a new instance of the <code>SeriesParallelContext</code> that is used as global Context
   * during the execution of the {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout}
   * algorithm.
   */
  public SeriesParallelContext(LayoutGraph graph, final SeriesParallelLayout layout) {
    this.graph = graph;
    this.edgeAuxMap = graph.createEdgeMap();

    this.nodeRegions = graph.createNodeMap();

    nodeValues = graph.createNodeMap();
    edgeValues = graph.createEdgeMap();

    // Fixed at 2.0; it is not taken from the layout settings.
    spacingFactor = 2.0d;

    labelOrientation = new LabelPlacementSupport();

    edgeHelper = new SeriesParallelHelper(graph, this);

    defaultPortAssignment = layout.getDefaultPortAssignment();
    defaultOutEdgeComparator = layout.getDefaultOutEdgeComparator();

    // Stored as a byte so it can be compared directly in isOctilinear().
    routingStyle = (byte)layout.getRoutingStyle().value();

    minPolylineSegmentLength = layout.getMinimumPolylineSegmentLength();
    minSlope = layout.getMinimumSlope();
    preferredOctilinearSegmentLength = layout.getPreferredOctilinearSegmentLength();
    
    // Wrapping is done only when the caller supplied constraints, so the getters return null when
    // there are none and dispose() has nothing to release.
    if (graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY) != null) {
      sourcePortProvider = WrappedObjectDataProvider.wrapUsingEdgeMap(graph,
          PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    } else {
      sourcePortProvider = null;
    }

    if (graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY) != null) {
      targetPortProvider = WrappedObjectDataProvider.wrapUsingEdgeMap(graph,
          PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    } else {
      targetPortProvider = null;
    }

    // The caller's provider must be read before it is replaced below, because dispose() restores
    // it and EdgeDescriptorProvider still delegates to it.
    layoutDescriptorProvider = graph.getDataProvider(
        SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);

    edgeDescriptors = Maps.createHashedEdgeMap();
    // The registered provider serves caller descriptors first and falls back to edgeDescriptors,
    // so descriptors set during layout stay visible through the graph. dispose() puts the caller's
    // provider back or removes this one.
    graph.addDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY,
        new EdgeDescriptorProvider(this));

    defaultEdgeDescriptor = layout.getDefaultEdgeLayoutDescriptor();

    minNodeToNodeDistance = layout.getMinimumNodeToNodeDistance();
    minNodeToEdgeDistance = layout.getMinimumNodeToEdgeDistance();
    minEdgeToEdgeDistance = layout.getMinimumEdgeToEdgeDistance();
    verticalAlignment = layout.getVerticalAlignment();

    considerNodeLabels = layout.isConsiderNodeLabels();
    integratedEdgeLabeling = layout.isIntegratedEdgeLabeling();
  }

  /**
   * Calls {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelHelper#mapEdge(Edge)}.
   */
  public Edge mapEdge(Edge edge) {
    return getEdgeHelper().mapEdge(edge);
  }

  /**
   * Creates a LayoutContext for a given node.
   * <p>
   * The created LayoutContext contains information on the <code>node</code>'s boundaries. In
   * addition, node label boundaries as well as node halo boundaries are taken into account. <br>
   * The returned LayoutContext is intended to be used in calls to
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelContext#setNodeRegion(Node, LayoutContext)}.
   * </p>
   * 
   * @param node
   *          the node for which a LayoutContext is to be created.
   * @return The LayoutContext for the <code>node</code>
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelContext#setNodeRegion(Node,
   *      LayoutContext)
   * @see com.syvoto.yfiles.layout.seriesparallel.LayoutContext
   */
  public LayoutContext createNodeRegion(final Node node) {
    final LayoutGraph graph = getGraph();
    final LayoutContext layoutContext = new LayoutContext();
    layoutContext.addRectangle(
        graph.getBoundingBox(node));
    // Node labels and halos are added only when those features are on, so the region is then just
    // the node's bounding box.
    GridConstraintLocation gridConstraintLocation = new GridConstraintLocation(node, graph, getNodeMap(),
        getEdgeMap());
    if (isConsiderNodeLabels()) {
      gridConstraintLocation.addLabels(layoutContext);
    }
    if (NodeHalo.hasHalos(graph)) {
      gridConstraintLocation.addHalo(layoutContext);
    }
    return layoutContext;
  }

  /**
   * Returns the node's LayoutContext as previously set by
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelContext#setNodeRegion(Node, LayoutContext)}
   * <p>
   * If there is no LayoutContext for the <code>node</code>, a new one is returned without being
   * stored. For nodes whose info has type <code>0</code>, that LayoutContext only describes the
   * node's attached edge.
   * </p>
   * 
   * @param node
   *          the node for which a LayoutContext should be returned
   * @return the LayoutContext for the <code>node</code>.
   */
  public LayoutContext findNodeRegion(final Node node) {
    final LayoutContext layoutContext = (LayoutContext) nodeRegions.get(node);
    if (layoutContext != null) {
      return layoutContext;
    } else {
      // Assumes a node-info provider is registered under VisualGroup2.NODE_INFO_DPKEY and has an
      // entry for every node without a stored region; otherwise this throws a
      // NullPointerException.
      NodeInfo nodeInfo = (NodeInfo) node.getGraph().getDataProvider(VisualGroup2.NODE_INFO_DPKEY).get(node);
      // Nodes of type 0 stand for an edge, so the fresh context is built from that edge instead of
      // node bounds, and it is not stored in nodeRegions.
      if (0 == nodeInfo.getType()) {
        // Return the context of the edge that represents this node
        Edge outEdge = nodeInfo.getEdgeList().getEdge(nodeInfo.getEdgeIndex());
        return new LayoutContext(getGraph(), outEdge);
      }

      // returning empty node context
      return new LayoutContext();
    }
  }

  /**
   * Sets a LayoutContext for a specified node.
   * <p>
   * The
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelContext#createNodeRegion(Node)}
   * method should be used for creation.
   * </p>
   * 
   * @param node
   *          the node to which the <code>nodeContext</code> is to be mapped
   * @param nodeContext
   *          the LayoutContext that describes the region occupied by the node.
   * @see com.syvoto.yfiles.layout.seriesparallel.LayoutContext
   */
  public void setNodeRegion(final Node node, final LayoutContext nodeContext) {
    this.nodeRegions.set(node, nodeContext);
  }

  /**
   * Disposes auxiliary structures during layout.
   * <p>
   * The following structures are disposed and unregistered:
   * <ul>
   * <li>The edge helper and the wrapped port constraint data providers.</li>
   * <li>Restores the initial edge layout descriptor data provider of the graph, or removes the
   * registered one if there was none.</li>
   * <li>All NodeMaps and EdgeMaps created by this Context, including the EdgeAuxMap.</li>
   * </ul>
   * </p>
   */
  public void dispose() {
    // dispose() must run once after layout; the edge helper and the wrapped port providers are
    // released before the graph maps they may use.
    edgeHelper.dispose();

    if (sourcePortProvider != null) {
      sourcePortProvider.dispose();
    }

    if (targetPortProvider != null) {
      targetPortProvider.dispose();
    }

    // Restores the state before construction: the caller's descriptor provider is put back, or the
    // key is cleared if there was none.
    if (layoutDescriptorProvider != null) {
      graph.addDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY,
          layoutDescriptorProvider);
    } else {
      graph.removeDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }

    // Only maps created in the constructor are disposed; edgeDescriptors is a hashed map that does
    // not belong to the graph, so it is not disposed here.
    graph.disposeNodeMap(nodeRegions);

    graph.disposeNodeMap(nodeValues);
    graph.disposeEdgeMap(edgeValues);

    graph.disposeEdgeMap(edgeAuxMap);
  }

  /**
   * The LayoutGraph on which this Context operates.
   */
  public LayoutGraph getGraph() {
    return graph;
  }

  /**
   * The NodeMap that stores algorithm specific information.
   */
  public INodeMap getNodeMap() {
    return nodeValues;
  }

  /**
   * The EdgeMap that, in addition to the Node-values in the NodeMap, stores information necessary
   * for the series parallel layout.
   */
  public IEdgeMap getEdgeMap() {
    return edgeValues;
  }

  /**
   * Returns the port assignment for a node.
   * <p>
   * This is either the port assignment specified via the data provider
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#PORT_ASSIGNMENT_DPKEY} or
   * the default port assignment of the
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout}.
   * </p>
   * 
   * @param node
   *          The node for which the port assignment is returned.
   * @return The port assignment of the node.
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#PORT_ASSIGNMENT_DPKEY
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#getDefaultPortAssignment()
   */
  public IPortAssignment getPortAssignment(final Node node) {
    IDataProvider dataProvider = graph.getDataProvider(SeriesParallelLayout.PORT_ASSIGNMENT_DPKEY);
    // A provider that returns null for this node falls back to the layout's default port
    // assignment, the same as having no provider at all.
    if (dataProvider != null && dataProvider.get(node) != null) {
      return (IPortAssignment) dataProvider.get(node);
    } else {
      return defaultPortAssignment;
    }
  }

  /**
   * The <code>EdgeLabelOrientationSupport</code> implementation used by the
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout} algorithm.
   * 
   * @see com.syvoto.yfiles.layout.EdgeLabelOrientationSupport
   */
  public EdgeLabelOrientationSupport getLabelOrientationSupport() {
    return labelOrientation;
  }

  /**
   * The spacing factor that is used by the
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout} algorithm.
   */
  public double getSpacingFactor() {
    return spacingFactor;
  }

  /**
   * Returns the <code>IDataAcceptor</code> that maps <code>Edge</code> to <code>SourcePortConstraint</code> objects.
   * <p>
   * If the caller registered a data provider for
   * {@link com.syvoto.yfiles.layout.PortConstraintKeys#SOURCE_PORT_CONSTRAINT_DPKEY}, this is the
   * edge map wrapping it. Otherwise it is <code>null</code>.
   * </p>
   * @return the <code>IDataAcceptor</code> that maps <code>Edge</code> to <code>SourcePortConstraint</code> objects.
   */
  public IDataAcceptor getSourcePortConstraints() {
    // Returns the edge map that wraps the caller's provider, so values written through it are seen
    // by later reads of the wrapped key.
    return sourcePortProvider != null ? sourcePortProvider
        .getWrappingProvider(): null;
  }

  /**
   * Returns the <code>IDataAcceptor</code> that maps <code>Edge</code> to <code>TargetPortConstraint</code> objects.
   * <p>
   * If the caller registered a data provider for
   * {@link com.syvoto.yfiles.layout.PortConstraintKeys#TARGET_PORT_CONSTRAINT_DPKEY}, this is the
   * edge map wrapping it. Otherwise it is <code>null</code>.
   * </p>
   * @return the <code>IDataAcceptor</code> that maps <code>Edge</code> to <code>TargetPortConstraint</code> objects.
   */
  public IDataAcceptor getTargetPortConstraints() {
    return targetPortProvider != null ? targetPortProvider
        .getWrappingProvider(): null;
  }

  /**
   * The EdgeMap that, in addition to the entries in the EdgeMap, stores information necessary for
   * the series parallel layout.
   */
  public IEdgeMap getEdgeAuxMap() {
    return edgeAuxMap;
  }

  /**
   * Returns the data needed to layout an edge. This is the descriptor provided by the data provider
   * registered for
   * {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#EDGE_LAYOUT_DESCRIPTOR_DPKEY},
   * or the default edge layout descriptor of this Context if none is provided.
   * 
   * @param edge
   *          the edge for which the EdgeLayoutDescriptor is needed
   * @return the EdgeLayoutDescriptor describing the layout of the edge.
   */
  public EdgeLayoutDescriptor getEdgeLayoutDescriptor(final Edge edge) {
    IDataProvider dataProvider = graph
        .getDataProvider(SeriesParallelLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    // Reads through the graph key, which the constructor points at EdgeDescriptorProvider, so both
    // caller descriptors and propagated descriptors are found; a null result gives the default
    // descriptor.
    if (dataProvider != null && dataProvider.get(edge) != null) {
      return (EdgeLayoutDescriptor) dataProvider.get(edge);
    } else {
      return defaultEdgeDescriptor;
    }
  }

  /**
   * Sets an <code>EdgeLayoutDescriptor</code> for an <code>Edge</code> in the input graph.
   *
   * @param edge
   *          the edge
   * @param edgeLayoutDescriptor
   *          the descriptor
   */
  public void setEdgeLayoutDescriptor(final Edge edge, final EdgeLayoutDescriptor edgeLayoutDescriptor) {
    this.edgeDescriptors.set(edge, edgeLayoutDescriptor);
  }

  /**
   * Returns a comparator based on either the node-specific comparator specified by the data
   * provider {@link com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#OUT_EDGE_COMPARATOR_DPKEY}
   * or the default comparator.
   * 
   * @param source
   *          the node for the comparator is returned
   */
  public Comparator<Object> getOutEdgeComparator(final Node source) {
    IDataProvider dataProvider = graph
        .getDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY);
    // The cast is unchecked; values under OUT_EDGE_COMPARATOR_DPKEY must be Comparator instances
    // or the caller gets a ClassCastException.
    if (dataProvider != null && dataProvider.get(source) != null) {
      return (Comparator<Object>) dataProvider.get(source);
    } else {
      return defaultOutEdgeComparator;
    }
  }

  /**
   * Returns the minimal distance allowed between two nodes.
   * 
   * @return the minimal distance allowed between two nodes
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#getMinimumNodeToNodeDistance()
   */
  public double getMinNodeToNodeDistance() {
    return minNodeToNodeDistance;
  }

  /**
   * Returns the minimal distance allowed between a node and an edge.
   * 
   * @return the minimal distance allowed between a node and an edge.
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#getMinimumNodeToEdgeDistance()
   */
  public double getMinNodeToEdgeDistance() {
    return minNodeToEdgeDistance;
  }

  /**
   * Returns the minimal distance allowed between two edges.
   * 
   * @return the minimal distance allowed between two edges
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#getMinimumEdgeToEdgeDistance()
   */
  public double getMinEdgeToEdgeDistance() {
    return minEdgeToEdgeDistance;
  }

  /**
   * Returns whether edge labels are included in the calculation.
   * 
   * @return true, if edge labels are integrated in the routing
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#isIntegratedEdgeLabeling()
   */
  public boolean isIntegratedEdgeLabeling() {
    return integratedEdgeLabeling;
  }

  /**
   * The vertical alignment used by the layout.
   * 
   * @return the vertical alignment.
   * @see com.syvoto.yfiles.layout.seriesparallel.SeriesParallelLayout#getVerticalAlignment()
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * The helper that offers several methods to determine the current topology.
   */
  public SeriesParallelHelper getEdgeHelper() {
    return edgeHelper;
  }

  /**
   * @return the considerNodeLabels
   */
  public boolean isConsiderNodeLabels() {
    return considerNodeLabels;
  }

  /**
   * @return the routingStyle
   */
  public byte getRoutingStyle() {
    return routingStyle;
  }

  /**
   * @return the minPolylineSegmentLength
   */
  public double getMinPolylineSegmentLength() {
    return minPolylineSegmentLength;
  }

  /**
   * Returns half the preferred octilinear segment length multiplied by &radic;2.
   */
  public double getPreferredOctilinearSpacing() {
    // For example, a preferred length of 20 gives 20 / 2 * sqrt(2), about 14.14.
    return this.preferredOctilinearSegmentLength / 2 * SQRT_2;
  }

  /**
   * @return the minSlope
   */
  public double getMinSlope() {
    return minSlope;
  }

  /**
   * Determines whether the <code>node</code>'s port assignment demands that ports at the node are
   * to be distributed. This is also the case for port assignments other than
   * {@link DefaultPortAssignment}.
   * 
   * @param node
   *          the node to check
   */
  public boolean isDistributedPort(final Node node) {
    IPortAssignment portAssignment = getPortAssignment(node);
    // Any port assignment that is not a DefaultPortAssignment counts as distributed; the cast on
    // the right runs only when the instanceof test succeeded.
    return !(portAssignment instanceof DefaultPortAssignment)
        || (byte) (((DefaultPortAssignment) portAssignment).getMode()).value() == (byte) PortAssignmentMode.DISTRIBUTED
            .value();
  }

  /**
   * Returns whether the port assignment of the node specifies that forks should be placed locally
   * at the node.
   */
  public boolean hasForkAtNode(final Node node) {
    IPortAssignment portAssignment = getPortAssignment(node);
    // Only a DefaultPortAssignment can ask for forks at the node; other implementations always
    // give false.
    return portAssignment instanceof DefaultPortAssignment
        && hasNodeForkStyle((DefaultPortAssignment) portAssignment);
  }

  /**
   * Returns whether the port assignment of the node specifies that forks should be placed locally
   * at the node.
   * 
   * @see com.syvoto.yfiles.layout.seriesparallel.ForkStyle#AT_NODE
   */
  public boolean hasNodeForkStyle(final DefaultPortAssignment pa) {
    return (byte) (pa.getForkStyle()).value() == (byte) ForkStyle.AT_NODE
        .value();
  }

  /**
   * Returns whether the routing style of the algorithm is octilinear.
   */
  public boolean isOctilinear() {
    return getRoutingStyle() == (byte) RoutingStyle.OCTILINEAR.value();
  }

  /**
   * The provider stored here is not used elsewhere in this class; it is only kept for
   * getDataProvider2().
   */
  void setDataProvider(final IDataProvider dataProvider) {
    this.dataProvider = dataProvider;
  }

  IDataProvider getDataProvider2() {
    return dataProvider;
  }

  /**
   * Stores the descriptor of <code>descriptor</code> for all <code>edges</code>, adjusted
   * according to their source- and target-Node.
   * 
   * @param descriptor
   *          the edge whose layout descriptor is propagated
   * @param edges
   *          the Edges for which the descriptor must be set.
   */
  public void propagateDescriptor(final Edge descriptor, final EdgeList edges) {
    EdgeLayoutDescriptor edgeDescriptor = getEdgeLayoutDescriptor(descriptor);
    for (IEdgeCursor c = edges.edges(); c.ok(); c.next()) {
      propagateDescriptorTo(descriptor, edgeDescriptor, c.edge());
    }
  }

  /**
   * Records that <code>edge</code> is routed along the split edges of <code>path</code>: each of
   * them gets the edge's layout descriptor, adjusted to its source and target.
   */
  public void setEdgePath(final Edge edge, final EdgeList path) {
    propagateDescriptor(edge, path);
  }

  /**
   * Adjusts <code>descriptor</code> according to <code>edge</code>'s source- and target-Node and
   * stores it for <code>edge</code>
   * 
   * @param ref
   *          the original Edge the <code>descriptor</code> was fetched from
   * @param descriptor
   *          the descriptor that is to be modified and stored
   * @param edge
   *          the Edge the descriptor is to be attached to
   */
  public void propagateDescriptorTo(final Edge ref,
      final EdgeLayoutDescriptor descriptor, final Edge edge) {
    Node s = edge.source();
    Node t = edge.target();
    // The first-segment minimum is kept only where the edge starts at the reference edge's source,
    // or at a split source with exactly two incoming edges; all other pieces get 0, so the minimum
    // is not applied once per piece.
    double mfly = (s.equals(ref.source()) || edgeHelper.isOutNode(s) && s.inDegree() == 2) ? descriptor
        .getMinimumFirstSegmentLength() : 0;
    // Mirrors the source rule: the last-segment minimum is kept only at the reference target, or
    // at a split target with exactly two outgoing edges, and is 0 otherwise.
    double mlly = (t.equals(ref.target()) || edgeHelper.isInNode(t) && t.outDegree() == 2) ? descriptor
        .getMinimumLastSegmentLength() : 0;

    // A copy is changed so the shared descriptor of the reference edge, which may be the default
    // descriptor, keeps its own segment lengths.
    EdgeLayoutDescriptor newDescr = descriptor.createCopy();
    newDescr.setMinimumFirstSegmentLength(mfly);
    newDescr.setMinimumLastSegmentLength(mlly);

    setEdgeLayoutDescriptor(edge, newDescr);

  }

  private final static class EdgeDescriptorProvider extends DataProviderAdapter {
    private final SeriesParallelContext context;

    public EdgeDescriptorProvider(final SeriesParallelContext context) {
      this.context = context;
    }

    public Object get(final Object dataHolder) {
      // A non-null value from the caller wins per edge; caller descriptors always take precedence
      // over ones set through setEdgeLayoutDescriptor.
      if (context.layoutDescriptorProvider != null
          && context.layoutDescriptorProvider.get(dataHolder) != null) {
        return context.layoutDescriptorProvider
            .get(dataHolder);
      } else {
        return context.edgeDescriptors.get(dataHolder);
      }
    }
  }

  /**
   * An implementation of {@link com.syvoto.yfiles.layout.EdgeLabelOrientationSupport} that maps
   * labels at the source port to AT_SOURCE and labels at the target port to AT_TARGET.
   * 
   * @see com.syvoto.yfiles.layout.EdgeLabelOrientationSupport
   */
  private static class LabelPlacementSupport extends EdgeLabelOrientationSupport {

    protected PreferredPlacementDescriptor createNonAmbiguous(
        final PreferredPlacementDescriptor placementDescriptor) {
      final PreferredPlacementDescriptor preferredLabelDescriptor =
          super.createNonAmbiguous(placementDescriptor);
      // A source-port label is fixed to AT_SOURCE and returned at once, so the target-port check
      // below never overrides it.
      if (preferredLabelDescriptor.isAtSourcePort()) {
        preferredLabelDescriptor.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
        return preferredLabelDescriptor;
      }
      if (preferredLabelDescriptor.isAtTargetPort()) {
        preferredLabelDescriptor.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return preferredLabelDescriptor;
    }
  }
}
