package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.GraphModelManager;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IPositionHandler;

/**
 * This class allows to delegate to another position handler, but participates in the auto-assignment of node parents.
 * This is usually used if you want to customize the behavior of
 * dragging a graph element but the node to group node assignment
 * should be kept.
 */
public class GroupingNodePositionHandler
        implements IPositionHandler
{
    private final IPositionHandler defaultHandler;
    private IPositionHandler activeHandler;
    private final INode node;
    private FoldingCoordinator groupingManager;
    private FoldingReshapeContext feedback;
    private GraphModelManager modelManager;

    /**
     * Creates an instance that will delegate to the default position handler for the given node.
     * @param node The node.
     */
    public GroupingNodePositionHandler(
            final INode node)
    {
        this(node, null);
    }

    /**
     * Creates an instance that delegate to the given handler.
     * If no handler is specified, this will delegate to the default handler for the node.
     * @param node The node.
     * @param defaultHandler The default handler.
     */
    public GroupingNodePositionHandler(
            final INode node,
            final IPositionHandler defaultHandler)
    {
        // With no handler given, the default node lookup supplies one, bypassing any custom lookup
        // decorations on the node.
        this.defaultHandler = defaultHandler != null ? defaultHandler : (IPositionHandler) DefaultGraph.getDefaultNodeLookup().lookup(node, IPositionHandler.class);
        this.node = node;
    }

    /**
     * The current location of the node.
     * @see Specified by {@link com.syvoto.yfiles.view.input.IPositionHandler#getLocation}.
     */
    @Override
    public final IPoint getLocation()
    {
        return defaultHandler.getLocation();
    }

    /**
     * Called when the user starts the drag.
     * @param context The context for the gesture.
     * @see Specified by {@link com.syvoto.yfiles.view.input.IPositionHandler#initializeDrag}.
     */
    @Override
    public void initializeDrag(
            final IInputModeContext context)
    {
        final IGraph graph = GraphExtensions.getGraph(context);
        groupingManager = LookupExtensions.lookup(FoldingCoordinator.class, graph);
        if (groupingManager != null) {
            // The default handler is wrapped twice, first for moving with grouping, then for
            // snapping, so the snap layer sees each move before the grouping layer.
            activeHandler = new FoldingCoordinator.GroupingDragHandlers.GroupingMoveHandler(graph,
                                                                         node,
                                                                         defaultHandler,
                                                                         this);
            activeHandler = new FoldingCoordinator.GroupingDragHandlers.GroupingSnapHandler(graph,
                                                                         node,
                                                                         activeHandler,
                                                                         this);

            this.modelManager = LookupExtensions.lookup(GraphModelManager.class, context);
            // A model manager that does not contain the node belongs to another graph and is
            // dropped, so setCurrentParent then does nothing.
            if (null != modelManager && !modelManager.getGraph().contains(node)) {
                // graph model manager is active from another graph!
                this.modelManager = null;
            }
            feedback = groupingManager.createReshapeContext(node);
            if (feedback != null) {
                feedback.enter(context);
            }
            // beginDrag is paired with endDrag in cancelDrag or dragFinished, which also clear the
            // coordinator.
            groupingManager.beginDrag(node);
        } else {
            // Without a folding coordinator the default handler is used as is, with no parent
            // reassignment and no feedback.
            activeHandler = defaultHandler;
            modelManager = null;
            feedback = null;
        }

        activeHandler.initializeDrag(context);
    }

    /**
     * Called during the drag when the node is moved.
     * @param context The context for the gesture.
     * @param originalTopLeft The location where the current drag started.
     * @param newTopLeft The new location of the node.
     * @see Specified by {@link com.syvoto.yfiles.view.input.IPositionHandler#handleMove}.
     */
    @Override
    public void handleMove(
            final IInputModeContext context,
            final PointD originalTopLeft,
            final PointD newTopLeft)
    {
        // The feedback is updated only after the handler has moved the node, so it reflects the
        // new position.
        activeHandler.handleMove(context, originalTopLeft, newTopLeft);
        if (feedback != null) {
            feedback.updateReshape();
        }
    }

    /**
     * Called when the drag was cancelled.
     * @param context The context for the gesture.
     * @param originalTopLeft The original location of the node.
     * @see Specified by {@link com.syvoto.yfiles.view.input.IPositionHandler#cancelDrag}.
     */
    @Override
    public void cancelDrag(
            final IInputModeContext context,
            final PointD originalTopLeft)
    {
        activeHandler.cancelDrag(context, originalTopLeft);

        if (feedback != null) {
            // Feedback ends with false on cancel and true on finish, before endDrag, and is
            // cleared so a later drag starts afresh.
            groupingManager.endReshapeContext(feedback, node, false);
            feedback = null;
        }

        if (groupingManager != null) {
            groupingManager.endDrag(node);
            groupingManager = null;
        }
        modelManager = null;
    }

    /**
     * Called after the drag has been completed.
     * @param context The context for the gesture.
     * @param originalTopLeft The original location of the node.
     * @param newTopLeft The new location of the node.
     * @see Specified by {@link com.syvoto.yfiles.view.input.IPositionHandler#dragFinished}.
     */
    @Override
    public void dragFinished(
            final IInputModeContext context,
            final PointD originalTopLeft,
            final PointD newTopLeft)
    {
        activeHandler.dragFinished(context, originalTopLeft, newTopLeft);

        if (feedback != null) {
            groupingManager.endReshapeContext(feedback, node, true);
            feedback = null;
        }

        if (groupingManager != null) {
            groupingManager.endDrag(node);
            groupingManager = null;
        }
        modelManager = null;
    }

    protected void setCurrentParent(
            final IInputModeContext context,
            final INode node,
            final INode parent)
    {
        // Parent changes during the drag are passed on only while a model manager of the same
        // graph is known.
        if (null != this.modelManager) {
            modelManager.setParentInternal(node, parent);
        }
    }

    final boolean isDropTarget(
            final IInputModeContext context,
            final INode node)
    {
        // Outside a drag with a folding coordinator no node is a valid drop target.
        return groupingManager != null && groupingManager.isValidDropTarget(node, context);
    }

    final void releaseNode(
            final INode node)
    {
        if (groupingManager != null) {
            groupingManager.releaseNode(node);
        }
    }

    final void acquireNode(
            final INode node)
    {
        if (groupingManager != null) {
            groupingManager.acquireNode(node);
        }
    }
}
