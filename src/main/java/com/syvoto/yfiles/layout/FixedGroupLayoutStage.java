package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.router.OrthogonalEdgeRouter;
import com.syvoto.yfiles.layout.router.SphereOfAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A layouter that can handle partial contraction of group nodes.
 * 
 */
public class FixedGroupLayoutStage extends AbstractLayoutStage
{
  /**
   * Determines which group nodes should be considered as fixed, that is, for which group nodes the
   * internal layout should be fixed.
   * <p>
   * Any node that this provider returns <code>true</code> for will be considered as fixed, that
   * is, each children of such a group node will be hidden from the specified core layout algorithm.
   * If no provider is registered, all group nodes are considered as fixed.
   * </p>
   */
  public static final Object FIXED_GROUP_NODES_DPKEY =
      "y.layout.grouping.FixedGroupLayoutStage.FIXED_GROUP_NODES_DPKEY";

  /**
   * Data provider key for selecting inter edges, that is, edges that connect the content of a
   * fixed group node with nodes outside of it. These edges are re-routed by the
   * {@link #getOrthogonalEdgeRouter() orthogonal edge router}.
   */
  public static final Object INTER_EDGES_DPKEY =
      "y.layout.grouping.FixedGroupLayoutStage.INTER_EDGES_DPKEY";

  /**
   * Stored as the byte of the enum's value(). Every later comparison must cast the same way, as
   * uninstall does.
   */
  private byte interEdgeRoutingStyle = (byte) InterEdgeRoutingStyle.ADOPT.value();
  private ILayouter orthogonalEdgeRouter;

  /** Set while canLayout undoes its install, so that the inter edges keep their current paths. */
  private boolean queryOnly;

  private GraphHider hider;
  /**
   * Filled by FixedGroupCollector during install and consumed in uninstall, then cleared. The
   * replacement maps go from each redirected edge to its original end node. groupOffsets goes from
   * each fixed group to its content offset.
   */
  private Map sourceReplacements, targetReplacements, groupOffsets;
  /**
   * The caller's grouping providers are captured in install so that uninstall can put them back
   * after they have been removed or replaced for the core layouter.
   */
  private IDataProvider nodeIdProvider, parentNodeIdProvider, groupProvider;

  /** Creates a new instance of <code>FixedGroupLayoutStage</code>. */
  public FixedGroupLayoutStage() {}

  /**
   * Creates a new instance of <code>FixedGroupLayoutStage</code>.
   * 
   * @param coreLayouter
   *           the actual layout algorithm
   */
  public FixedGroupLayoutStage(ILayouter coreLayouter) {
    super(coreLayouter);
  }

  /**
   * Gets the style that is used to route the inter edges.
   * 
   * @return the routing style of the inter edges
   */
  public InterEdgeRoutingStyle getInterEdgeRoutingStyle() {
    return InterEdgeRoutingStyle.fromOrdinal(interEdgeRoutingStyle);
  }

  /**
   * Sets the style that is used to route the inter edges.
   * 
   * @param routingStyle
   *           the routing style of the inter edges
   */
  public void setInterEdgeRoutingStyle(final InterEdgeRoutingStyle routingStyle) {
    this.interEdgeRoutingStyle = (byte) routingStyle.value();
  }

  /**
   * Gets the actual {@link ILayouter layout algorithm} that is responsible for
   * re-routing inter edges if the data provider specified via {@link #INTER_EDGES_DPKEY}
   * yields <code>true</code> for an edge when the
   * {@link #getInterEdgeRoutingStyle() interEdgeRoutingStyle} is
   * {@link InterEdgeRoutingStyle#ORTHOGONAL}, an instance of
   * {@link OrthogonalEdgeRouter} by default.
   * 
   * @return the layout algorithm responsible for re-routing selected edges
   */
  public ILayouter getOrthogonalEdgeRouter() {
    if (orthogonalEdgeRouter == null) {
      orthogonalEdgeRouter = createOrthogonalEdgeRouter();
    }
    return orthogonalEdgeRouter;
  }

