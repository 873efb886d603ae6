package com.syvoto.yfiles.graph;

import com.syvoto.util.Disposable;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;

/**
 * Helper methods for working with group nodes of an {@link IGraph}.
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
     * The default {@link com.syvoto.yfiles.graph.GroupingSupport} instance for a given graph.
     * @param graph the graph
     * @return a new grouping support instance for the graph
     */
    public static final GroupingSupport getGroupingSupport(
            final IGraph graph)
    {
        if (graph == null) {
            throw (ExceptionHelper.createArgumentNullException("graph"));
        }

        // A new GroupingSupport is made on every call; none is cached.
        return new GroupingSupport(graph);
    }

    /**
     * Sets the layout so that is is exactly big enough to enclose the children of the given group node.
     * @param groupNode A group node for which a minimal enclosing area is calculated.
     */
    public static final void adjustGroupNodeLayout(
            final IGraph graph,
            final INode groupNode)
    {
        // The last argument is true only for a group node with no children, which lets the
        // constraint calculation treat an empty group differently.
        graph.setNodeLayout(groupNode, GraphExtensions.calculateConstrainedBounds(
                groupNode,
                getGroupingSupport(graph).calculateMinimumEnclosedArea(groupNode),
                graph.isGroupNode(groupNode) && graph.getChildren(groupNode).size() == 0));
    }

    /**
     * Returns the style instance of the graph's group node defaults.
     */
    @Deprecated()
    @Internal
    public static final INodeStyle createDefaultGroupNodeStyle(
            final IGraph graph)
    {
        return graph.getGroupNodeDefaults().getStyleInstance();
    }

    /**
     * Moves the given nodes into the hierarchy, i.e. set the newParent as new parent group node.
     * @param parent The parent to set for the nodes.
     * @param nodesToGroup The children nodes
     */
    public static final void groupNodes(
            final IGraph graph,
            final INode parent,
            final Iterable<INode> nodesToGroup)
    {
        // The parent must be a non-null node of this graph; both checks run before any node is
        // moved.
        if (parent == null) {
            throw (ExceptionHelper.createArgumentNullException("parent"));
        }

        if (!graph.contains(parent)) {
            throw (ExceptionHelper.createIllegalArgumentException("Parent not in hierarchy.", "parent"));
        }

        // filter nodes here
        final ArrayList<INode> nodesList = ArrayListHelper.createArrayList(nodesToGroup);
        // The set allows constant-time lookups of parents; duplicates in the input collapse into
        // one entry.
        final HashSet<INode> allNodes = new HashSet<INode>(nodesList);

        // keep only the nodes whose parent is not part of the list
        final ArrayList<INode> relevantNodes = new ArrayList<INode>(allNodes.size());
        // A node whose parent is also in the list is skipped, so a subtree moves as a whole and
        // keeps its inner structure. Example: for nodes A and B with B a child of A, only A is
        // reparented.
        for (final INode node : nodesList) {
            if (!(allNodes.contains(graph.getParent(node)))){
                relevantNodes.add(node);
            }

        }

        // An empty or fully filtered input changes nothing.
        if (relevantNodes.size() > 0) {
            // make the nodes children of the parent group node
            for (final INode node : relevantNodes) {
                graph.setParent(node, parent);
            }
        }
    }

    /**
     * Groups the given nodes into a new group node.
     * @param nodes The children nodes
     */
    public static final INode groupNodes(
            final IGraph graph,
            final INode... nodes)
    {
        return groupNodes(graph, Bridge.wrapIterable(nodes));
    }

    /**
     * Moves the given nodes into the hierarchy, i.e. set the newParent as new parent group node.
     * The new group node is created below the nearest common ancestor of all nodes.
     * @param items The children nodes
     */
    public static final INode groupNodes(
            final IGraph graph,
            final Iterable<INode> items)
    {
        // filter nodes here
        final ArrayList<INode> nodesList = ArrayListHelper.createArrayList(items);
        // With no nodes an empty group is created at top level with default layout and style.
        if (nodesList.size() == 0) {
            return graph.createGroupNode((INode)null, (RectD)null, (INodeStyle)null, null);
        }
        // The new group is placed under the nearest common ancestor of all nodes, so the move
        // never lifts a node out of a shared ancestor; a null result means top level.
        final INode gParent = getGroupingSupport(graph).getNearestCommonAncestor(nodesList);
        final INode newGroup = graph.createGroupNode(
                gParent,
                gParent == null
                        ? getDefaultGroupNodeLayout(graph)
                        : RectD.fromCenter(RectangleExtensions.getCenter(gParent.getLayout()), graph.getGroupNodeDefaults().getSize()),
                createDefaultGroupNodeStyle(graph), null);

        // we have a new group node
        groupNodes(graph, newGroup, nodesList);

        // If nothing ended up inside the group, folding states are refreshed instead of resizing,
        // since there are no children to enclose.
        if (graph.getChildren(newGroup).size() == 0) {
            final IFoldingView fv = GraphExtensions.getFoldingView(graph);
            if (fv != null) {
                // this newly created group node needs a state update
                final INode masterGroupNode = fv.getMasterItem(newGroup);
                fv.getManager().updateFolderNodeStates(masterGroupNode);
            }
        } else {
            // With children present, the group is shrunk or grown to just enclose them.
            graph.setNodeLayout(newGroup, getGroupingSupport(graph).calculateMinimumEnclosedArea(newGroup));
        }

        return newGroup;
                      }

    @Deprecated()
    @Internal
    public static final RectD getDefaultGroupNodeLayout(final IGraph graph)
    {
        return new RectD(PointD.ORIGIN, graph.getGroupNodeDefaults().getSize());
    }

    @Deprecated()
    @Internal
    public static final void setAndResizeParent(
            final IGraph graph,
            final IInputModeContext context,
            final INode draggedNode,
            final INode currentParent)
    {
        // Only a real parent is enlarged to fit the dragged node; the top level has nothing to
        // resize.
        if (currentParent != null) {
            graph.setParent(draggedNode, currentParent);
            getGroupingSupport(graph).enlargeGroupNode(context, currentParent, false);
        } else {
            graph.setParent(draggedNode, currentParent);
        }
    }

    static final class ReshapeSession
    {
        private final IGraph graph;
        private final INode node;
        private final com.syvoto.yfiles.input.IInputModeContext context;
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
            return (RectD)originalBounds.clone();
        }

        public ReshapeSession(
                final IGraph graph,
                final INode node,
                final com.syvoto.yfiles.input.IInputModeContext context)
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
                originalBounds = (RectD)currentBounds.clone();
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
                        (RectD)originalBounds.clone(),
                        (RectD)currentBounds.clone());
            } else {
                graph.setBounds(
                        node,
                        (RectD)currentBounds.clone());
            }
            return this;
        }

        public final void finishReshape()
        {
            if (null != reshapeHandler) {
                reshapeHandler.reshapeFinished(
                        context,
                        (RectD)originalBounds.clone(),
                        (RectD)currentBounds.clone());
            } else {
                graph.setBounds(
                        node,
                        (RectD)currentBounds.clone());
            }
        }

        public final void cancelReshape()
        {
            // Without a handler, cancelling does nothing, so bounds already set directly through
            // the graph are not restored.
            if (null != reshapeHandler) {
                reshapeHandler.cancelReshape(
                        context,
                        (RectD)originalBounds.clone());
            }
        }
    }
}
