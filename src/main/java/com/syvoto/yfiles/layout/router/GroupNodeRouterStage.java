/*
 * Routes the edges that touch group nodes. It hides the group nodes for a while and steers an
 * OrthogonalEdgeRouter, found in the chain of core layouters, through a selection data provider
 * that it swaps in. doLayout first routes the ordinary edges while the groups are hidden. It then
 * reveals group-incident edges in batches, lets the core layouter route each batch, and pins the
 * group ends of those edges to small support nodes before hiding the groups again. When no edges
 * remain, it shows the groups, reattaches every edge to its original endpoints with its computed
 * path, and removes all temporary nodes, providers and maps.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GraphGrouping;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;
import java.util.Set;

/**
 * A layout stage that routes the edges incident to group nodes using an
 * {@link OrthogonalEdgeRouter} found in the chain of core layouters.
 * <p>
 * Group nodes are hidden while the edges are routed and are shown again afterwards.
 * </p>
 */
public class GroupNodeRouterStage extends AbstractLayoutStage {

    boolean layoutInProgress = false;

    /**
     * Create a new GroupNodeRouterStage.
     */
    public GroupNodeRouterStage()
    {
    }

    /**
     * Probes whether the core layouter can lay out the given graph.
     *
     * @return true, if there is no core layouter or the probe layout run succeeded; false, if a probe layout run
     *         in the core layout revealed that something cannot be laid out
     * @see com.syvoto.yfiles.layout.ILayoutStage#canLayout(com.syvoto.yfiles.layout.LayoutGraph)
     */
    public boolean canLayout(LayoutGraph graph)
    {
        // Without a core layouter there is nothing to probe, so the graph is reported as
        // acceptable without running anything.
        if (getCoreLayouter() == null)
        {
            return true;
        }


        // Building the probe installs it as this stage's core layouter, so the probe must exist
        // before doLayout runs and must be asked afterwards, which puts the original core layouter
        // back.
        CoreLayouterProbe probeStage = new CoreLayouterProbe(this);
        // Runs this stage's full doLayout; every call it makes to getCoreLayouter().doLayout
        // reaches the probe instead of the real core layouter.
        doLayout(graph);
        return probeStage.canLayout(graph);
    }

    /**
     * Probe stage used by canLayout; it temporarily replaces the core layouter of the owning stage.
     */
    static class CoreLayouterProbe extends AbstractLayoutStage {

        /**
         * Starts as true and can only be switched to false by doLayout, so any failing probe call
         * makes the final answer false.
         */
        public boolean canLayoutResult = true;

        /**
         * Saved at construction so that canLayout can reinstall it on the owning stage.
         */
        public ILayouter originalCoreLayouter;
        public ILayoutStage owningStage;

        public CoreLayouterProbe(ILayoutStage owningStage) {
            this.owningStage = owningStage;
            this.originalCoreLayouter = owningStage.getCoreLayouter();
            setCoreLayouter(this.originalCoreLayouter);
            // From here until canLayout is called, the owning stage delegates to this probe.
            owningStage.setCoreLayouter((ILayouter) this);
        }

        /**
         * Asks its own core layouter whether it can lay out the graph and records a negative
         * answer instead of laying anything out.
         */
        public void doLayout(LayoutGraph graph) {
            if (!getCoreLayouter().canLayout(graph)) {
                canLayoutResult = false;
            }
        }

        public boolean canLayout(LayoutGraph graph) {
            // Restores the owning stage first, so this method must be called exactly once after
            // the probe run, or the owner keeps the probe as its core layouter.
            this.owningStage.setCoreLayouter(this.originalCoreLayouter);
            return canLayoutResult;
        }
    }

    /**
     * The data provider key used to register border nodes introduced for the layout of an interior edge.
     * The nodes (and corresponding edges) will be removed in the postprocessing step.
     */
    final static Object GROUP_BORDER_NODE_DPKEY = "GroupNodeRouterStage#GROUP_BORDER_NODE_DBKEY";