  /**
   * Sets the actual {@link ILayouter layout algorithm} that is responsible for
   * re-routing inter edges if the data provider specified via {@link #INTER_EDGES_DPKEY}
   * yields <code>true</code> for an edge when the
   * {@link #getInterEdgeRoutingStyle() interEdgeRoutingStyle} is
   * {@link InterEdgeRoutingStyle#ORTHOGONAL}.
   * 
   * @param router
   *           layout algorithm responsible for re-routing selected edges
   */
  public void setOrthogonalEdgeRouter(final ILayouter router) {
    this.orthogonalEdgeRouter = router;
  }

  /**
   * The default router only touches edges marked under INTER_EDGES_DPKEY. That is the edge map
   * uninstall registers under this key. GroupNodeHider keeps empty group nodes, so fixed groups
   * whose content was just restored still act as obstacles.
   */
  private ILayouter createOrthogonalEdgeRouter() {
    final OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.setSelectedEdgesDpKey(FixedGroupLayoutStage.INTER_EDGES_DPKEY);
    router.setSphereOfAction(SphereOfAction.ROUTE_SELECTED_EDGES);
    router.setLocalCrossingMinimizationEnabled(true);
    router.setMinimumDistance(4);
    router.setMinimumDistanceToNode(0);
    router.setCenterToSpaceRatio(0.8d);
    router.setInnerPortsEnabled(false);
    final GroupNodeHider nodeHider = new GroupNodeHider();
    nodeHider.setHidingEmptyGroupNodes(false);
    return new CompositeLayouter(nodeHider, (ILayouter) router);
  }

  /**
   * The core layouter is asked about the reduced graph it would actually see, so the stage is
   * installed just for the query.
   */
  public boolean canLayout(final LayoutGraph graph) {
    boolean canLayout = true;
    if (getCoreLayouter() != null) {
      install(graph);
      canLayout = getCoreLayouter().canLayout(graph);
      queryOnly = true;
      try {
        uninstall(graph);
      } finally {
        queryOnly = false;
      }
    }
    return canLayout;
  }

  public void doLayout(final LayoutGraph graph) {
    if (getCoreLayouter() != null) {
      install(graph);
      // The finally block ensures hidden nodes, redirected edges and removed grouping providers
      // are restored even if the core layout throws.
      try {
        doLayoutCore(graph);
      } finally {
        uninstall(graph);
      }
    }
  }

