package com.syvoto.yfiles.graph;

/**
 * A graph whose nodes are nested in group nodes; the nesting is kept in a hierarchy of the nodes.
 */
public interface IGroupedGraph
{
  /**
   * Gets the graph whose nodes are grouped.
   */
  IGraph getGraph();

  /**
   * Gets the hierarchy of the nodes; its root stands for the graph itself.
   */
  IHierarchy<INode> getHierarchy();

  /**
   * Moves a node into another group node, or to the top level for the root of the hierarchy.
   */
  void setParent(INode node, INode parent);

  /**
   * Gets whether group nodes grow and shrink with their children.
   */
  boolean isAutoAdjustingGroupNodeBoundsEnabled();

  void setAutoAdjustingGroupNodeBoundsEnabled(boolean value);

  /**
   * Gets the defaults for new group nodes.
   */
  INodeDefaults getGroupNodeDefaults();

  void setGroupNodeDefaults(INodeDefaults value);
}
