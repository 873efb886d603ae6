package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPointCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.geom.Point2D;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This <code>ILayouter</code> implementation traverses the whole graph hierarchy bottom-up,
 * layouting the contents of every group individually.
 * <p>
 * The layout algorithm for each group node can be specified with a data provider registered
 * with {@link #GROUP_NODE_LAYOUTER_DPKEY}. Group nodes that are mapped to <code>null</code> are
 * not handled separately; their contents are arranged together with the contents of the
 * enclosing group. Without such a data provider, the core layouter is used for all group nodes.
 * </p>
 * <p>
 * The bounds of a handled group node are determined by an
 * <code>{@link IGroupBoundsCalculator IGroupBoundsCalculator}</code> instance after its contents
 * have been arranged. If no calculator is set, the bounds remain untouched.
 * </p>
 * <p>
 * Edges that connect the contents of different groups are temporarily connected to the group
 * nodes while the enclosing level is arranged. Afterwards, their paths are reset if their end
 * points lie outside of their end nodes.
 * </p>
 * <p>
 * If automatic port candidate generation is enabled, edge ends without port candidates get
 * candidates on all sides of the group node they are temporarily connected to.
 * </p>
 *
 * <p>
 * <strong>Options:</strong>
 * <table border="0">
 *   <caption><strong>Configuration Options</strong></caption>
 *   <tbody>
 *      <tr  valign="top">
 *		  <td><strong>Name</strong></td>
 *		  <td><strong>Property (JavaBean Getter/Setter)</strong></td>
 *		  <td><strong>Description</strong></td>
 *		</tr>
 *		<tr>
 *        <td>sketchConsiderationEnabled</td>
 *        <td>{@link #isSketchConsiderationEnabled()}, {@link #setSketchConsiderationEnabled(boolean) setSketchConsiderationEnabled}</td>
 *        <td>Specifies whether the node positions of the input graph should be used.</td>
 *      </tr>
 *		<tr>
 *        <td>emptyGroupsConsiderationEnabled</td>
 *        <td>{@link #isEmptyGroupsConsiderationEnabled()}, {@link #setEmptyGroupsConsiderationEnabled(boolean) setEmptyGroupsConsiderationEnabled}</td>
 *        <td>Specifies whether empty group nodes should be considered.</td>
 *      </tr>
 *      <tr>
 *        <td>portCandidateAutoAssignmentEnabled</td>
 *        <td>{@link #isPortCandidatesAutoAssignmentEnabled()}, {@link #setPortCandidatesAutoAssignmentEnabled(boolean) setPortCandidatesAutoAssignmentEnabled}</td>
 *        <td>Specifies whether port candidates should be assigned automatically.</td>
 *      </tr>
 *    </tbody>
 * </table>
 * </p>
 */
public class RecursiveGroupLayouter extends AbstractLayoutStage {
  /**
   * This constant specifies a data provider key for producing a mapping from group nodes to
   * <code>ILayouter</code> instances.
   */
  public static final Object GROUP_NODE_LAYOUTER_DPKEY =
      "y.layout.grouping.RecursiveGroupLayouter.GROUP_NODE_LAYOUTER_DPKEY";
  /**
   * A layouter that does nothing.
   */
  public static final ILayouter NULL_LAYOUTER = new NoOpLayouter();

  /**
   * Increasing this value affects the preference of the middle ports being selected
   * from a set of equally preferred candidates.
   */
  private static final double OFF_CENTER_COST = Math.pow(1.0, 1.0);

  /**
   * Increasing this value lowers the preference of a port that lies close to
   * an existing edge end on the same side.
   */
  private static final double NEAR_SIDE_COST = Math.pow(10.0, 1.0);
  // the currently processed graph
  private LayoutGraph graph;
  // group node locations right after their contents were arranged
  private INodeMap nodeOffsets;
  // marks edges that have already been moved
  private IEdgeMap visitedEdges;
  // helps generating port candidates
  private INodeMap sidePointsByNode;
  // whether to assign port candidates to everything
  private boolean portCandidatesAutoAssignmentEnabled = false;
  // maps group nodes to the layouters that arrange their contents
  private IDataProvider groupNodeLayouters;
  /// Whether an already set sketch will be used as input for this stage.
  private boolean sketchConsiderationEnabled = false;
  /// Whether group nodes without children will still be handled by corresponding layout algorithms.
  private boolean emptyGroupsConsiderationEnabled = true;
  // the strategy to calculate the bounds of recursively handled groups
  private IGroupBoundsCalculator groupBoundsCalculator;
  private static final double BOUNDARY_TOLERANCE = 0.1d;

  // caching some providers
  private IDataProvider nodeIds;
  private IDataProvider parentNodeIds;
  // the node grouping information, a reference to the data provider originaly attached
  private IDataProvider groupIds;
  // node centers of the sketch
  private INodeMap nodeCenters;
  // original end nodes of temporarily reconnected edges
  private Map sourceNodeRepresentatives;
  private Map targetNodeRepresentatives;
  // relative port positions of edges with strong port constraints
  private Map sourcePointRelatives;
  private Map targetPointRelatives;
  // the original port constraint providers
  private IDataProvider sourcePortConstraints;
  private IDataProvider targetPortConstraints;
  // the original port candidate providers
  private IDataProvider sourceCandidatesProvider;
  private IDataProvider targetCandidatesProvider;
  // temporary port candidate maps, disposed after the recursive layout
  private IEdgeMap sourceCandidateLists;
  private IEdgeMap targetCandidateLists;
  private IEdgeMap sourceCandidateSets;
  private IEdgeMap targetCandidateSets;
  // some additional useful structures for fast data access of degrees and port candidates
  private INodeMap degrees;       // number of edges incident to a node
  private INodeMap nodePortCandidates;  // the container for all port candidates of a node mapped to the sides they lie at
  private INodeMap nodeCandidateSets;   // the generated candidate sets for every node

  /**
   * Constructs a new <code>RecursiveGroupLayouter</code> instance with default settings.
   * <p>
   * No core layout is set and an instance of
   * <code>{@link com.syvoto.yfiles.layout.MinimumSizeGroupBoundsCalculator MinimumSizeGroupBoundsCalculator}</code>
   * is used as group node bounds calculator.
   * </p>
   */
  public RecursiveGroupLayouter() {
    this(null, new MinimumSizeGroupBoundsCalculator());
  }

  /**
   * Creates a new RecursiveGroupLayout that uses the specified <code>coreLayouter</code>
   * as the default layout algorithm.
   * <p>
   * An instance of <code>{@link com.syvoto.yfiles.layout.MinimumSizeGroupBoundsCalculator MinimumSizeGroupBoundsCalculator}</code>
   * is used to determine the bounds of each group node.
   * </p>
   * @param coreLayouter the specified algorithm to be set
   */
  public RecursiveGroupLayouter(final ILayouter coreLayouter) {
    this(coreLayouter, new MinimumSizeGroupBoundsCalculator());
  }

  /**
   * Creates a new RecursiveGroupLayout that uses the specified <code>coreLayouter</code>
   * as the default layout algorithm.
   * @param coreLayouter The algorithm to be used as default.
   * @param groupBoundsCalculator The strategy to calculate the bounds of recursively handled groups.
   * @see RecursiveGroupLayouter#RecursiveGroupLayouter(ILayouter)
   */
  public RecursiveGroupLayouter(final ILayouter coreLayouter, IGroupBoundsCalculator groupBoundsCalculator){
    setCoreLayouter(coreLayouter);
    this.groupBoundsCalculator = groupBoundsCalculator;
  }

  /**
   * Specifies whether the node positions of the input graph will be used as the input
   * for this layout stage.
   * <p>
   * If the returned value is <code>true</code> the initial node centers are restored
   * before the contents of each group are arranged.
   * The default value is <code>false</code>, i.e. the sketch will be ignored.
   * </p>
   * @return <code>true</code> if the initial node positions will be used as input;
   * <code>false</code> if they will be ignored.
   * @see #setSketchConsiderationEnabled(boolean)
   */
  public boolean isSketchConsiderationEnabled() {
    return sketchConsiderationEnabled;
  }

  /**
   * Specifies whether the node positions of the input graph will be used as the input for this layout stage.
   * @param enabled <code>true</code> if the initial node positions will be used as input;
   * <code>false</code> if they will be ignored.
   * @see #isSketchConsiderationEnabled()
   */
  public void setSketchConsiderationEnabled(final boolean enabled) {
    sketchConsiderationEnabled = enabled;
  }

  /**
   * Specifies whether port candidates will be generated for edge ends that have none.
   * Defaults to false.
   * @return true, if port candidates get generated automatically, else false
   * @see #setPortCandidatesAutoAssignmentEnabled(boolean)
   */
  public boolean isPortCandidatesAutoAssignmentEnabled() {
    return portCandidatesAutoAssignmentEnabled;
  }

  /**
   * Specifies whether port candidates should be generated for edge ends that have none.
   * @param enable whether port candidates get generated automatically
   * @see #isPortCandidatesAutoAssignmentEnabled()
   */
  public void setPortCandidatesAutoAssignmentEnabled(final boolean enable) {
    portCandidatesAutoAssignmentEnabled = enable;
  }

  /**
   * Specifies whether group nodes that have no children are handled by their layout algorithm.
   * <p>
   * The default value is <code>true</code>.
   * </p>
   * @return <code>true</code> if the group nodes without children are handled like other
   *  group nodes; <code>false</code> otherwise.
   * @see #setEmptyGroupsConsiderationEnabled(boolean)
   */
  public boolean isEmptyGroupsConsiderationEnabled() {
    return emptyGroupsConsiderationEnabled;
  }

  /**
   * Specifies whether group nodes that have no children are handled by their layout algorithm.
   * @param enabled <code>true</code> if the group nodes without children are handled like other
   *  group nodes; <code>false</code> otherwise.
   * @see #isEmptyGroupsConsiderationEnabled()
   */
  public void setEmptyGroupsConsiderationEnabled(final boolean enabled) {
    emptyGroupsConsiderationEnabled = enabled;
  }

  /**
   * Returns <code>true</code> if the provided graph is not <code>null</code>.
   * @param graph the specified graph
   */
  public boolean canLayout(final LayoutGraph graph) {
    return graph != null;
  }

  final boolean hasGroupLayouter(final Node group) {
    if (groupNodeLayouters != null) {
      // When a provider is registered, only a non-null mapping makes a group separately handled.
      // With no provider at all, every group is handled separately.
      return groupNodeLayouters.get(group) != null; 
    }
    return true;
  }

  // Restores the stored sketch centers for the contents of a group.
  private void restoreCenters(final Node group, final GraphGrouping grouping) {
    NodeList nodes = new NodeList(grouping.getChildren(group));
    while (!nodes.isEmpty()) {
      final Node n = nodes.popNode();
      // Groups that are not handled separately are expanded, so that their nested children also
      // get their sketch centers back, matching the scope shown by revealScope.
      if (isConsideredGroup(n, grouping) && !hasGroupLayouter(n)) {
        nodes.addAll(grouping.getChildren(n));
      }
      final YPoint center = (YPoint) nodeCenters.get(n);
      if (center != null) {
        graph.setCenter(n, center);
      }
    }
  }

  // Whether the specified node is a group node that is handled
  final boolean isConsideredGroup(final Node node, final GraphGrouping grouping) {
    // An empty group is handled only when emptyGroupsConsiderationEnabled is set; otherwise it is
    // laid out as a plain node.
    return grouping.isGroupNode(node) &&
           (isEmptyGroupsConsiderationEnabled() || grouping.hasChildren(node));
  }

  // maps every node to the nearest enclosing group that has its own layouter, or to the marker
  private void markGroupMembers(final Node node, final Object marker, final INodeMap nodeMap, final GraphGrouping grouping) {
    // Members of groups that are not handled separately inherit the enclosing marker, so that they
    // count as part of the same scope.
    final INodeCursor it = grouping.getChildren(node).nodes();
    while (it.ok()) {
      final Node current = it.node();
      nodeMap.set(current, marker);
      if (isConsideredGroup(current, grouping)) {
        if (hasGroupLayouter(current)) {
          markGroupMembers(current, current, nodeMap, grouping);
        } else {
          markGroupMembers(current, marker, nodeMap, grouping);
        }
      }
      it.next();
    }
  }

  // the layouter mapped to the group, or the core layouter if there is no mapping or no group
  private final ILayouter getLayouterFor(final Node group) {
    // When the root is asked for, or when there is no provider, the core layouter is used; that
    // layouter may be null, in which case that level is skipped.
    return groupNodeLayouters != null && group != null ? (ILayouter) groupNodeLayouters.get(group) : this.getCoreLayouter();
  }

  private void prepareEdgeCandidates() {
    sourceCandidateLists = graph.createEdgeMap();
    targetCandidateLists = graph.createEdgeMap();
    sourceCandidateSets = graph.createEdgeMap();
    targetCandidateSets = graph.createEdgeMap();
    for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      // collect the candidates from the user input
      Collection sourceCandidates = PortCandidateCollector.getCandidates(graph, e, true);
      Collection sourceCandidateSet = PortCandidateCollector.restrictToCandidateSet(graph, e, sourceCandidates, true);
      Collection targetCandidates = PortCandidateCollector.getCandidates(graph, e, false);
      Collection targetCandidateSet = PortCandidateCollector.restrictToCandidateSet(graph, e, targetCandidates, false);
      if (e.isSelfLoop()) {
        // Self-loops always get non-null candidate collections so that the call that follows can
        // fill them in for both ends.
        if (sourceCandidateSet == null || sourceCandidateSet.isEmpty()) {
          sourceCandidateSet = new ArrayList(1);
        }
        if (targetCandidateSet == null || targetCandidateSet.isEmpty()) {
          targetCandidateSet = new ArrayList(1);
        }
        PortCandidateCollector.addMissingSelfLoopCandidates(graph, e, sourceCandidateSet, targetCandidateSet);
      }
      sourceCandidateSets.set(e, sourceCandidateSet);
      targetCandidateSets.set(e, targetCandidateSet);
      if (sourceCandidateSet != null) {
        YList ypc = new YList(sourceCandidateSet);
        sourceCandidateLists.set(e, ypc);
      }
      if(targetCandidateSet != null) {
        YList ypc = new YList(targetCandidateSet);
        targetCandidateLists.set(e, ypc);
      }
    }
    // temporarily replace the port candidate providers
    graph.addDataProvider(PortCandidate.SOURCE_PC_LIST_DPKEY, sourceCandidateSets);
    graph.addDataProvider(PortCandidate.TARGET_PC_LIST_DPKEY, targetCandidateSets);
    // disable port constraints
    if(sourcePortConstraints != null) {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    }
    if(targetPortConstraints != null) {
      graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    }
  }

  private void restoreCandidateProviders() {
    if (sourceCandidatesProvider != null) {
      graph.addDataProvider(PortCandidate.SOURCE_PC_LIST_DPKEY, sourceCandidatesProvider);
    } else {
      graph.removeDataProvider(PortCandidate.SOURCE_PC_LIST_DPKEY);
    }
    graph.disposeEdgeMap(sourceCandidateSets);
    if (targetCandidatesProvider != null) {
      graph.addDataProvider(PortCandidate.TARGET_PC_LIST_DPKEY, targetCandidatesProvider);
    } else {
      graph.removeDataProvider(PortCandidate.TARGET_PC_LIST_DPKEY);
    }
    graph.disposeEdgeMap(targetCandidateSets);
    // restore port constraints
    if(sourcePortConstraints != null) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraints);
    }
    if(targetPortConstraints != null) {
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetPortConstraints);
    }
    // dispose temporary structures
    graph.disposeEdgeMap(sourceCandidateLists);
    graph.disposeEdgeMap(targetCandidateLists);
  }

  /*
   * Performs the layout of the given graph.
   */
  public void doLayout(final LayoutGraph graph) {
    this.graph = graph;
    if (GraphGrouping.isGrouped(graph)) {
      groupNodeLayouters = graph.getDataProvider(GROUP_NODE_LAYOUTER_DPKEY);
      if (groupNodeLayouters != null) {
        // The provider is removed so that nested layouters do not see it, and it is re-added after
        // the recursion finishes.
        graph.removeDataProvider(GROUP_NODE_LAYOUTER_DPKEY);
      }
      // generate side information for the ports
      sidePointsByNode = graph.createNodeMap();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        sidePointsByNode.set(node, new SidePortPoints());
      }
      // sort the graph into a tree structure..
      final GraphGrouping grouping = new GraphGrouping(graph);
      // cache the user providers
      initRecursiveState();
      // storage for internal layout results
      nodeOffsets = graph.createNodeMap();
      // maps each node to the nearest enclosing group with its own layouter, used to find inter-group edges
      final INodeMap markerMap = graph.createNodeMap();
      Object marker = new Object();
      markGroupMembers(grouping.getRoot(), marker, markerMap, grouping);
      final GroupVisibilityScope hider = new GroupVisibilityScope(this, graph, grouping);
      // storage for the sketch
      nodeCenters = graph.createNodeMap();
      if (sketchConsiderationEnabled) {
        storeCenters();
      }
      // The original grouping providers are removed so that each level's layouter sees only the
      // grouping that addGroupDataProviders exposes for that level.
      detachGroupProviders();
      // This has to run before prepareEdgeCandidates, which removes the port constraint providers
      // that this call reads.
      storePortConstraintPoints();
      prepareEdgeCandidates();
      // allocate edge port data structures
      degrees = graph.createNodeMap();
      nodePortCandidates = graph.createNodeMap();
      nodeCandidateSets = graph.createNodeMap();
      INodeCursor nodeCursor = graph.getNodeCursor();
      for (; nodeCursor.ok(); nodeCursor.next()) {
        Node node = nodeCursor.node();
        degrees.setInt(node, node.degree());
        nodePortCandidates.set(node, new NodePortCandidates());
      }
      // use an existing candidate set provider, otherwise add our own
      final IDataProvider providedCandidateSet = graph.getDataProvider(PortCandidateSet.NODE_DPKEY);
      // A user-supplied candidate set provider is kept as is; only when there is none is the
      // generated nodeCandidateSets registered, and it is removed again at the end.
      if (providedCandidateSet == null) {
        graph.addDataProvider(PortCandidateSet.NODE_DPKEY, nodeCandidateSets);
      }

      visitedEdges = graph.createEdgeMap();
      // do the recursive layout bottom-up
      Node group;
      // Walks the descendants from the last cell backwards so that nested groups are laid out
      // before their enclosing groups; an enclosing level needs the final size of every inner
      // group before it can arrange it as a single node.
      ListCell groups = grouping.getDescendants(grouping.getRoot()).lastCell();
      while (groups != null) {
        group = (Node) groups.getInfo();
        if (isConsideredGroup(group, grouping) && hasGroupLayouter(group)) {
          final ILayouter layouter = getLayouterFor(group);
          // show group contents
          hider.revealScope(group);
          // layout the group
          if (layouter != null) {
            assignPortCandidates(grouping);
            if (sketchConsiderationEnabled) {
              restoreCenters(group, grouping);
            }
            addGroupDataProviders(grouping);
            layouter.doLayout(graph);
            removeGroupDataProviders();
          }
          // calculate group bounds
          if (groupBoundsCalculator != null) {
            Rectangle2D bounds = groupBoundsCalculator.calculateBounds(graph, group, grouping.getChildren(group));
            // The group is unhidden so that its new bounds take effect now, since the enclosing
            // level lays it out as a single node.
            graph.unhide(group); // need to apply the bounds immediately
            graph.setSize(group, bounds.getWidth(), bounds.getHeight());
            graph.setLocation(group, bounds.getX(), bounds.getY());
          } else {
            graph.unhide(group);
          }
          // store the location of the group node, used to move its contents later
          if (layouter != null) {
            // The position is recorded after the bounds are applied, because moveGroupContents
            // later moves the children by how far the group shifts from this position.
            INodeLayout nl = graph.getNodeLayout(group);
            nodeOffsets.set(group, new Point2D.Double(nl.getX(), nl.getY()));
            // reconnect temporarily redirected edges
            restoreEdgeEnds(grouping);
          }
        }
        groups = groups.pred();
      }

      final ILayouter rootLayouter = getLayouterFor(null);
      // prepare the root group
      hider.revealScope(grouping.getRoot());
      if (rootLayouter != null) {
        assignPortCandidates(grouping);
        if (sketchConsiderationEnabled) {
          restoreCenters(grouping.getRoot(), grouping);
        }
        addGroupDataProviders(grouping);
        // do the final root-level layout
        rootLayouter.doLayout(graph);
        removeGroupDataProviders();
        // reconnect temporarily redirected edges
        restoreEdgeEnds(grouping);
      }
      // reveal all graph elements
      hider.restoreAll();
      // now that we know the final layout for each sub-group, move their contents
      if (rootLayouter != null) {
        moveGroupContents(grouping, grouping.getRoot(), 0.0, 0.0);
      }
      graph.disposeEdgeMap(visitedEdges);
      visitedEdges = null;
      // The restore order mirrors the setup in reverse: candidate providers and constraints first,
      // then strong port positions, then grouping.
      restoreCandidateProviders();
      restorePortConstraintPoints();
      restoreGroupProviders();
      // rearrange the inter-group edges now that all group contents have been arranged
      final EdgeList interGroupEdges = collectInterGroupEdges(markerMap);
      routeInterEdges(graph, interGroupEdges);
      if (providedCandidateSet == null) {
        graph.removeDataProvider(PortCandidateSet.NODE_DPKEY);
      }
      // restore old object
      if (groupNodeLayouters != null) {
        graph.addDataProvider(GROUP_NODE_LAYOUTER_DPKEY, groupNodeLayouters);
      }
      // release storage of intermediate layout results
      graph.disposeNodeMap(nodeCenters);
      graph.disposeNodeMap(degrees);
      graph.disposeNodeMap(nodePortCandidates);
      graph.disposeNodeMap(nodeCandidateSets);
      graph.disposeNodeMap(markerMap);
      graph.disposeNodeMap(sidePointsByNode);
      graph.disposeNodeMap(nodeOffsets);
      nodeOffsets = null;
      // cleanup
      grouping.dispose();
    } else {
      final ILayouter layouter = getCoreLayouter();
      if (layouter != null) {
        layouter.doLayout(graph);
      }
    }
  }

  private EdgeList collectInterGroupEdges(final IDataProvider markerDp) {
    final EdgeList interGroupEdges = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      // Ends that map to different marker objects belong to different separately laid-out scopes.
      // The root scope uses the shared marker object passed in from doLayout.
      if (markerDp.get(e.source()) != markerDp.get(e.target())) {
        interGroupEdges.add(e);
      }
    }
    return interGroupEdges;
  }

  // Resets the paths of inter-group edges whose end points lie outside of their end nodes.
  protected void routeInterEdges(final LayoutGraph graph, final EdgeList interGroupEdges) {
    IEdgeCursor ec = interGroupEdges.edges();
    while (ec.ok()) {
      final Edge e = ec.edge();
      final INodeLayout sourceLayout = graph.getNodeLayout(e.source());
      final INodeLayout targetLayout = graph.getNodeLayout(e.target());
      // A path is reset only when one of its end points no longer lies within its node after the
      // groups were moved.
      if (!isWithinLayout(sourceLayout, graph.getSourcePointAbs(e)) || !isWithinLayout(targetLayout, graph.getTargetPointAbs(e))) {
        LayoutTool.resetPath(graph, e);
      }
      ec.next();
    }
  }

  private static final boolean isWithinLayout(INodeLayout layout, YPoint port) {
    // The bounds are widened by BOUNDARY_TOLERANCE on every side, so a port lying exactly on the
    // border, for example x = 100 on a node spanning 0 to 100, still counts as inside.
    return (layout.getX() - BOUNDARY_TOLERANCE < port.x && layout.getX() + layout.getWidth() + BOUNDARY_TOLERANCE > port.x &&
            layout.getY() - BOUNDARY_TOLERANCE < port.y && layout.getY() + layout.getHeight() + BOUNDARY_TOLERANCE > port.y);
  }

  // moves the contents of a group node _together_ with eventual edge layouts
  private void moveGroupContents(final GraphGrouping grouping, final Node group, final double dx, final double dy) {
    for (ListCell lc = grouping.getChildren(group).firstCell(); lc != null; lc = lc.succ()) {
      final Node node = (Node) lc.getInfo();
      final INodeLayout nl = graph.getNodeLayout(node);
      nl.setLocation(nl.getX() + dx, nl.getY() + dy);
      // now move the last layouted edges..
      for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        // visitedEdges ensures each edge's bends are shifted only once, even though an edge is
        // reached from both of its end nodes and from enclosing groups.
        if (!visitedEdges.getBool(e)) {
          // move edges that connect to a sibling node or one of its ancestors
          Node opposite = e.opposite(node);
          // Only edges whose other end is a sibling, or lies inside a sibling, were routed in the
          // same layout run as this node, so only those move together with it.
          if (grouping.getParent(opposite) == group || grouping.getRepresentative(opposite, grouping.getParent(node)) != null) {
            moveEdgeBends(e, dx, dy);
            visitedEdges.setBool(e, true);
          }
        }
      }
      if (isConsideredGroup(node, grouping)) {
        // ingoing edges of this group ..
        for (IEdgeCursor ec = grouping.getEdgesGoingIn(node).edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (visitedEdges.getBool(e)) {
            continue;
          }
          Node f_source = e.source();
          Node f_target = e.target();
          // .. whose ends are not represented in each other's parent
          if (grouping.getRepresentative(f_source, grouping.getParent(f_target)) == null &&
              grouping.getRepresentative(f_target, grouping.getParent(f_source)) == null) {
            moveEdgeBends(e, dx, dy);
            visitedEdges.setBool(e, true);
          }
        }
        // same for outgoing edges
        for (IEdgeCursor ec = grouping.getEdgesGoingOut(node).edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (visitedEdges.getBool(e)) {
            continue;
          }
          final Node f_source = e.source();
          final Node f_target = e.target();
          if (grouping.getRepresentative(f_source, grouping.getParent(f_target)) == null &&
              grouping.getRepresentative(f_target, grouping.getParent(f_source)) == null) {
            moveEdgeBends(e, dx, dy);
            visitedEdges.setBool(e, true);
          }
        }
        // A group whose own layout stored no position keeps the parent's offset. Otherwise its
        // contents move by how far the group itself was moved after its contents were arranged.
        // For example, stored (10,10) and now at (40,25) shifts the children by (30,15).
        final Point2D.Double oldPos = (Point2D.Double) nodeOffsets.get(node);
        if (oldPos == null) {
          moveGroupContents(grouping, node, dx, dy);
        } else {
          moveGroupContents(grouping, node, nl.getX() - oldPos.x, nl.getY() - oldPos.y);
        }
        // the offset has been applied
        nodeOffsets.set(node, null);
      }
    }
  }

  // Moves the bends of an edge
  private void moveEdgeBends(final Edge e, final double dx, final double dy) {
    final IEdgeLayout el = graph.getEdgeLayout(e);
    for (int i = 0; i < el.pointCount(); ++i) {
      final YPoint p = el.getPoint(i);
      el.setPoint(i, p.x + dx, p.y + dy);
    }
  }

  /**
   * Return the group node bounds calculator instance this instance uses for setting group node bounds.
   * @return the group node bounds calculator
   * @see #setGroupBoundsCalculator(IGroupBoundsCalculator)
   */
  public IGroupBoundsCalculator getGroupBoundsCalculator() {
    return groupBoundsCalculator;
  }

  /**
   * Specifies the strategy for retrieving group node bounds.
   * <p>
   * If not NULL, the bounds provided by the given <code>IGroupBoundsCalculator</code> will be used
   * as group node bounds after arranging the contents of the corresponding group node.
   * </p>
   * @param groupBoundsCalculator an instance of an <code>IGroupBoundsCalculator</code>.
   *   Setting <code>null</code> will cause the
   *   resulting bounds of the handling layout algorithm will be preserved.
   * @see #getGroupBoundsCalculator()
   */
  public void setGroupBoundsCalculator(IGroupBoundsCalculator groupBoundsCalculator) {
    this.groupBoundsCalculator = groupBoundsCalculator;
  }

  // buffers the center coordinates of all nodes
  private void storeCenters() {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      nodeCenters.set(node, graph.getCenter(node));
    }
  }

  // caches and removes the original grouping data providers
  private void detachGroupProviders() {
    // buffer the group registry, will be restored later
    groupIds = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    nodeIds = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    parentNodeIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
    graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
    graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
  }

  // removes previously added data providers for group information
  private void removeGroupDataProviders() {
    if (graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null) {
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    }
  }

  // registers data providers for the groups that are arranged together with the current level
  private void addGroupDataProviders(final GraphGrouping grouping) {
    boolean hasGroups = false;
    INodeMap groupDp = Maps.createHashedNodeMap();
    INodeMap parentNodeDp = Maps.createHashedNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node group = nc.node();
      if (isConsideredGroup(group, grouping) && !hasGroupLayouter(group) ) {
        hasGroups = true;
        groupDp.setBool(group, true);
        // the parent node id must be the id of group itself, so we need to map the group children accordingly
        for (INodeCursor child = grouping.getChildren(group).nodes(); child.ok(); child.next()) {
          // Children of a group that is laid out together with its level point to that group's id,
          // taken from the original node id provider.
          parentNodeDp.set(child.node(), nodeIds.get(group));
        }
      }
    }
    // if any substructures have been detected, add the data providers
    if (hasGroups) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupDp);
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeDp);
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new NodeIdProvider(this));
    }
  }

  private static final class NodeIdProvider extends DataProviderAdapter {
    private final RecursiveGroupLayouter owner;

    public NodeIdProvider(RecursiveGroupLayouter owner) {
      this.owner = owner;
    }

    @Override
    public Object get(final Object node) {
      // Delegates to the cached original node id provider; this relies on detachGroupProviders
      // having run first.
      return this.owner.nodeIds.get(node);
    }
  }

  // re-registers the original grouping data providers
  private void restoreGroupProviders() {
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupIds);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIds);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIds);
  }

  /**
   * Saves the relative port positions of all edge ends with strong port constraints.
   */
  private void storePortConstraintPoints() {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if (sourcePortConstraints != null && isStrongConstraint(e, sourcePortConstraints)) {
        sourcePointRelatives.put(e, graph.getSourcePointRel(e));
      }
      if (targetPortConstraints != null && isStrongConstraint(e, targetPortConstraints)) {
        targetPointRelatives.put(e, graph.getTargetPointRel(e));
      }
    }
  }

  /*
   * Restores the relative port positions that have been stored
   * in storePortConstraintPoints.
   */
  private void restorePortConstraintPoints() {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final YPoint sourceRel = (YPoint) sourcePointRelatives.get(e);
      // The relative point is written back only when it differs, which preserves the strong port
      // constraint positions that the nested layouts may have changed.
      if (sourceRel != null && graph.getSourcePointRel(e).compareTo(sourceRel) != 0) {
        graph.setSourcePointRel(e, sourceRel);
      }
      final YPoint targetRel = (YPoint) targetPointRelatives.get(e);
      if (targetRel != null && graph.getTargetPointRel(e).compareTo(targetRel) != 0) {
        graph.setTargetPointRel(e, targetRel);
      }
    }
  }

  // Initialize caching of user input and helper data structures
  private void initRecursiveState() {
    sourceNodeRepresentatives = new HashMap();
    targetNodeRepresentatives = new HashMap();
    sourcePointRelatives = new HashMap();
    targetPointRelatives = new HashMap();
    sourcePortConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    targetPortConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    sourceCandidatesProvider = graph.getDataProvider(PortCandidate.SOURCE_PC_LIST_DPKEY);
    targetCandidatesProvider = graph.getDataProvider(PortCandidate.TARGET_PC_LIST_DPKEY);
  }

  /**
   * Replaces the candidate by <code>PortCandidate</code> instances on each side that it allows,
   * using the specified candidate's cost information. A fixed candidate is only moved by the anchor.
   */
  private YList candidatesForEdgeEnd(final PortCandidate candidate, YPoint anchor, Edge relatedEdge, boolean isSourceEnd) {
    YList nodeSpacicousCandidates = new YList();
    if (candidate.isFixed()) {
      // then we return this fixed candidate and nothing else
      nodeSpacicousCandidates.add(PortCandidate.createCandidate(candidate.getXOffset() + anchor.x, candidate.getYOffset() + anchor.y, candidate.getDirection(), candidate.getCost()));
      return nodeSpacicousCandidates;
    }
    // which node corresponds to the end of the edge to which this candidate belongs?
    Node relatedNode = isSourceEnd ? relatedEdge.source() : relatedEdge.target();
    // candidates close to existing edge ends of the related node get higher costs
    SidePortPoints sidePorts = (SidePortPoints) sidePointsByNode.get(relatedNode);
    if (candidate.isInDirection(PortDirection.NORTH)) {
      nodeSpacicousCandidates.addAll(createNorthCandidates(relatedEdge, isSourceEnd, anchor, candidate.getCost(), sidePorts.north));
    }
    if (candidate.isInDirection(PortDirection.SOUTH)) {
      nodeSpacicousCandidates.addAll(createSouthCandidates(relatedEdge, isSourceEnd, anchor, candidate.getCost(), sidePorts.south));
    }
    if (candidate.isInDirection(PortDirection.WEST)) {
      nodeSpacicousCandidates.addAll(createWestCandidates(relatedEdge, isSourceEnd, anchor, candidate.getCost(), sidePorts.west));
    }
    if (candidate.isInDirection(PortDirection.EAST)) {
      nodeSpacicousCandidates.addAll(createEastCandidates(relatedEdge, isSourceEnd, anchor, candidate.getCost(), sidePorts.east));
    }
    return nodeSpacicousCandidates;
  }

  /**
   * Returns the port candidates for the specified edge at the given end node, moved by
   * <code>anchor</code>. The returned list may be <code>null</code>, which means that no port
   * candidates are assigned to the specified edge end.
   * <p>
   * If the edge end has no candidates and automatic assignment is enabled, candidates on all sides
   * are generated.
   * </p>
   * @return a list of port candidates to which the specified edge end might connect.
   * @see #isPortCandidatesAutoAssignmentEnabled()
   */
  private YList getPortCandidatesAt(final Node group, final Edge e, final YPoint anchor) {
    if (e.target() == group) {
      YList targetCandidates = (YList) targetCandidateLists.get(e);
      if (targetCandidates != null && !targetCandidates.isEmpty()) {
        YList allowedNodeCandidates = new YList();
        ICursor candidateIter = targetCandidates.cursor();
        for(; candidateIter.ok(); candidateIter.next()) {
          allowedNodeCandidates.splice(candidatesForEdgeEnd((PortCandidate) candidateIter.current(), anchor, e, false));
        }
        return allowedNodeCandidates;
      }
      // Returns null when auto assignment is off and the end has no candidates; the caller then
      // counts the end toward the evenly spaced ports.
      return portCandidatesAutoAssignmentEnabled ? createAllCandidates(e, false, anchor, OFF_CENTER_COST) : null;
    } else if (e.source() == group) {
      YList sourceCandidates = (YList) sourceCandidateLists.get(e);
      if (sourceCandidates != null && !sourceCandidates.isEmpty()) {
        YList allowedNodeCandidates = new YList();
        ICursor candidateIter = sourceCandidates.cursor();
        for(; candidateIter.ok(); candidateIter.next()) {
          allowedNodeCandidates.splice(candidatesForEdgeEnd((PortCandidate) candidateIter.current(), anchor, e, true));
        }
        return allowedNodeCandidates;
      }
      return portCandidatesAutoAssignmentEnabled ? createAllCandidates(e, true, anchor, OFF_CENTER_COST) : null;
    } else {
      return null;
    }
  }

  private static final YPoint subtractPoints(final YPoint a, final YPoint b) {
    return new YPoint(a.getX() - b.getX(), a.getY() - b.getY());
  }

  // records on which side of the node the path leaves it, relative to the node center
  private void classifyPathSides(final YRectangle nodeBounds, YPointPath path, final SidePortPoints sidePorts) {
    int index = 0;
    LineSegment segment = path.getLineSegment(index);
    // Skips leading segments that lie completely inside the node, so that classification starts at
    // the segment where the path leaves the node.
    while (index < path.length() - 1 && nodeBounds.contains(segment.getFirstEndPoint()) && nodeBounds.contains(segment.getSecondEndPoint())) {
      ++index;
      segment = path.getLineSegment(index);
    }
    // Guards the case where the path yields no segment, for example a path with no usable segment,
    // in which case nothing is recorded.
    if (segment == null) {
      return;
    }

    YPoint firstPoint = segment.getFirstEndPoint();
    YPoint location = nodeBounds.getLocation();
    YPoint center = new YPoint(location.getX() + nodeBounds.getWidth() * 0.5, location.getY() + nodeBounds.getHeight() * 0.5);

    // A segment that starts inside the node must cross one of its borders. The sides are tested in
    // the order north, south, west, east, so a crossing exactly at a corner is counted for the
    // first side that matches.
    if (nodeBounds.contains(firstPoint)) {
      // find the side that the segment crosses
      YPoint northIntersection = LineSegment.getIntersection(segment,
        new LineSegment(location, new YPoint(location.x + nodeBounds.getWidth(), location.y)));
      if (northIntersection != null) {
        sidePorts.north.add(subtractPoints(northIntersection, center));
        return;
      }
      YPoint southIntersection = LineSegment.getIntersection(segment,
        new LineSegment(new YPoint(location.x, location.y + nodeBounds.getHeight()), new YPoint(location.x + nodeBounds.getWidth(), location.y + nodeBounds.getHeight())));
      if (southIntersection != null) {
        sidePorts.south.add(subtractPoints(southIntersection, center));
        return;
      }
      YPoint westIntersection = LineSegment.getIntersection(segment,
        new LineSegment(new YPoint(location.x, location.y), new YPoint(location.x, location.y + nodeBounds.getHeight())));
      if (westIntersection != null) {
        sidePorts.west.add(subtractPoints(westIntersection, center));
        return;
      }
      YPoint eastIntersection = LineSegment.getIntersection(segment,
        new LineSegment(new YPoint(location.x + nodeBounds.getWidth(), location.y), new YPoint(location.x + nodeBounds.getWidth(), location.y + nodeBounds.getHeight())));
      if (eastIntersection != null) {
        sidePorts.east.add(subtractPoints(eastIntersection, center));
        return;
      }
    }
    // otherwise classify the first point by its position relative to the node bounds
    if (firstPoint.getY() <= location.getY()) {
      sidePorts.north.add(subtractPoints(firstPoint, center));
      return;
    }
    if (firstPoint.getY() >= location.getY() + nodeBounds.getHeight()) {
      sidePorts.south.add(subtractPoints(firstPoint, center));
      return;
    }
    if (firstPoint.getX() <= location.getX()) {
      sidePorts.west.add(subtractPoints(firstPoint, center));
      return;
    }
    if (firstPoint.getX() >= location.getX() + nodeBounds.getWidth()) {
      sidePorts.east.add(subtractPoints(firstPoint, center));
    }
  }

  private void addPathToSide(final Edge e, final boolean isSourceEnd, final YPointPath path) {
    Node node = isSourceEnd ? e.source() : e.target();
    final SidePortPoints ports = (SidePortPoints) sidePointsByNode.get(node);
    final YRectangle nodeBounds = graph.getRectangle(node);
    // target ends are classified along the reversed path
    classifyPathSides(nodeBounds, isSourceEnd ? path : path.createReverse(), ports);
  }

  /**
   * Returns <code>true</code> if a is very similar to b.
   */
  private boolean isNear(final double a, final double b) {
    return a + NEAR_DISTANCE > b && a - NEAR_DISTANCE < b;
  }

  private static final double NEAR_DISTANCE = 2.0;

  // whether any of the recorded edge ends lies near the given coordinate, in any order
  private boolean isNearAny(final YList linePositions, final double c, final boolean alongX) {
    for (ICursor it = linePositions.cursor(); it.ok(); it.next()) {
      final YPoint p = (YPoint) it.current();
      if (isNear(c, alongX ? p.getX() : p.getY())) {
        return true;
      }
    }
    return false;
  }

  private YList createNorthCandidates(Edge e, boolean isSourceEnd, YPoint anchor, double cost, YList linePositions) {
    NodePortCandidates ports= (NodePortCandidates) (isSourceEnd ? nodePortCandidates.get(e.source()) : nodePortCandidates.get(e.target()));
    YList nc = new YList();
    int ncount = isSourceEnd ? degrees.getInt(e.source()) : degrees.getInt(e.target());
    // An even degree becomes odd so that the candidate at index cdim sits exactly in the middle of
    // the side. For example, degree 2 gives 3 candidates on a node 60 wide at x = -15, 0 and 15
    // relative to the center, and only the one at 0 avoids OFF_CENTER_COST.
    ncount = ncount % 2 == 0 ? ncount + 1 : ncount;
    YDimension ndim = isSourceEnd ? graph.getSize(e.source()) : graph.getSize(e.target());
    ICursor lpIter = linePositions.cursor();
    double x = lpIter.ok() ? ((YPoint) lpIter.current()).getX() : Double.MAX_VALUE;
    double half = (ndim.getHeight() / 2.0);
    double hhalf = (ndim.getWidth() / 2.0);
    double xt = ndim.getWidth() / (ncount + 1);
    int cdim = (ncount - 1) / 2;
    for (int i = 0; i < ncount; ++i) {
      // first search the next existing edge end for the candidate x
      double xc = -hhalf + xt * (i + 1);
      // The cursor only ever advances. Once the list is exhausted, x becomes Double.MAX_VALUE so
      // the loop stops.
      while (xc > x + NEAR_DISTANCE) {
        lpIter.next();
        x = lpIter.ok() ? ((YPoint) lpIter.current()).getX() : Double.MAX_VALUE;
      }
      // the middle candidate is cheaper than the others
      double candidateCost = cost;
      if (i != cdim) {
        candidateCost += OFF_CENTER_COST;
      }
      // candidates close to an existing edge end get a higher cost
      if (isNearAny(linePositions, xc, true)) {
        candidateCost += NEAR_SIDE_COST;
      }
      nc.add(PortCandidate.createCandidate(xc + anchor.x, -half + anchor.y, PortDirection.NORTH, candidateCost));
    }
    if(ports != null) {
      ports.northCandidates = nc;
    }
    return nc;
  }

  private YList createSouthCandidates(Edge e, boolean isSourceEnd, YPoint anchor, double cost, YList linePositions) {
    NodePortCandidates ports= (NodePortCandidates) (isSourceEnd ? nodePortCandidates.get(e.source()) : nodePortCandidates.get(e.target()));
    YList sc = new YList();
    int ncount = isSourceEnd ? degrees.getInt(e.source()) : degrees.getInt(e.target());
    ncount = ncount % 2 == 0 ? ncount + 1 : ncount;
    YDimension ndim = isSourceEnd ? graph.getSize(e.source()) : graph.getSize(e.target());
    ICursor lpIter = linePositions.cursor();
    double x = lpIter.ok() ? ((YPoint) lpIter.current()).getX() : Double.MAX_VALUE;
    double half = (ndim.getHeight() / 2.0);
    double hhalf = (ndim.getWidth() / 2.0);
    double xt = ndim.getWidth() / (ncount + 1);
    int cdim = (ncount - 1) / 2;
    for (int i = 0; i < ncount; ++i) {
      // first search the next existing edge end for the candidate x
      double xc = -hhalf + xt * (i + 1);
      while (xc > x + NEAR_DISTANCE) {
        lpIter.next();
        x = lpIter.ok() ? ((YPoint) lpIter.current()).getX() : Double.MAX_VALUE;
      }
      // the middle candidate is cheaper than the others
      double candidateCost = cost;
      if (i != cdim) {
        candidateCost += OFF_CENTER_COST;
      }
      // candidates close to an existing edge end get a higher cost
      if (isNearAny(linePositions, xc, true)) {
        candidateCost += NEAR_SIDE_COST;
      }
      sc.add(PortCandidate.createCandidate(xc + anchor.x, half + anchor.y, PortDirection.SOUTH, candidateCost));
    }
    if(ports != null) {
      ports.southCandidates = sc;
    }
    return sc;
  }

  private YList createWestCandidates(Edge e, boolean isSourceEnd, YPoint anchor, double cost, YList linePositions) {
    NodePortCandidates ports= (NodePortCandidates) (isSourceEnd ? nodePortCandidates.get(e.source()) : nodePortCandidates.get(e.target()));
    YList wc = new YList();
    int ncount = isSourceEnd ? degrees.getInt(e.source()) : degrees.getInt(e.target());
    ncount = ncount % 2 == 0 ? ncount + 1 : ncount;
    YDimension ndim = isSourceEnd ? graph.getSize(e.source()) : graph.getSize(e.target());
    ICursor lpIter = linePositions.cursor();
    double y = lpIter.ok() ? ((YPoint) lpIter.current()).getY() : Double.MAX_VALUE;
    double half = (ndim.getHeight() / 2.0);
    double hhalf = (ndim.getWidth() / 2.0);
    // Spacing along the vertical side uses the node height, even though the variable name matches
    // the horizontal version.
    double xt = ndim.getHeight() / (ncount + 1);
    int cdim = (ncount - 1) / 2;
    for (int i = 0; i < ncount; ++i) {
      // first search the next existing edge end for the candidate y
      double yc = -half + xt * (i + 1);
      // Same forward-only scan as the north side, but along y.
      while (yc > y + NEAR_DISTANCE) {
        lpIter.next();
        y = lpIter.ok() ? ((YPoint) lpIter.current()).getY() : Double.MAX_VALUE;
      }
      // the middle candidate is cheaper than the others
      double candidateCost = cost;
      if (i != cdim) {
        candidateCost += OFF_CENTER_COST;
      }
      // candidates close to an existing edge end get a higher cost
      if (isNearAny(linePositions, yc, false)) {
        candidateCost += NEAR_SIDE_COST;
      }
      wc.add(PortCandidate.createCandidate(-hhalf + anchor.x, yc + anchor.y, PortDirection.WEST, candidateCost));
    }
    if(ports != null) {
      ports.westCandidates = wc;
    }
    return wc;
  }

  private YList createEastCandidates(Edge e, boolean isSourceEnd, YPoint anchor, double cost, YList linePositions) {
    NodePortCandidates ports = (NodePortCandidates) (isSourceEnd ? nodePortCandidates.get(e.source()) : nodePortCandidates.get(e.target()));
    YList ec = new YList();
    int ncount = isSourceEnd ? degrees.getInt(e.source()) : degrees.getInt(e.target());
    ncount = ncount % 2 == 0 ? ncount + 1 : ncount;
    YDimension ndim = isSourceEnd ? graph.getSize(e.source()) : graph.getSize(e.target());
    ICursor lpIter = linePositions.cursor();
    double y = lpIter.ok() ? ((YPoint) lpIter.current()).getY() : Double.MAX_VALUE;
    double half = (ndim.getHeight() / 2.0);
    double hhalf = (ndim.getWidth() / 2.0);
    double xt = ndim.getHeight() / (ncount + 1);
    int cdim = (ncount - 1) / 2;
    for (int i = 0; i < ncount; ++i) {
      // first search the next existing edge end for the candidate y
      double yc = -half + xt * (i + 1);
      while (yc > y + NEAR_DISTANCE) {
        lpIter.next();
        y = lpIter.ok() ? ((YPoint) lpIter.current()).getY() : Double.MAX_VALUE;
      }
      // the middle candidate is cheaper than the others
      double candidateCost = cost;
      if (i != cdim) {
        candidateCost += OFF_CENTER_COST;
      }
      // candidates close to an existing edge end get a higher cost
      if (isNearAny(linePositions, yc, false)) {
        candidateCost += NEAR_SIDE_COST;
      }
      ec.add(PortCandidate.createCandidate(hhalf + anchor.x, yc + anchor.y, PortDirection.EAST, candidateCost));
    }
    if(ports != null) {
      ports.eastCandidates = ec;
    }
    return ec;
  }

  private YList createAllCandidates(Edge e, boolean isSourceEnd, YPoint anchor, double cost) {
    Node relatedNode = isSourceEnd ? e.source() : e.target();
    final SidePortPoints sidePorts = (SidePortPoints) sidePointsByNode.get(relatedNode);
    createNorthCandidates(e, isSourceEnd, anchor, cost, sidePorts.north);
    createSouthCandidates(e, isSourceEnd, anchor, cost, sidePorts.south);
    createWestCandidates(e, isSourceEnd, anchor, cost, sidePorts.west);
    createEastCandidates(e, isSourceEnd, anchor, cost, sidePorts.east);
    NodePortCandidates nodePorts = (NodePortCandidates) (isSourceEnd ? nodePortCandidates.get(e.source()) : nodePortCandidates.get(e.target()));
    // Returns all four sides together. An end at a node without NodePortCandidates yields null.
    return nodePorts != null ? nodePorts.combinedCandidates() : null;
  }

  private PortCandidateSet createPortCandidateSet(Node node, int portCount) {
    PortCandidateSet candidateSet = new PortCandidateSet();
    // A node with no ports gets an empty set rather than a set with one middle candidate per side.
    if(portCount == 0) {
      return candidateSet;
    }
    YDimension size = graph.getSize(node);
    // An even port count is raised to the next odd number so that there is always one middle
    // candidate. For example, 4 edges give 5 candidates per side, placed at width / 6 steps from
    // the left edge.
    int degree = portCount % 2 == 0 ? portCount + 1 : portCount;
    double half = (size.getHeight() / 2.0);
    double hhalf = (size.getWidth() / 2.0);
    double xt = size.getWidth() / (degree + 1);
    for(int i = 0; i < degree; ++i) {
      // evenly distributed candidates on the top and bottom side
      double x = -hhalf + xt * (i + 1);
      candidateSet.add(PortCandidate.createCandidate(x, -half, PortDirection.NORTH));
      candidateSet.add(PortCandidate.createCandidate(x, half, PortDirection.SOUTH));
    }
    xt = size.getHeight() / (degree + 1);
    for(int i = 0; i < degree; ++i) {
      // evenly distributed candidates on the left and right side
      double y = -half + xt * (i + 1);
      candidateSet.add(PortCandidate.createCandidate(-hhalf, y, PortDirection.WEST));
      candidateSet.add(PortCandidate.createCandidate(hhalf, y, PortDirection.EAST));
    }
    return candidateSet;
  }

  // temporarily connects edges that lead into handled groups to the group nodes and assigns port candidates
  private void assignPortCandidates(final GraphGrouping grouping) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final YList nodePortLine = new YList();
      if (isConsideredGroup(node, grouping) && hasGroupLayouter(node)) {
        final YPoint center = graph.getCenter(node);
        int portCount = node.degree();
        for (IEdgeCursor ec = grouping.getEdgesGoingIn(node).edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (e.target() != node) {
            YPoint rel = graph.getCenter(e.target());
            rel = new YPoint(rel.x - center.x, rel.y - center.y);
            // A visible source means the edge can simply be redirected to the group. A hidden
            // source is redirected only if its representative at this level is visible, so that
            // the edge takes part in this level's layout.
            if (e.source().getGraph() != null) {
              targetNodeRepresentatives.put(e, e.target());
              YPoint port = graph.getTargetPointAbs(e);
              // The child's position is still relative to the group's layout from before this
              // group was moved, so the accumulated offsets of the groups in between translate the
              // port into current coordinates.
              YPoint adjustments = accumulateOffset(grouping, e.target(), node);
              YList candidates = getPortCandidatesAt(e.target(), e, YPoint.add(adjustments, rel));
              if (candidates != null) {
                targetCandidateSets.set(e, candidates);
                nodePortLine.addAll(candidates);
              } else {
                // An end without generated candidates still counts toward the number of evenly
                // spaced candidates in the node's set.
                ++portCount;
              }
              // The original target was stored in targetNodeRepresentatives before this line;
              // restoreEdgeEnds needs that entry to reconnect the edge after the layout.
              reconnectEdge(e, e.source(), node);
              graph.setTargetPointAbs(e, new YPoint(port.x + adjustments.x, port.y + adjustments.y));
              // reconnectEdge hides the edge again if it was hidden, so here it is unhidden
              // explicitly to be seen by the layouter.
              if (e.getGraph() == null) {
                graph.unhide(e);
              }
            } else {
              Node sourceNodeRepresentative = grouping.getRepresentative(e.source(), grouping.getParent(node));
              if (sourceNodeRepresentative != null && sourceNodeRepresentative.getGraph() != null) {
                targetNodeRepresentatives.put(e, e.target());
                // preserve offset by adjusting edge endpoint to absolute coordinates
                YPoint port = graph.getTargetPointAbs(e);
                YPoint adjustments = accumulateOffset(grouping, e.target(), node);
                YList candidates = getPortCandidatesAt(e.target(), e, YPoint.add(adjustments, rel));
                if (candidates != null) {
                  targetCandidateSets.set(e, candidates);
                  nodePortLine.addAll(candidates); 
                } else {
                  ++portCount;
                }
                // represented by dummy, so we have to temporarily reconnect the edge
                reconnectEdge(e, e.source(), node);
                graph.setTargetPointAbs(e, new YPoint(port.x + adjustments.x, port.y + adjustments.y));
              }
            }
          }
        }

        for (IEdgeCursor ec = grouping.getEdgesGoingOut(node).edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (e.source() != node) {
            YPoint rel = graph.getCenter(e.source());
            rel = new YPoint(rel.x - center.x, rel.y - center.y);
            if (e.target().getGraph() != null) {
              sourceNodeRepresentatives.put(e, e.source());
              YPoint port = graph.getSourcePointAbs(e);
              YPoint adjustments = accumulateOffset(grouping, e.source(), node);
              YList candidates = getPortCandidatesAt(e.source(), e, YPoint.add(adjustments, rel));
              if (candidates != null) {
                sourceCandidateSets.set(e, candidates);
                nodePortLine.addAll(candidates);
              } else {
                ++portCount;
              }
              reconnectEdge(e, node, e.target());
              graph.setSourcePointAbs(e, new YPoint(port.x + adjustments.x, port.y + adjustments.y));
              if (e.getGraph() == null) {
                graph.unhide(e);
              }
            } else {
              Node targetNodeRepresentative = grouping.getRepresentative(e.target(), grouping.getParent(node));
              if (targetNodeRepresentative != null && targetNodeRepresentative.getGraph() != null) {
                sourceNodeRepresentatives.put(e, e.source());
                YPoint port = graph.getSourcePointAbs(e);
                YPoint adjustments = accumulateOffset(grouping, e.source(), node);
                YList candidates = getPortCandidatesAt(e.source(), e, YPoint.add(adjustments, rel));
                if (candidates != null) {
                  sourceCandidateSets.set(e, candidates);
                  nodePortLine.addAll(candidates);
                } else {
                  ++portCount;
                }
                reconnectEdge(e, node, e.target());
                graph.setSourcePointAbs(e, new YPoint(port.x + adjustments.x, port.y + adjustments.y));
              }
            }
          }
        }
        // A candidate set is installed only when generated candidates exist. The evenly
        // distributed candidates from createPortCandidateSet are added first and the edge-specific
        // ones are appended after them.
        if (!nodePortLine.isEmpty()) {
          // add the generated candidates to evenly distributed candidates of the group node
          final PortCandidateSet candidateSet = createPortCandidateSet(node, portCount);
          final ICursor candidates = nodePortLine.cursor();
          while(candidates.ok()) {
            candidateSet.add((PortCandidate) candidates.current());
            candidates.next();
          }
          nodeCandidateSets.set(node, candidateSet);
        }
      }
    }
  }

  private void reconnectEdge(final Edge e, Node source, Node target) {
    boolean sourceHidden = false;
    Node sourceNode = e.source();
    // changeEdge requires both end nodes and the edge to be present in the graph, so hidden
    // elements are revealed for the change and hidden again afterwards, which keeps the visibility
    // scope unchanged.
    if (sourceNode.getGraph() == null) {
      // reveal node to enable changing its adjacency, we will hide it again later
      graph.unhide(sourceNode);
      sourceHidden = true;
    }
    boolean targetHidden = false;
    Node targetNode = e.target();
    if (targetNode.getGraph() == null) {
      // reveal node to enable changing its adjacency, we will hide it again later
      graph.unhide(targetNode);
      targetHidden = true;
    }
    boolean edgeHidden = false;
    if (e.getGraph() == null) {
      // ensure that the edge is actualy unhidden
      graph.unhide(e);
      edgeHidden = true;
    }
    graph.changeEdge(e, source, target);

    // still hidden?
    if (edgeHidden) {
      graph.hide(e);
    }
    if (sourceHidden) {
      graph.hide(sourceNode);
    }
    if (targetHidden) {
      graph.hide(targetNode);
    }

  }

  private static final YPointPath translatePath(final YPointPath path, final YPoint disloc) {
    // A null displacement means no translation; the path is still copied.
    YPoint amount = disloc == null ? new YPoint(0, 0) : disloc;
    YPoint[] points = new YPoint[path.length()];
    int i = 0;
    for (IPointCursor pc = path.points(); pc.ok(); pc.next()) {
      final YPoint p = pc.getPoint();
      points[i++] = new YPoint(p.x - amount.x, p.y - amount.y);
    }
    return new YPointPath(points);
  }

  // reconnects temporarily redirected edges to their original end nodes and records the sides at which the edges leave their nodes
  private void restoreEdgeEnds(final GraphGrouping grouping) {
    // The edges are copied into a list first because reconnecting and hiding edges while the
    // graph's own edge cursor is being used would alter what that cursor iterates.
    final EdgeList edges = new EdgeList(graph.getEdgeCursor());
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final Node originalSource = (Node) sourceNodeRepresentatives.get(e);
      if (originalSource != null) {
        final YPoint oldPort = graph.getSourcePointAbs(e);
        // This reverses the adjustment applied in assignPortCandidates, moving the port back into
        // the child's coordinate frame before the group is moved later.
        final YPoint adjustment = accumulateOffset(grouping, originalSource, grouping.getParent(e.source()));
        final YPointPath p = translatePath(graph.getPath(e), adjustment);
        reconnectEdge(e, originalSource, e.target());
        graph.setSourcePointAbs(e, new YPoint(oldPort.x - adjustment.x, oldPort.y - adjustment.y));
        addPathToSide(e, true, p);
        // A reconnected edge now ends at a node inside the group, so it is hidden again to match
        // the current visibility scope.
        if (e.getGraph() != null) {
          graph.hide(e);
        }
      } else {
        addPathToSide(e, true, translatePath(graph.getPath(e), null));
      }
    }
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final Node originalTarget = (Node) targetNodeRepresentatives.get(e);
      if (originalTarget != null) {
        final YPoint oldPort = graph.getTargetPointAbs(e);
        final YPoint adjustment = accumulateOffset(grouping, originalTarget, grouping.getParent(e.target()));
        final YPointPath p = translatePath(graph.getPath(e), adjustment);
        reconnectEdge(e, e.source(), originalTarget);
        graph.setTargetPointAbs(e, new YPoint(oldPort.x - adjustment.x, oldPort.y - adjustment.y));
        addPathToSide(e, false, p);
        if (e.getGraph() != null) {
          graph.hide(e);
        }
      } else {
        addPathToSide(e, false, translatePath(graph.getPath(e), null));
      }
    }
  }

  // whether the provided data provider contains a strong port constraint for the edge
  private boolean isStrongConstraint(final Edge e, final IDataProvider constraintsDataProvider) {
    PortConstraint constraint = (PortConstraint) constraintsDataProvider.get(e);
    return constraint != null ? constraint.isStrong() : false;
  }

  /**
   * Returns the offset to be applied to all children of the specified group node.
   * The offset is the difference between the group node position stored after its contents were
   * arranged and its current position.
   * @param group The specified group node.
   * @return The current offset for the specified group.
   */
  private final YPoint getGroupOffset(final Node group) {
    YPoint result = null;
    INodeLayout layout = graph.getNodeLayout(group);
    if (nodeOffsets != null) {
      Point2D.Double prevPos = (Point2D.Double) nodeOffsets.get(group);
      if (prevPos != null) {
        result = new YPoint(layout.getX() - prevPos.x, layout.getY() - prevPos.y);
      }
    }
    // An unstored or already applied offset counts as zero movement.
    return result != null ? result : new YPoint();
  }

  // Sums up the offsets of all groups between the given member and the given group.
  private YPoint accumulateOffset(final GraphGrouping grouping, final Node member, final Node group) {
    YPoint result = new YPoint();
    if (nodeOffsets != null) {
      Node parent = grouping.getParent(member);
      // The loop stops at group, so that group's own offset is left out. If group is not an
      // ancestor, the loop runs to the root.
      while (parent != null && parent != group) {
        result = YPoint.add(result, getGroupOffset(parent));
        parent = grouping.getParent(parent);
      }
    }
    return result;
  }

  // edge end points of a node relative to its center, per side
  static class SidePortPoints {
    public YList north = new YList();
    public YList south = new YList();
    public YList west = new YList();
    public YList east = new YList();
  }

  static class NodePortCandidates {
    public YList northCandidates = null;
    public YList southCandidates = null;
    public YList westCandidates = null;
    public YList eastCandidates = null;

    public YList combinedCandidates() {
      YList allCandidates = new YList();
      if(northCandidates != null) {
        allCandidates.addAll(northCandidates);
      }
      if(southCandidates != null) {
        allCandidates.addAll(southCandidates);
      }
      if(westCandidates != null) {
        allCandidates.addAll(westCandidates);
      }
      if(eastCandidates != null) {
        allCandidates.addAll(eastCandidates);
      }
      return allCandidates;
    }
  }

  private static class NoOpLayouter implements ILayouter {
    @Override
    public boolean canLayout(LayoutGraph graph) { return true; }
    @Override
    public void doLayout(LayoutGraph graph) {}
  }

  static class GroupVisibilityScope {
    private final RecursiveGroupLayouter owner;
    private GraphGrouping grouping;
    private GraphHider hider;
    public GroupVisibilityScope(RecursiveGroupLayouter layouter, final Graph g, final GraphGrouping grouping) {
      owner = layouter;
      this.grouping = grouping;
      hider = new GraphHider(g);
    }

    public void revealScope(final Node group) {
      // Each scope starts with everything hidden, then shows the direct children of the group
      // together with the contents of nested groups that are not handled separately. A group that
      // is not handled separately itself is shown alone.
      hider.hideAll();
      // A null group stands for the root scope.
      if (group == null || owner.hasGroupLayouter(group)) {
        NodeList visibleScope = new NodeList();
        NodeList containerCandidates = new NodeList(grouping.getChildren(group));
        while (!containerCandidates.isEmpty()) {
          final Node child = containerCandidates.popNode();
          visibleScope.add(child);
          if (owner.isConsideredGroup(child, grouping) && !owner.hasGroupLayouter(child)) {
            containerCandidates.addAll(grouping.getChildren(child));
          }
        }
        // The true argument is passed along with the nodes being revealed; what it does is decided
        // by GraphHider.
        hider.unhideNodes(visibleScope, true);
      } else {
        hider.unhideNode(group, false);
      }
    }

    public void restoreAll() {
      hider.unhideAll();
    }
  }
}