    // border nodes mode
    boolean useBorderNodes = true;

    /**
     * Hides the group nodes, routes their incident edges with the orthogonal edge router
     * and restores the group nodes afterwards.
     * @see com.syvoto.yfiles.layout.ILayoutStage#doLayout(com.syvoto.yfiles.layout.LayoutGraph)
     */
    public void doLayout(LayoutGraph graph)
    {
        // Searched on every run, because the core layouter chain can change between runs.
        OrthogonalEdgeRouter orthogonalEdgeRouter = findOrthogonalRouter();

        IDataProvider groupNodeDP = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
        // A flat graph has no groups, and without an orthogonal router the selection tricks below
        // have nothing to act on, so the core layouter simply runs once.
        if (GraphGrouping.isFlat(graph) || orthogonalEdgeRouter == null)
        {
            getCoreLayouter().doLayout(graph);
            return;
        }

        // if the orthogonal edge router has a zero crossing cost, use no border nodes
        boolean routeWithBorderNodes = useBorderNodes;
        // The local copy lets this run ignore useBorderNodes without changing the field.
        if (orthogonalEdgeRouter.getCrossingCost() <= 0)
        {
            routeWithBorderNodes = false;
        }

        // Markers to remember source and target nodes for interconnecting edges
        IEdgeMap originalSources = graph.createEdgeMap();
        // Both maps stay empty for edges whose ends were never swapped for support nodes; a null
        // lookup during cleanup means the current endpoint is already the original one.
        IEdgeMap originalTargets = graph.createEdgeMap();

        // To-be-routed edges
        EdgeList edgesToRoute = new EdgeList();
        // Remember group nodes to unhide later
        NodeList groupNodes = new NodeList();

        // Create mapping for border nodes
        INodeMap borderNodeMap = graph.createNodeMap();
        // The map is always created, but it is published under GROUP_BORDER_NODE_DPKEY only in
        // border-node mode, and it is removed under the same condition at the end.
        if (routeWithBorderNodes)
        {
            graph.addDataProvider(GROUP_BORDER_NODE_DPKEY, borderNodeMap);
        }
        // Kept for the whole run because the pass loop asks it for parents and descendants of
        // hidden endpoints.
        GraphGrouping grouping = new GraphGrouping(graph);
        // Mark edges when traversing the graph
        Set markedEdges = new HashSet();

        // Every group node is handled in one sweep: its edges are collected, it is recorded, it
        // optionally gets a border outline, and then it is hidden.
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
        {
            Node v = nc.node();
            if (groupNodeDP.getBool(v))
            {
                for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next())
                {
                    Edge e = ec.edge();
                    // prevent double entries
                    if (markedEdges.add(e))
                    {
                        // An edge between two group nodes is seen from both ends, but the set
                        // admits it to edgesToRoute only once.
                        edgesToRoute.add(e); // Remember traversed edge for layout
                    }
                }
                // Recorded before hiding, because hidden nodes are no longer reached by the
                // graph's node cursor and must be unhidden from this list.
                groupNodes.add(v);
                // Insert border node
                if (routeWithBorderNodes)
                {
                    // The border node is sized to the router's minimum distance.
                    Node border = graph.createNode();
                    INodeLayout layout = graph.getLayout(v);
                    graph.setSize(border, orthogonalEdgeRouter.getMinimumDistance(), orthogonalEdgeRouter.getMinimumDistance());
                    // getX and getY give the group's top-left corner, so the border node sits on
                    // that corner.
                    graph.setCenter(border, layout.getX(), layout.getY());
                    YList points = new YList();
                    // The bends run from top-right to bottom-right to bottom-left; together with
                    // the loop's start and end at the top-left border node, the loop traces the
                    // group's bounding rectangle.
                    points.add(new YPoint(layout.getX() + layout.getWidth(), layout.getY()));
                    points.add(new YPoint(layout.getX() + layout.getWidth(), layout.getY() + layout.getHeight()));
                    points.add(new YPoint(layout.getX(), layout.getY() + layout.getHeight()));
                    Edge loop = graph.createEdge(border, border);
                    graph.setPoints(loop, points);
                    // The mark also makes both selection filters skip the loop edge, because its
                    // source is a border node, except in the selected-nodes mode.
                    borderNodeMap.setBool(border, true); // Mark border nodes for later removal
                }
                // Hiding the group node also takes its incident edges out of the graph, so the
                // first routing pass cannot see them.
                graph.hide(v);
            }
        }

