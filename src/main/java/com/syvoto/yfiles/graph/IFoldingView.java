package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.model.IModelItem;

/**
 * A folded view of the master graph of a {@link FoldingManager}: its graph shows the master graph
 * with the items of collapsed groups hidden.
 */
public interface IFoldingView
{
  /**
   * Gets the graph of this view.
   */
  IGraph getGraph();

  /**
   * Gets the manager whose master graph this view shows.
   */
  FoldingManager getManager();

  /**
   * Gets the master item that the given item of this view represents.
   */
  <T extends IModelItem> T getMasterItem(T item);

  /**
   * Gets the item of this view that represents the given master item.
   */
  <T extends IModelItem> T getViewItem(T item);

  /**
   * Whether the given node of this view is an expanded group node.
   */
  boolean isExpanded(INode node);

  /**
   * Gets the master node whose content this view shows.
   */
  INode getLocalRoot();

  /**
   * Gets the master node that the given node of this view stands for.
   */
  default INode getMasterNode(INode node) {
    return getMasterItem(node);
  }

  /**
   * Gets what the given node of this view stands for: its master node, and whether it is a
   * collapsed group node whose appearance is kept for that master node.
   */
  FoldedGraph.NodeMasterInfo getNodeState(INode node);
}
