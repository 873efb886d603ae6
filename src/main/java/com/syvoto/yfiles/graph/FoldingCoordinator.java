package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.view.input.GraphSnapContext;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IPositionHandler;
import com.syvoto.yfiles.view.input.SnapContext;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Coordinates the gestures that reshape and drag the nodes of a grouped graph, such as the graph
 * of a folding view. While a node is reshaped or dragged, its parent group node grows so that it
 * keeps enclosing its children: all gestures on the children of one group node share the
 * {@link FoldingReshapeContext} of that group node. A group node that is itself reshaped or
 * dragged by a gesture is used explicitly, so it does not grow on its own. A graph offers its
 * coordinator in its lookup.
 */
public class FoldingCoordinator
{
  private final IGraph graph;
  /**
   * The contexts of the group nodes whose children take part in a gesture now.
   */
  private final Map<INode, FoldingReshapeContext> reshapeContexts = new IdentityHashMap<INode, FoldingReshapeContext>();
  /**
   * How many gestures reshape or drag each node now.
   */
  private final Map<INode, Integer> explicitNodes = new IdentityHashMap<INode, Integer>();
  /**
   * How many drags move each node now; a dragged node is no drop target.
   */
  private final Map<INode, Integer> draggedNodes = new IdentityHashMap<INode, Integer>();

  /**
   * Creates a coordinator for the gestures on the nodes of the given graph.
   */
  public FoldingCoordinator(IGraph graph) {
    this.graph = graph;
  }

  /**
   * Gets the graph whose gestures this coordinator coordinates.
   */
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Gets the parent group node of the node, or <code>null</code> for a node at the top level or a
   * graph without grouping.
   */
  private INode getParent(INode node) {
    IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
    if (groupedGraph == null) {
      return null;
    }
    IHierarchy<INode> hierarchy = groupedGraph.getHierarchy();
    if (!hierarchy.contains(node)) {
      return null;
    }
    INode parent = hierarchy.getParent(node);
    return parent != hierarchy.getRoot() ? parent : null;
  }

  /**
   * Gets the context of the parent group node of the node, which a gesture on the node enters;
   * gestures on siblings share it. <code>null</code> for a node without parent group node. Each
   * call counts as one use until the context is left.
   */
  final FoldingReshapeContext getReshapeContext(INode node) {
    INode parent = getParent(node);
    if (parent == null) {
      return null;
    }
    FoldingReshapeContext context = reshapeContexts.get(parent);
    if (context == null) {
      context = new FoldingReshapeContext(parent, this);
      context.setExplicitCounter(count(explicitNodes, parent));
      reshapeContexts.put(parent, context);
    }
    context.setUsageCount(context.getUsageCount() + 1);
    return context;
  }

  /**
   * Gets the context of the parent group node of a dragged node, as {@link #getReshapeContext}.
   */
  final FoldingReshapeContext createReshapeContext(INode node) {
    return getReshapeContext(node);
  }

  /**
   * Leaves the context of the parent group node of the node: the gesture on the node finished or
   * was canceled. The context is dropped once no gesture uses it any more.
   */
  final void leaveReshapeContext(FoldingReshapeContext context, INode node, boolean finished) {
    if (finished) {
      context.leaveFinished(GroupedGraphExtensions.getGroupingSupport(graph).isGroupNode(node));
    } else {
      context.leaveCancelled();
    }
    context.setUsageCount(context.getUsageCount() - 1);
    if (context.getUsageCount() <= 0 && reshapeContexts.get(context.getNode()) == context) {
      reshapeContexts.remove(context.getNode());
    }
  }

  /**
   * Leaves the context of the parent group node of a dragged node, as
   * {@link #leaveReshapeContext}.
   */
  final void endReshapeContext(FoldingReshapeContext context, INode node, boolean finished) {
    leaveReshapeContext(context, node, finished);
  }

  /**
   * A gesture starts to reshape the node: as a group node it is used explicitly.
   */
  final void beginReshape(INode node) {
    changeExplicit(node, 1);
  }

  /**
   * The gesture that reshapes the node ended.
   */
  final void endReshape(INode node) {
    changeExplicit(node, -1);
  }

  /**
   * A drag of the node starts: as a group node it is used explicitly, and it is no drop target.
   */
  final void beginDrag(INode node) {
    changeExplicit(node, 1);
    change(draggedNodes, node, 1);
  }

  /**
   * The drag of the node ended.
   */
  final void endDrag(INode node) {
    changeExplicit(node, -1);
    change(draggedNodes, node, -1);
  }

  /**
   * A dragged node leaves its parent group node: the group node stops growing around it.
   */
  final void releaseNode(INode node) {
    FoldingReshapeContext context = reshapeContexts.get(getParent(node));
    if (context != null) {
      context.setExplicitCounter(context.getExplicitCounter() + 1);
    }
  }

  /**
   * A dragged node comes back into its parent group node.
   */
  final void acquireNode(INode node) {
    FoldingReshapeContext context = reshapeContexts.get(getParent(node));
    if (context != null) {
      context.setExplicitCounter(context.getExplicitCounter() - 1);
    }
  }

  /**
   * Whether dragged nodes may be dropped into the node: a group node of the graph that is neither
   * dragged itself nor lies inside a dragged node.
   */
  final boolean isValidDropTarget(INode node, IInputModeContext context) {
    if (!GroupedGraphExtensions.getGroupingSupport(graph).isGroupNode(node)) {
      return false;
    }
    for (INode pathNode : GroupedGraphExtensions.getGroupingSupport(graph).getPathToRoot(node)) {
      if (count(draggedNodes, pathNode) > 0) {
        return false;
      }
    }
    return true;
  }

