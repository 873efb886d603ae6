package com.syvoto.yfiles.graph;

import com.syvoto.util.Disposable;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.Internal;

import java.util.ArrayList;

/**
 * Helper methods for working with group nodes of an {@link IGraph}, as the older generation of the
 * library (input) calls them, through an {@link IGroupedGraph}. The newer generation's helpers
 * stand in GroupedGraphExtensions.2.java, out of the build: they use the newer grouping support
 * and styles.
 */
@Deprecated()
@Internal
public final class GroupedGraphExtensions
{
    /**
     * The class holds only static helpers and is never instantiated.
     */
    private GroupedGraphExtensions()
    {
    }

    /**
     * Turns off automatic group bounds adjustment for the lifetime of the scope and restores the
     * earlier setting on dispose, so nested scopes keep the outer value.
     */
    private static final class AutoAdjustScope
            implements Disposable
    {
        private final boolean wasAutoAdjusting;
        private final IGroupedGraph groupedGraph;

        public AutoAdjustScope(final IGroupedGraph groupedGraph)
        {
            this.groupedGraph = groupedGraph;
            wasAutoAdjusting =
                    this.groupedGraph.isAutoAdjustingGroupNodeBoundsEnabled();
            this.groupedGraph.setAutoAdjustingGroupNodeBoundsEnabled(false);
        }

        @Override
        public final void dispose()
        {
            groupedGraph.setAutoAdjustingGroupNodeBoundsEnabled(wasAutoAdjusting);
        }
    }

    private static final class NoOpDisposable
            implements Disposable
    {
        /**
         * A shared instance for callers that need a Disposable but have nothing to undo.
         */
        static final Disposable INSTANCE = new NoOpDisposable();

        @Override
        public final void dispose()
        {
        }
    }

    /**
     * Gets a {@link GroupingSupport} for the graph; a new one on every call.
     */
    public static final GroupingSupport getGroupingSupport(final IGraph graph)
    {
        return new GroupingSupport(graph);
    }

    /**
     * Gets the grouping of the graph of a context of the input modes of a canvas control.
     * @param context the context
     * @return the grouping, or <code>null</code> if the context has no graph or its graph holds none
     */
    public static final IGroupedGraph getGroupedGraph(
            final IInputModeContext context)
    {
        return GraphExtensions.getGroupedGraph(GraphExtensions.getGraph(context));
    }

    /**
     * Turns off the automatic adjustment of the bounds of group nodes until the returned guard is
     * disposed; disposing it restores the earlier setting.
     * @param groupedGraph the grouping whose setting is changed
     * @return the guard
     */
    public static final Disposable autoAdjustBoundsGuard(
            final IGroupedGraph groupedGraph)
    {
        if (groupedGraph == null) {
            return NoOpDisposable.INSTANCE;
        }
        return new AutoAdjustScope(groupedGraph);
    }

    /**
     * The smallest area that encloses the layouts of the children of the given group node.
     * @param hierarchy the hierarchy of the nodes
     * @param groupNode the group node
     * @return the area, or an empty rectangle if the node has no children
     */
    public static final RectD calculateMinimumEnclosedArea(
            final IHierarchy<INode> hierarchy,
            final INode groupNode)
    {
        RectD area = RectD.EMPTY;
        if (hierarchy.contains(groupNode)) {
            for (final INode child : hierarchy.getChildren(groupNode)) {
                area = RectD.add(area, RectangleExtensions.toRectD(child.getLayout()));
            }
        }
        return area;
    }

    /**
     * Sets the bounds of the group node so that they just enclose its children; a group node
     * without children keeps its bounds.
     * @param groupedGraph the grouping of the graph
     * @param groupNode the group node
     */
    public static final void adjustGroupNodeBounds(
            final IGroupedGraph groupedGraph,
            final INode groupNode)
    {
        final RectD area = calculateMinimumEnclosedArea(groupedGraph.getHierarchy(), groupNode);
        if (!area.isEmpty()) {
            groupedGraph.getGraph().setBounds(groupNode, area);
        }
    }

    /**
     * Enlarges the group node so that it encloses its children, through the node's reshape
     * handler if it has one; a group node is never shrunk.
     * @param groupedGraph the grouping of the graph
     * @param context the context of the input mode that changes the graph
     * @param groupNode the group node
     * @param ancestors whether the ancestors of the group node are enlarged in turn
     */
    public static final void enlargeGroupNode(
            final IGroupedGraph groupedGraph,
            final IInputModeContext context,
            final INode groupNode,
            final boolean ancestors)
    {
        final IHierarchy<INode> hierarchy = groupedGraph.getHierarchy();
        INode node = groupNode;
        while (node != null && node != hierarchy.getRoot()) {
            final RectD bounds = RectangleExtensions.toRectD(node.getLayout());
            final RectD enlarged = RectD.add(bounds, calculateMinimumEnclosedArea(hierarchy, node));
            if (!RectD.equals(bounds, enlarged)) {
                final ReshapeSession session = new ReshapeSession(groupedGraph.getGraph(), node, context);
                session.reshape(enlarged);
                session.finishReshape();
            }
            if (!ancestors) {
                break;
            }
            node = hierarchy.getParent(node);
        }
    }

