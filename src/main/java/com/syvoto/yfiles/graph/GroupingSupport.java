package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IEnumerable;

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
}