  private void changeExplicit(INode node, int delta) {
    change(explicitNodes, node, delta);
    FoldingReshapeContext context = reshapeContexts.get(node);
    if (context != null) {
      context.setExplicitCounter(context.getExplicitCounter() + delta);
    }
  }

  private static int count(Map<INode, Integer> counts, INode node) {
    Integer count = counts.get(node);
    return count != null ? count : 0;
  }

  private static void change(Map<INode, Integer> counts, INode node, int delta) {
    int count = count(counts, node) + delta;
    if (count > 0) {
      counts.put(node, count);
    } else {
      counts.remove(node);
    }
  }

  /**
   * The position handlers that a {@link GroupingNodePositionHandler} puts around the handler of a
   * dragged node.
   */
  static final class GroupingDragHandlers
  {
    private GroupingDragHandlers() {
    }

    /**
     * Moves the node with the wrapped handler and looks for the group node it is dragged into: the
     * innermost valid drop target under the center of the node becomes its current parent, which
     * it is shown in during the drag and placed in when the drag finishes.
     */
    static final class GroupingMoveHandler implements IPositionHandler
    {
      private final IGraph graph;
      private final INode node;
      private final IPositionHandler handler;
      private final GroupingNodePositionHandler owner;
      private INode originalParent;
      private INode currentParent;

      GroupingMoveHandler(IGraph graph, INode node, IPositionHandler handler, GroupingNodePositionHandler owner) {
        this.graph = graph;
        this.node = node;
        this.handler = handler;
        this.owner = owner;
      }

      @Override
      public IPoint getLocation() {
        return handler.getLocation();
      }

      @Override
      public void initializeDrag(IInputModeContext context) {
        handler.initializeDrag(context);
        IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
        INode parent = groupedGraph != null ? groupedGraph.getHierarchy().getParent(node) : null;
        originalParent = groupedGraph != null && parent != groupedGraph.getHierarchy().getRoot() ? parent : null;
        currentParent = originalParent;
      }

      @Override
      public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        handler.handleMove(context, originalLocation, newLocation);
        INode target = findDropTarget(context);
        if (target != currentParent) {
          changeParent(context, target);
        }
      }

      @Override
      public void cancelDrag(IInputModeContext context, PointD originalLocation) {
        handler.cancelDrag(context, originalLocation);
        if (currentParent != originalParent) {
          changeParent(context, originalParent);
        }
      }

      @Override
      public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        handler.dragFinished(context, originalLocation, newLocation);
        if (currentParent != originalParent) {
          GroupedGraphExtensions.setAndResizeParent(graph, context, node, currentParent);
        }
      }

      private void changeParent(IInputModeContext context, INode parent) {
        if (currentParent == originalParent) {
          owner.releaseNode(node);
        } else if (parent == originalParent) {
          owner.acquireNode(node);
        }
        currentParent = parent;
        owner.setCurrentParent(context, node, parent);
      }

      /**
       * Gets the innermost valid drop target whose layout holds the center of the node; of two
       * equally deep ones the later in the graph, which is drawn on top. <code>null</code> for the
       * top level.
       */
      private INode findDropTarget(IInputModeContext context) {
        IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
        if (groupedGraph == null) {
          return null;
        }
        IHierarchy<INode> hierarchy = groupedGraph.getHierarchy();
        PointD center = RectangleExtensions.toRectD(node.getLayout()).getCenter();
        INode target = null;
        int targetDepth = -1;
        for (INode candidate : graph.getNodes()) {
          if (candidate == node || !RectangleExtensions.toRectD(candidate.getLayout()).contains(center)
              || !owner.isDropTarget(context, candidate)) {
            continue;
          }
          List<INode> path = HierarchyExtensions.getPathToRoot(hierarchy, candidate);
          if (path.contains(node)) {
            continue;
          }
          if (path.size() >= targetDepth) {
            target = candidate;
            targetDepth = path.size();
          }
        }
        return target;
      }
    }

    /**
     * Registers the group nodes around the dragged node with a graph snap context that is being
     * set up: they grow with the drag, so they offer no snap lines.
     */
    static final class GroupingSnapHandler implements IPositionHandler
    {
      private final IGraph graph;
      private final INode node;
      private final IPositionHandler handler;

      GroupingSnapHandler(IGraph graph, INode node, IPositionHandler handler, GroupingNodePositionHandler owner) {
        this.graph = graph;
        this.node = node;
        this.handler = handler;
      }

      @Override
      public IPoint getLocation() {
        return handler.getLocation();
      }

      @Override
      public void initializeDrag(IInputModeContext context) {
        SnapContext snapContext = LookupExtensions.lookup(SnapContext.class, context);
        IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
        if (snapContext instanceof GraphSnapContext && snapContext.isInitializing() && groupedGraph != null) {
          IHierarchy<INode> hierarchy = groupedGraph.getHierarchy();
          for (INode ancestor : HierarchyExtensions.getPathToRoot(hierarchy, node)) {
            if (ancestor != node && ancestor != hierarchy.getRoot()) {
              ((GraphSnapContext) snapContext).addItemToBeReshaped(ancestor);
            }
          }
        }
        handler.initializeDrag(context);
      }

      @Override
      public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        handler.handleMove(context, originalLocation, newLocation);
      }

      @Override
      public void cancelDrag(IInputModeContext context, PointD originalLocation) {
        handler.cancelDrag(context, originalLocation);
      }

      @Override
      public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        handler.dragFinished(context, originalLocation, newLocation);
      }
    }
  }
}