        Object selectedEdgesDP;
        IDataProvider selectedEdgesEffective;
        IDataProvider selectedNodesDP;
        byte sphereOfAction;
        // save overshadowing edge data provider
        selectedEdgesDP = orthogonalEdgeRouter.getSelectedEdgesDpKey();
        // The original provider is kept so it can be reinstalled at the end; it may be null if
        // none was registered.
        selectedEdgesEffective = graph.getDataProvider(selectedEdgesDP);
        selectedNodesDP = graph.getDataProvider(orthogonalEdgeRouter.getSelectedNodesDpKey());

        // The original mode is saved before it is overridden, because the filters still apply it
        // themselves and cleanup restores it.
        sphereOfAction = (byte)orthogonalEdgeRouter.getSphereOfAction().value();
        // temporary replace selection dp
        final IDataProvider selectedEdgesTmp = selectedEdgesEffective;
        final IDataProvider selectedNodesTmp = selectedNodesDP;
        final INodeMap _borderNodeMap = borderNodeMap;
        // Behaves like the original selection, but never selects edges that leave a border node,
        // so the outline loops are not rerouted.
        IDataProvider selectionEdgeFilter = new SelectionEdgeFilter(sphereOfAction, selectedEdgesTmp,
                selectedNodesTmp, _borderNodeMap);
        // Forcing the selected-edges mode makes the router consult only the provider registered
        // next, which lets the filters decide which edges are routed.
        orthogonalEdgeRouter.setSphereOfAction(SphereOfAction.ROUTE_SELECTED_EDGES);
        graph.addDataProvider(selectedEdgesDP, selectionEdgeFilter);

        // Make initial edge routing
        getCoreLayouter().doLayout(graph);

        // Overwrite overshadowing edge data provider to override current selection
        final IDataProvider groupEdges = new RouteEdgeFilter(sphereOfAction, selectedEdgesTmp,
                selectedNodesTmp, _borderNodeMap, groupNodeDP);
        // From now on only edges with a group endpoint that also pass the original selection are
        // routed, so edges that are already routed keep their paths in later passes.
        graph.addDataProvider(selectedEdgesDP, groupEdges);

