package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

/**
 * Keeps the nodes of a graph in a hierarchy of group nodes. Nodes created in the graph start at
 * the top level; removed nodes leave the hierarchy, their children move up to the removed node's
 * parent.
 */
public class GroupedGraph implements IGroupedGraph
{
  private final IGraph graph;
  private final IHierarchy<INode> hierarchy;
  private boolean autoAdjustingGroupNodeBoundsEnabled = true;
  private INodeDefaults groupNodeDefaults;

  private final ItemEventHandler<INode> nodeAddedHandler = new ItemEventHandler<INode>() {
    public void handle(Object sender, ItemEventArgs<INode> args) {
      if (!hierarchy.contains(args.getItem())) {
        hierarchy.addChild(hierarchy.getRoot(), args.getItem());
      }
    }
  };

  private final ItemEventHandler<INode> nodeRemovedHandler = new ItemEventHandler<INode>() {
    public void handle(Object sender, ItemEventArgs<INode> args) {
      if (hierarchy.contains(args.getItem())) {
        hierarchy.remove(args.getItem());
      }
    }
  };

  /**
   * Creates a grouped view of the graph with a new hierarchy, in which all nodes of the graph
   * are at the top level.
   */
  public GroupedGraph(IGraph graph) {
    this(graph, new DefaultHierarchy<INode>(null));
  }

  /**
   * Creates a grouped view of the graph over the given hierarchy; nodes of the graph that the
   * hierarchy doesn't hold yet are put at its top level.
   */
  public GroupedGraph(IGraph graph, IHierarchy<INode> hierarchy) {
    this.graph = graph;
    this.hierarchy = hierarchy;
    this.groupNodeDefaults = graph.getNodeDefaults();
    if (graph instanceof DefaultGraph) {
      ((DefaultGraph) graph).setGroupedGraph(this);
    }
    for (INode node : graph.getNodes()) {
      if (!hierarchy.contains(node)) {
        hierarchy.addChild(hierarchy.getRoot(), node);
      }
    }
    graph.getNodes().addItemAddedListener(nodeAddedHandler);
    graph.getNodes().addItemRemovedListener(nodeRemovedHandler);
  }

  /**
   * Gets the graph whose nodes are grouped.
   */
  public final IGraph getGraph() {
    return graph;
  }

  public final IHierarchy<INode> getHierarchy() {
    return hierarchy;
  }

  public final void setParent(INode node, INode parent) {
    hierarchy.setParent(node, parent);
  }

  public final boolean isAutoAdjustingGroupNodeBoundsEnabled() {
    return autoAdjustingGroupNodeBoundsEnabled;
  }

  public final void setAutoAdjustingGroupNodeBoundsEnabled(boolean value) {
    autoAdjustingGroupNodeBoundsEnabled = value;
  }

  public final INodeDefaults getGroupNodeDefaults() {
    return groupNodeDefaults;
  }

  public final void setGroupNodeDefaults(INodeDefaults value) {
    groupNodeDefaults = value;
  }

  /**
   * Stops following the node changes of the graph; the hierarchy keeps its state.
   */
  public void dispose() {
    graph.getNodes().removeItemAddedListener(nodeAddedHandler);
    graph.getNodes().removeItemRemovedListener(nodeRemovedHandler);
  }
}