  void install(final LayoutGraph graph) {
    hider = new GraphHider(graph);
    sourceReplacements = new HashMap();
    targetReplacements = new HashMap();
    groupOffsets = new HashMap();

    final GraphGrouping grouping = new GraphGrouping(graph);
    final IDataProvider dp = graph.getDataProvider(FIXED_GROUP_NODES_DPKEY);
    final IDataProvider isFixed = dp != null ? dp : new AlwaysTrueProvider();

    // This is a one-element array so that the collector can clear the flag from inside the
    // visitor.
    final boolean[] isAllFixed = {true};
    final NodeList toHide = new NodeList();
    visitGroupNodes(grouping, new FixedGroupCollector(this, isFixed, toHide, isAllFixed, grouping, graph));
    // Only the descendants are hidden, never the fixed group itself. The core layouter therefore
    // moves the group as a single node.
    final NodeList nodesToHide = new NodeList();
    for (INodeCursor nc = toHide.nodes(); nc.ok(); nc.next()) {
      nodesToHide.addAll(grouping.getDescendants(nc.node()));
    }
    for (INodeCursor nc = nodesToHide.nodes(); nc.ok(); nc.next()) {
      hider.hide(nc.node());
    }

    // The grouping is disposed before the grouping providers are removed below.
    grouping.dispose();

    // These must be read before any removal or replacement, because NonFixedGroupProvider and
    // uninstall rely on these saved references.
    groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    parentNodeIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

    // Every visited group node is fixed, so the core layouter sees no grouping at all
    if (isAllFixed[0]) {
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      return;
    }

    if (groupProvider != null) {
      // Only groups that are grouped originally and not fixed stay groups for the core layouter.
      // This has to happen after groupProvider is read above, because the wrapper copies it in its
      // constructor.
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, new NonFixedGroupProvider(this, isFixed));
    }
  }

  /**
   * The order matters here. The providers are restored and the nodes unhidden first, so that the
   * new GraphGrouping sees the full hierarchy again.
   */
  void uninstall(final LayoutGraph graph) {

    if (groupProvider != null) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupProvider);
      groupProvider = null;
    }
    if (nodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
      nodeIdProvider = null;
    }
    if (parentNodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIdProvider);
      parentNodeIdProvider = null;
    }

    hider.unhideAll();

    final GraphGrouping grouping = new GraphGrouping(graph);
    // Moves each fixed group's content back to its stored offset inside the group's new location.
    visitGroupNodes(grouping, new FixedGroupPositioner(this, graph, grouping));

    //marks the edges that are reconnected below
    final IEdgeMap routingEdges = graph.createEdgeMap();

    //reconnect edges to their original end nodes, keeping the core layout positions
    for (Iterator it = sourceReplacements.keySet().iterator(); it.hasNext();) {
      final Edge edge = (Edge) it.next();
      // The end point is taken before changeEdge so that the absolute location computed by the
      // core layout survives reconnection to the inner node.
      final YPoint coreLocation = graph.getSourcePointAbs(edge);
      graph.changeEdge(edge, (Node) sourceReplacements.get(edge), edge.target());
      graph.setSourcePointAbs(edge, coreLocation);
      routingEdges.setBool(edge, true);
    }
    for (Iterator it = targetReplacements.keySet().iterator(); it.hasNext();) {
      final Edge edge = (Edge) it.next();
      final YPoint coreLocation = graph.getTargetPointAbs(edge);
      graph.changeEdge(edge, edge.source(), (Node) targetReplacements.get(edge));
      graph.setTargetPointAbs(edge, coreLocation);
      routingEdges.setBool(edge, true);
    }

    //remove bend information from the layout if the style is straight lines
    if (!queryOnly && interEdgeRoutingStyle == (byte) InterEdgeRoutingStyle.STRAIGHTLINE.value()) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge edge = ec.edge();
        if (routingEdges.getBool(edge)) {
          LayoutTool.resetPath(graph, edge);
        }
      }
    }

    if (!queryOnly && interEdgeRoutingStyle == (byte) InterEdgeRoutingStyle.ORTHOGONAL.value()) {
      //let orthogonal routing algorithm route the edges in routingEdge edge map
      //store orignal data provider for selected edges
      final Object key = FixedGroupLayoutStage.INTER_EDGES_DPKEY;
      // Any user provider under this key is saved, because routingEdges temporarily takes its
      // place for the router.
      final IDataProvider idpOriginal = graph.getDataProvider(key);
      graph.addDataProvider(key, routingEdges);

      //perform orthogonal routing
      getOrthogonalEdgeRouter().doLayout(graph);

      //restore original data provider
      if (idpOriginal == null) {
        graph.removeDataProvider(key);
      } else {
        graph.addDataProvider(key, idpOriginal);
      }
    } else if (!queryOnly && interEdgeRoutingStyle == (byte) InterEdgeRoutingStyle.ADOPT.value()) {
      //reset to source or target position depending on weak port constraints
      final IDataProvider spcDp =
          graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);

      // A weak or missing port constraint lets the end move to the node center while the bends are
      // kept. A strong one keeps the core layout's port.
      for (Iterator it = sourceReplacements.keySet().iterator(); it.hasNext();) {
        final Edge edge = (Edge) it.next();
        final boolean strongConstraint = isStrongPortConstraint(edge, spcDp);
        if (!strongConstraint) {
          //adopt current edge bend structure, but place start at node center
          graph.setSourcePointRel(edge, YPoint.ORIGIN);
        }
      }

      final IDataProvider tpcDp =
          graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

      for (Iterator it = targetReplacements.keySet().iterator(); it.hasNext();) {
        final Edge edge = (Edge) it.next();
        final boolean strongConstraint = isStrongPortConstraint(edge, tpcDp);
        if (!strongConstraint) {
          //adopt current edge bend structure, but place end at node center
          graph.setTargetPointRel(edge, YPoint.ORIGIN);
        }
      }
    }

    grouping.dispose();
    graph.disposeEdgeMap(routingEdges);

    hider = null;
    sourceReplacements = targetReplacements = null;
    groupOffsets = null;
  }

  /**
   * A null provider, or a value that is not a PortConstraint, counts as weak.
   */
  boolean isStrongPortConstraint(final Edge e, final IDataProvider pcDp) {
    if (pcDp == null) {
      return false;
    }
    if (!(pcDp.get(e) instanceof PortConstraint)) {
      return false;
    }
    final PortConstraint pc = (PortConstraint) pcDp.get(e);
    return pc.isStrong();
  }

  /**
   * Traverses the group nodes top-down in depth-first order. Group nodes accepted by the visitor
   * are visited and their descendants are skipped; for all other group nodes the child group
   * nodes are traversed.
   * 
   * @param visitor
   *           The visitor to call for each group node.
   */
  private void visitGroupNodes(final GraphGrouping grouping, final NodeVisitor visitor) {
    // Only group nodes are traversed. Normal children of the root are never passed to the visitor.
    final NodeList topLevelGroups = new NodeList();
    for (INodeCursor nc = grouping.getChildren(grouping.getRoot()).nodes(); nc.ok(); nc.next()) {
      final Node group = nc.node();
      if (grouping.isGroupNode(group)) {
        topLevelGroups.add(group);
      }
    }

    while (!topLevelGroups.isEmpty()) {
      final Node node = topLevelGroups.popNode();

      if (visitor.accept(node)) {
        visitor.visit(node);
      } else {
        final INodeCursor nc = grouping.getChildren(node).nodes();
        // Children are pushed in reverse order, so popping yields them in their original order.
        // This gives a depth-first pre-order.
        for (nc.toLast(); nc.ok(); nc.prev()) {
          final Node child = nc.node();
          if (grouping.isGroupNode(child)) {
            topLevelGroups.push(child);
          }
        }
      }
    }

  }

  private static interface NodeVisitor
  {
    /** Determines whether the specified node should be visited. */
    public boolean accept(Node node);

    /** Visits the specified group node. */
    public void visit(Node node);
  }

  private static final class AlwaysTrueProvider extends DataProviderAdapter
  {
    public AlwaysTrueProvider() {}

    public Object get(final Object dataHolder) {
      return getBool(dataHolder);
    }

    public boolean getBool(final Object dataHolder) {
      return true;
    }

  }

  private static final class NonFixedGroupProvider extends DataProviderAdapter
  {
    private final IDataProvider provider;
    private final FixedGroupLayoutStage fgls;
    private final IDataProvider groupProvider;

    public NonFixedGroupProvider(final FixedGroupLayoutStage fixedGroupLayoutStage,
        final IDataProvider isFixed) {
      fgls = fixedGroupLayoutStage;
      provider = isFixed;
      groupProvider = fgls.groupProvider;
    }

    public Object get(final Object dataHolder) {
      return getBool(dataHolder);
    }

    public boolean getBool(final Object dataHolder) {
      // For example, an original group that the fixed provider marks true reports false, so the
      // core layouter treats it as a normal node.
      return groupProvider.getBool(dataHolder) && !provider.getBool(dataHolder);
    }

  }

  private static final class FixedGroupCollector implements NodeVisitor
  {
    private final boolean[] allFixed;
    private final IDataProvider provider;
    private final NodeList nodes;
    private final GraphGrouping grouping;
    private final LayoutGraph graph;
    private final FixedGroupLayoutStage fgls;

    public FixedGroupCollector(final FixedGroupLayoutStage fixedGroupLayoutStage,
        final IDataProvider isFixed, final NodeList toCollect, final boolean[] isAllFixed,
        final GraphGrouping grouping, final LayoutGraph graph) {
      fgls = fixedGroupLayoutStage;
      provider = isFixed;
      nodes = toCollect;
      allFixed = isAllFixed;
      this.grouping = grouping;
      this.graph = graph;
    }

    /**
     * Accepting a group stops descent into it, so nested groups inside a fixed group are never
     * visited. A single rejected group clears the all-fixed flag.
     */
    public final boolean accept(final Node node) {
      if (provider.getBool(node)) {
        nodes.add(node);
        return true;
      } else {
        allFixed[0] = false;
        return false;
      }
    }

    public final void visit(final Node node) {
      IEdgeCursor ec;
      boolean interEdge = false;
      Edge edge = null;
      Node newTarget = null, newSource = null;
      //redirect inter edges to the group node
      for (ec = grouping.getEdgesGoingIn(node).edges(); ec.ok(); ec.next()) {
        edge = ec.edge();
        newSource = node;
        newTarget = edge.target();
        interEdge = newTarget != newSource;
        if (interEdge) {
          fgls.targetReplacements.put(edge, edge.target());
          // The absolute end point is kept across changeEdge, so the core layouter starts from the
          // same geometry.
          final YPoint location = graph.getTargetPointAbs(edge);
          graph.changeEdge(edge, edge.source(), node);
          graph.setTargetPointAbs(edge, location);
        }
      }
      for (ec = grouping.getEdgesGoingOut(node).edges(); ec.ok(); ec.next()) {
        edge = ec.edge();
        newTarget = node;
        newSource = edge.source();
        interEdge = newTarget != newSource;
        if (interEdge) {
          fgls.sourceReplacements.put(edge, edge.source());
          final YPoint location = graph.getSourcePointAbs(edge);
          graph.changeEdge(edge, node, edge.target());
          graph.setSourcePointAbs(edge, location);
        }
      }
      //store offset of the content relative to the group node
      final NodeList descendants = grouping.getDescendants(node);
      // For example, content with a bounding box at (110, 220) inside a group at (100, 200) stores
      // the offset (10, 20).
      final Rectangle2D bounds = LayoutTool.getBoundingBox(graph, descendants.nodes());
      final YPoint offset = new YPoint(bounds.getX() - graph.getX(node), bounds.getY()
          - graph.getY(node));
      fgls.groupOffsets.put(node, offset);
    }
  }

  private static final class FixedGroupPositioner implements NodeVisitor
  {
    private final IDataProvider fixedProvider;
    private final LayoutGraph graph;
    private final GraphGrouping grouping;
    private final FixedGroupLayoutStage stage;

    public FixedGroupPositioner(final FixedGroupLayoutStage fixedGroupLayoutStage,
        final LayoutGraph graph, final GraphGrouping grouping) {
      stage = fixedGroupLayoutStage;
      this.graph = graph;
      this.grouping = grouping;
      final IDataProvider dp = graph.getDataProvider(FIXED_GROUP_NODES_DPKEY);
      fixedProvider = dp != null ? dp : new DefaultTrueProvider();
    }

    public final boolean accept(final Node node) {
      return fixedProvider.getBool(node);
    }

    public final void visit(final Node node) {
      final NodeList descendants = grouping.getDescendants(node);
      //update position
      final YPoint originalOffset = (YPoint) stage.groupOffsets.get(node);
      final Rectangle2D bounds = LayoutTool.getBoundingBox(graph, descendants.nodes());
      // Continuing the example, if the group is now at (300, 400) and the content box at (150,
      // 170), the content moves by (160, 250).
      LayoutTool.moveSubgraph(graph, descendants.nodes(),
          graph.getX(node) + originalOffset.x - bounds.getX(),
          graph.getY(node) + originalOffset.y - bounds.getY());
    }

    private static final class DefaultTrueProvider extends DataProviderAdapter
    {
      public DefaultTrueProvider() {}

      public final Object get(final Object dataHolder) {
        return true;
      }

      public final boolean getBool(final Object dataHolder) {
        return true;
      }

    }

  }

}