        // detect and process edges that cannot be laid out with the current configuration
        int routePass = 1;
        // Works on a copy, because cells are removed from it as edges are taken into a pass, while
        // edgesToRoute must stay complete for cleanup.
        EdgeList workingEdges = new EdgeList(edgesToRoute.edges());
        Set affectedNodes = new HashSet();
        EdgeList currentlyUnroutable = new EdgeList();
        // Each pass takes the first remaining edge and every later edge that does not touch a
        // group hierarchy already claimed in this pass. Example: edges a→G, b→G and c→H, with G
        // and H unrelated groups, are handled as {a→G, c→H} in the first pass and {b→G} in the
        // second, and a third pass finds nothing and cleans up.
        do
        {
            currentlyUnroutable.clear();

            // build list of edges for this pass and the set of affected nodes
            affectedNodes.clear();
            // Removing the current cell is fine here, because succ() is read only after the body,
            // from a cell that is no longer in the list.
            for (ListCell cell = workingEdges.firstCell(); cell != null; cell = cell.succ())
            {
                Edge e = (Edge)cell.getInfo();
                // An edge that touches an already claimed node stays in workingEdges and waits for
                // a later pass.
                if (affectedNodes.contains(e.source()) || affectedNodes.contains(e.target())) continue;

                // A source that is not in the graph is a hidden group node; an endpoint already
                // replaced by a support node is visible and claims nothing.
                if (!graph.contains(e.source()))
                {
                    Node p;
                    // collect all ancestors of the hidden endpoint
                    for (p = grouping.getParent(e.source()); p != null; p = grouping.getParent(p))
                    {
                        // Claims every enclosing group of the hidden endpoint, so no other edge
                        // into the same nesting is revealed in this pass.
                        affectedNodes.add(p);
                    }
                    // node itself may be group node
                    affectedNodes.addAll(grouping.getDescendants(e.source()));
                    affectedNodes.add(e.source());
                }

                if (!graph.contains(e.target()))
                {
                    Node p;
                    // collect all ancestors of the hidden endpoint
                    for (p = grouping.getParent(e.target()); p != null; p = grouping.getParent(p))
                    {
                        affectedNodes.add(p);
                    }
                    // node itself may be group node
                    affectedNodes.addAll(grouping.getDescendants(e.target()));
                    affectedNodes.add(e.target());
                }

                // Every edge that reaches this point is taken into the pass, whether or not it
                // claimed nodes.
                currentlyUnroutable.add(e);

                // Because the first remaining edge can never be skipped (the claim set was just
                // cleared), each pass shrinks workingEdges, so the loop always ends.
                workingEdges.removeCell(cell);
            }

            // An empty batch means workingEdges is exhausted, which is the only way out of the
            // loop.
            if (currentlyUnroutable.isEmpty())
            {
                // we can finally cleanup
                for (INodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next())
                {
                    // Only hidden group nodes are unhidden; the check avoids unhiding a node that
                    // is already shown.
                    if (!graph.contains(nc.node()))
                    {
                        graph.unhide(nc.node());
                    }
                }

                // Each edge is moved back to its original endpoints, falling back to the current
                // endpoint where no original was recorded.
                for (IEdgeCursor ec = edgesToRoute.edges(); ec.ok(); ec.next())
                {
                    Edge e = ec.edge();
                    Node v = (Node) originalSources.get(e);
                    Node supportSource = null;
                    Node supportTarget = null;
                    if (v == null)
                    {
                        v = e.source();
                    }
                    else
                    {
                        supportSource = e.source();
                    }
                    Node t = (Node) originalTargets.get(e);
                    if (t == null)
                    {
                        t = e.target();
                    }
                    else
                    {
                        supportTarget = e.target();
                    }
                    // The path is read before changeEdge and written back afterwards, so the route
                    // computed against the support nodes survives the reattachment.
                    YList points = graph.getPathList(e);
                    graph.changeEdge(e, v, t);
                    graph.setPath(e, points);
                    // remove the support nodes
                    if (supportSource != null)
                    {
                        // Support nodes exist only for swapped endpoints and are removed only
                        // after the edge no longer uses them.
                        graph.removeNode(supportSource);
                    }
                    // The inequality check keeps the same node from being removed twice.
                    if (supportTarget != null && supportTarget != supportSource)
                    {
                        graph.removeNode(supportTarget);
                    }
                }

                // Now clean up the edge router stage only at the end!
                for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
                {
                    // Border nodes are marked only in border-node mode, so outside it this check
                    // skips every node.
                    if (routeWithBorderNodes)
                    {
                        if (borderNodeMap.getBool(nc.node()))
                        {
                            graph.removeNode(nc.node());
                        }
                    }
                }

                // The router gets back the sphere of action it had before this run.
                orthogonalEdgeRouter.setSphereOfAction(SphereOfAction.fromOrdinal(sphereOfAction));
                graph.removeDataProvider(selectedEdgesDP);

                if (routeWithBorderNodes)
                {
                    graph.removeDataProvider(GROUP_BORDER_NODE_DPKEY);
                }
                // restore the original selected edges data provider
                if (selectedEdgesEffective != null)
                {
                    // A provider that was registered before the run is restored; if there was
                    // none, the key is left empty.
                    graph.addDataProvider(selectedEdgesDP, selectedEdgesEffective);
                }
                graph.disposeEdgeMap(originalSources);
                graph.disposeEdgeMap(originalTargets);
                graph.disposeNodeMap(borderNodeMap);
                grouping.dispose();
                return;
            }

            // Reveals exactly the group endpoints and edges of this batch, so the next core layout
            // sees only these edges as selectable group edges.
            for (IEdgeCursor ec = currentlyUnroutable.edges(); ec.ok(); ec.next())
            {
                Edge e = ec.edge();

                // show all offending elements
                if (!graph.contains(e.source()))
                {
                    graph.unhide(e.source());
                }
                if (!graph.contains(e.target()))
                    {
                        graph.unhide(e.target());
                    }
                if (!graph.contains(e))
                    {
                        graph.unhide(e);
                    }
            }

            // layout with currently unroutable edges revealed
            getCoreLayouter().doLayout(graph);

            // replace group node endpoints by support nodes
            IEdgeCursor ec = currentlyUnroutable.edges();
            // Swapping group endpoints for support nodes lets these edges stay visible, with fixed
            // end points, once the groups are hidden again.
            for (; ec.ok(); ec.next())
            {
                Edge e = ec.edge();
                // The test uses the group provider and not visibility, so a non-group endpoint is
                // never swapped.
                if (groupNodeDP.getBool(e.source()))
                {
                    // replace node by support node and remember original node
                    Node new_ = graph.createNode();
                    // Support nodes are a fixed 5 by 5 and are centred on the end point of the
                    // routed path, so the path still starts there.
                    graph.setSize(new_, 5, 5);
                    YList points = graph.getPathList(e);
                    graph.setCenter(new_, (YPoint)points.first());
                    Node src = e.source();
                    graph.changeEdge(e, new_, e.target());
                    graph.setPath(e, points);
                    // Remember original source for later reinsertion
                    originalSources.set(e, src);
                }

                if (groupNodeDP.getBool(e.target()))
                {
                    // replace node by support node and remember original node
                    Node new_ = graph.createNode();
                    graph.setSize(new_, 5, 5);
                    YList points = graph.getPathList(e);
                    // The target end uses the last path point, the counterpart of the first point
                    // used for the source.
                    graph.setCenter(new_, (YPoint)points.last());
                    Node tgt = e.target();
                    graph.changeEdge(e, e.source(), new_);
                    graph.setPath(e, points);
                    // Remember original target for later reinsertion
                    originalTargets.set(e, tgt);
                }
            }

            // hide the group nodes again
            for (INodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next())
            {
                // only hide them if they are visible
                if (graph.contains(nc.node()))
                {
                    // Group nodes go back into hiding before the next pass, and the check keeps an
                    // already hidden node from being hidden twice.
                    graph.hide(nc.node());
                }
            }
        } while (true);
    }

    /**
     * Data provider that selects edges incident to group nodes that also match the original sphere of action.
     */
    private final static class RouteEdgeFilter extends DataProviderAdapter
    {
        /**
         * Holds the sphere-of-action value as a byte, compared with the SphereOfAction values cast
         * the same way.
         */
        private final byte sphereOfAction;
        private final IDataProvider selectedEdges;
        private final IDataProvider selectedNodes;
        private final INodeMap borderNodes;
        /**
         * Tells which nodes are group nodes; the final check requires one of them at an edge end.
         */
        private final IDataProvider groupProvider;

        public RouteEdgeFilter( byte sphereOfAction, IDataProvider selectedEdges, IDataProvider selectedNodes,
                INodeMap borderNodes, IDataProvider groupProvider)
        {
            this.sphereOfAction = sphereOfAction;
            this.selectedEdges = selectedEdges;
            this.selectedNodes = selectedNodes;
            this.borderNodes = borderNodes;
            this.groupProvider = groupProvider;
        }

        @Override
        public boolean getBool(Object dataHolder)
        {
            // Registered under the router's selected-edges key, so it is only queried with edges.
            Edge e = (Edge)dataHolder;

            // check selected edge data provider
            if (sphereOfAction == (byte)(SphereOfAction.ROUTE_SELECTED_EDGES.value()))
            {
                if (!selectedEdges.getBool(e))
                {
                    return false;
                }
            }

            // check selected node data provider
            if (sphereOfAction == (byte) (SphereOfAction.ROUTE_EDGES_AT_SELECTED_NODES.value()))
            {
                // In the selected-nodes mode an edge passes if either endpoint is selected, and
                // here border-node loops are not excluded.
                if (!selectedNodes.getBool(e.source()) && !selectedNodes.getBool(e.target()))
                {
                    return false;
                }
            }
            else
            {
                // in the other cases don't conflict with border nodes
                if (borderNodes.getBool(e.source()))
                {
                    // Excludes the outline loops, whose source is always a border node.
                    return false;
                }
            }
            // only select edges incident to group nodes
            return groupProvider.getBool(e.source()) || groupProvider.getBool(e.target());
        }
    }

    // Selects edges that match the original sphere of action and do not start at border nodes
    private final static class SelectionEdgeFilter extends DataProviderAdapter
    {
        private final byte sphereOfAction;
        private final IDataProvider selectedEdges;
        private final IDataProvider selectedNodes;
        private final INodeMap borderNodes;

        public SelectionEdgeFilter( byte sphereOfAction, IDataProvider selectedEdges,
                IDataProvider selectedNodes, INodeMap borderNodes)
        {
            this.sphereOfAction = sphereOfAction;
            this.selectedEdges = selectedEdges;
            this.selectedNodes = selectedNodes;
            this.borderNodes = borderNodes;
        }

        @Override
        public boolean getBool(Object dataHolder)
        {
            Edge e = (Edge)dataHolder;

            // check edge selection status
            if (sphereOfAction == (byte) (SphereOfAction.ROUTE_SELECTED_EDGES.value()))
            {
                if (!selectedEdges.getBool(e))
                {
                    return false;
                }
            }
            // check node selection status
            if (sphereOfAction == (byte) (SphereOfAction.ROUTE_EDGES_AT_SELECTED_NODES.value()))
            {
                if (!selectedNodes.getBool(e.source()) && !selectedNodes.getBool(e.target()))
                {
                    return false;
                }
            }
            else
            {
                // in the other cases don't conflict with border nodes
                if (borderNodes.getBool(e.source()))
                {
                    return false;
                }
            }
            // Unlike RouteEdgeFilter, this filter does not require a group endpoint; it simply
            // selects every edge that passes.
            return true;
        }
    }

    /**
     * Create a new GroupNodeRouterStage that uses the given core layouter.
     * @param owner the core layouter
     */
    public GroupNodeRouterStage(ILayouter owner)
    {
        super(owner);
    }

    /**
     * Helper method that tries to find an {@link OrthogonalEdgeRouter} layouter in the layout algorithm hierarchy.
     * @return an orthogonal edge router; <code>null</code> if none is found
     * @see com.syvoto.yfiles.layout.ILayoutStage#getCoreLayouter()
     */
    OrthogonalEdgeRouter findOrthogonalRouter()
    {
        // Walks down through the getCoreLayouter links, starting at this stage's own core
        // layouter.
        ILayouter routerCandidate = getCoreLayouter();
        // A candidate is tested only while it is also an ILayoutStage, and the walk returns null
        // as soon as the chain reaches a layouter that is not a stage.
        while (routerCandidate instanceof ILayoutStage)
        {
            if (routerCandidate instanceof OrthogonalEdgeRouter)
            {
                return (OrthogonalEdgeRouter)routerCandidate;
            }
            routerCandidate = ((ILayoutStage)routerCandidate).getCoreLayouter();
        }
        return null;
    }
}