    /**
     * Places the node below the parent and enlarges the parent and its ancestors so that they
     * enclose their children; a group node is never shrunk. A <code>null</code> parent places the
     * node at the top level.
     * @param graph the graph, which must hold a grouping
     * @param context the context of the input mode that changes the graph
     * @param node the node to place
     * @param parent the new parent, or <code>null</code>
     */
    public static final void setAndResizeParent(
            final IGraph graph,
            final com.syvoto.yfiles.view.input.IInputModeContext context,
            final INode node,
            final INode parent)
    {
        final IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
        groupedGraph.setParent(node, parent);
        final IHierarchy<INode> hierarchy = groupedGraph.getHierarchy();
        INode group = parent;
        while (group != null && group != hierarchy.getRoot()) {
            final RectD bounds = RectangleExtensions.toRectD(group.getLayout());
            final RectD enlarged = RectD.add(bounds, calculateMinimumEnclosedArea(hierarchy, group));
            if (!RectD.equals(bounds, enlarged)) {
                graph.setBounds(group, enlarged);
            }
            group = hierarchy.getParent(group);
        }
    }

    /**
     * Groups the given nodes into a new group node of the group node defaults. A node whose parent
     * is also among the nodes keeps its parent, so a subtree moves as a whole. The new group node
     * is placed below the nearest common ancestor of the parents of the moved nodes and encloses
     * them; without nodes it gets the default size at the origin.
     * @param groupedGraph the grouping of the graph
     * @param nodes the nodes to group
     * @return the new group node
     */
    public static final INode groupNodes(
            final IGroupedGraph groupedGraph,
            final Iterable<INode> nodes)
    {
        final IGraph graph = groupedGraph.getGraph();
        final IHierarchy<INode> hierarchy = groupedGraph.getHierarchy();
        final ArrayList<INode> nodesList = ArrayListHelper.createArrayList(nodes);
        final HashSet<INode> allNodes = new HashSet<INode>(nodesList);
        final ArrayList<INode> relevantNodes = new ArrayList<INode>(allNodes.size());
        final ArrayList<INode> parents = new ArrayList<INode>(allNodes.size());
        for (final INode node : nodesList) {
            final INode parent = hierarchy.getParent(node);
            if (!allNodes.contains(parent) && !relevantNodes.contains(node)) {
                relevantNodes.add(node);
                parents.add(parent);
            }
        }

        RectD bounds = RectD.EMPTY;
        for (final INode node : relevantNodes) {
            bounds = RectD.add(bounds, RectangleExtensions.toRectD(node.getLayout()));
        }
        if (bounds.isEmpty()) {
            bounds = new RectD(PointD.ORIGIN, groupedGraph.getGroupNodeDefaults().getSize());
        }
        final INode newGroup = graph.createNode(bounds, groupedGraph.getGroupNodeDefaults().getStyleInstance(), null);
        if (!parents.isEmpty()) {
            final INode ancestor = HierarchyExtensions.getNearestCommonAncestor(hierarchy, parents.toArray(new INode[parents.size()]));
            if (ancestor != hierarchy.getRoot()) {
                groupedGraph.setParent(newGroup, ancestor);
            }
        }
        for (final INode node : relevantNodes) {
            groupedGraph.setParent(node, newGroup);
        }
        return newGroup;
    }

    static final class ReshapeSession
    {
        private final IGraph graph;
        private final INode node;
        private final IInputModeContext context;
        private final IReshapeHandler reshapeHandler;
        private RectD originalBounds;
        private RectD currentBounds;

        public final INode getNode()
        {
            return node;
        }

        public final RectD getOriginalBounds()
        {
            // Callers get a copy so the stored original bounds cannot be changed from outside;
            // this needs a handler to have been found, since otherwise originalBounds stays null.
            return originalBounds.clone();
        }

        public ReshapeSession(
                final IGraph graph,
                final INode node,
                final IInputModeContext context)
        {
            this.currentBounds = new RectD();
            this.graph = graph;
            this.node = node;
            this.context = context;
            this.reshapeHandler = node.lookup(IReshapeHandler.class);
            // Without a reshape handler the session falls back to setting the node bounds
            // directly, and originalBounds is never set.
            if (null != reshapeHandler) {
                reshapeHandler.initializeReshape(context);
                currentBounds = com.syvoto.yfiles.system.RectangleExtensions.toRectD(reshapeHandler.getBounds());
                originalBounds = currentBounds.clone();
            }
        }

        /**
         * Changes the bounds for the reshape.
         * @param rectangle the new bounds
         * @return this session
         */
        public final ReshapeSession reshape(
                final RectD rectangle)
        {
            currentBounds = rectangle;
            if (null != reshapeHandler) {
                // Copies are handed out so the handler cannot change the session's stored bounds.
                reshapeHandler.handleReshape(
                        context,
                        originalBounds.clone(),
                        currentBounds.clone());
            } else {
                graph.setBounds(
                        node,
                        currentBounds.clone());
            }
            return this;
        }

        public final void finishReshape()
        {
            if (null != reshapeHandler) {
                reshapeHandler.reshapeFinished(
                        context,
                        originalBounds.clone(),
                        currentBounds.clone());
            } else {
                graph.setBounds(
                        node,
                        currentBounds.clone());
            }
        }

        public final void cancelReshape()
        {
            // Without a handler, cancelling does nothing, so bounds already set directly through
            // the graph are not restored.
            if (null != reshapeHandler) {
                reshapeHandler.cancelReshape(
                        context,
                        originalBounds.clone());
            }
        }
    }
}
