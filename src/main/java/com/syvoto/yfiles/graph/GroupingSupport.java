package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IReshapeHandler;

import java.util.Collections;

/**
 * Answers questions about the grouping of a graph: which nodes are group nodes and which nodes lie
 * below a group node. It reads the hierarchy of the graph's {@link IGroupedGraph}; a graph without
 * one has no group nodes and all its nodes at the top level.
 */
public class GroupingSupport
{
  private final IGraph graph;

  public GroupingSupport(IGraph graph) {
    this.graph = graph;
  }

  public final IGraph getGraph() {
    return graph;
  }

  private IHierarchy<INode> getHierarchy() {
    IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
    return groupedGraph != null ? groupedGraph.getHierarchy() : null;
  }

  /**
   * Whether the node is a group node: a node of the hierarchy that is not a leaf.
   */
  public boolean isGroupNode(INode node) {
    IHierarchy<INode> hierarchy = getHierarchy();
    return hierarchy != null && node != null && hierarchy.contains(node) && !hierarchy.isLeaf(node);
  }

  /**
   * Whether the graph holds at least one group node.
   */
  public boolean hasGroupNodes() {
    if (getHierarchy() == null) {
      return false;
    }
    for (INode node : graph.getNodes()) {
      if (isGroupNode(node)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the nodes below the given group node, each before its children; <code>null</code> stands
   * for the top level, so all nodes are returned.
   */
  public IEnumerable<INode> getDescendants(INode groupNode) {
    IHierarchy<INode> hierarchy = getHierarchy();
    if (hierarchy == null) {
      return groupNode == null ? IEnumerable.create(graph.getNodes()) : IEnumerable.create(Collections.<INode>emptyList());
    }
    return IEnumerable.create(HierarchyExtensions.getDescendants(hierarchy, groupNode != null ? groupNode : hierarchy.getRoot()));
  }

  /**
   * Gets the nodes below the given group node, each after its children; <code>null</code> stands
   * for the top level, so all nodes are returned.
   */
  public IEnumerable<INode> getDescendantsBottomUp(INode groupNode) {
    IHierarchy<INode> hierarchy = getHierarchy();
    if (hierarchy == null) {
      return groupNode == null ? IEnumerable.create(graph.getNodes()) : IEnumerable.create(Collections.<INode>emptyList());
    }
    return IEnumerable.create(HierarchyExtensions.getDescendantsBottomUp(hierarchy, groupNode != null ? groupNode : hierarchy.getRoot()));
  }

  /**
   * Gets the node and its ancestors, up to the root of the hierarchy; a graph without grouping
   * gives the node alone.
   */
  public IEnumerable<INode> getPathToRoot(INode node) {
    IHierarchy<INode> hierarchy = getHierarchy();
    if (hierarchy == null) {
      return IEnumerable.create(node);
    }
    return IEnumerable.create(HierarchyExtensions.getPathToRoot(hierarchy, node));
  }

  /**
   * The smallest area that encloses the layouts of the children of the given group node; an empty
   * rectangle if it has none.
   */
  public RectD calculateMinimumEnclosedArea(INode groupNode) {
    IHierarchy<INode> hierarchy = getHierarchy();
    return hierarchy != null ? GroupedGraphExtensions.calculateMinimumEnclosedArea(hierarchy, groupNode) : RectD.EMPTY;
  }

  /**
   * Reshapes a group node of a graph outside a gesture of its own: through the node's
   * {@link IReshapeHandler} if it has one, else by setting its bounds in the graph.
   */
  public static final class GroupReshapeContext
  {
    private final IGraph graph;
    private final INode node;
    private final IInputModeContext context;
    private final IReshapeHandler reshapeHandler;
    private final RectD originalBounds;
    private RectD currentBounds;

    /**
     * Starts the reshape of the node.
     */
    public GroupReshapeContext(IGraph graph, INode node, IInputModeContext context) {
      this.graph = graph;
      this.node = node;
      this.context = context;
      this.reshapeHandler = node.lookup(IReshapeHandler.class);
      if (reshapeHandler != null) {
        reshapeHandler.initializeReshape(context);
        this.originalBounds = RectangleExtensions.toRectD(reshapeHandler.getBounds());
      } else {
        this.originalBounds = RectangleExtensions.toRectD(node.getLayout());
      }
      this.currentBounds = originalBounds;
    }

    /**
     * Gives the node the new bounds.
     */
    public void reshape(RectD bounds) {
      currentBounds = bounds;
      if (reshapeHandler != null) {
        reshapeHandler.handleReshape(context, originalBounds, bounds);
      } else {
        graph.setBounds(node, bounds);
      }
    }

    /**
     * Gives the node its original bounds back.
     */
    public void cancel() {
      if (reshapeHandler != null) {
        reshapeHandler.cancelReshape(context, originalBounds);
      } else {
        graph.setBounds(node, originalBounds);
      }
    }

    /**
     * Ends the reshape; the node keeps the last bounds it was given.
     */
    public void finish() {
      if (reshapeHandler != null) {
        reshapeHandler.reshapeFinished(context, originalBounds, currentBounds);
      }
    }
  }
}
