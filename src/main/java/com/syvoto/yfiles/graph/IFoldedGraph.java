package com.syvoto.yfiles.graph;

/**
 * A view of the master graph of a {@link FoldingManager} in which group nodes can be collapsed:
 * each node of the view represents a node of the master graph.
 */
public interface IFoldedGraph extends IFoldingView
{
  /**
   * Gets the manager that holds the master graph of this view.
   */
  FoldingManager getManager();

  /**
   * Gets the graph of the view.
   */
  IGraph getGraph();

  /**
   * Gets the grouping of the graph of the view.
   */
  IGroupedGraph getGroupedGraph();

  /**
   * Gets the grouping of the nodes of the graph of the view.
   */
  IHierarchy<INode> getHierarchy();

  /**
   * Gets the master node whose content the view shows; the root of the master hierarchy for the
   * whole graph.
   */
  INode getLocalRoot();

  /**
   * Gets the node of the view that represents the given master node, or <code>null</code>.
   */
  INode getRepresentative(INode masterNode);

  /**
   * Gets the item of the view that represents the given master item (a port, edge, bend or label
   * of the master graph), or <code>null</code>.
   */
  <T extends com.syvoto.yfiles.model.IModelItem> T getRepresentative(com.syvoto.yfiles.model.IModelItem masterItem);

  /**
   * Gets the item of the master graph that the given item of the view represents, or
   * <code>null</code>.
   */
  <T extends com.syvoto.yfiles.model.IModelItem> T getMaster(com.syvoto.yfiles.model.IModelItem viewItem);

  /**
   * Gets the master item that the given item of the view represents, as {@link #getMaster}.
   */
  @Override
  default <T extends com.syvoto.yfiles.model.IModelItem> T getMasterItem(T item) {
    return getMaster(item);
  }

  /**
   * Gets the item of the view that represents the given master item, as {@link #getRepresentative}.
   */
  @Override
  default <T extends com.syvoto.yfiles.model.IModelItem> T getViewItem(T item) {
    return getRepresentative((com.syvoto.yfiles.model.IModelItem) item);
  }

  /**
   * Whether the given item of the view is a dummy, i.e. stands in the view for master items
   * (a collapsed group node, an edge between collapsed nodes, or an item of such a dummy) rather
   * than showing one of them as it is.
   */
  boolean isDummy(com.syvoto.yfiles.model.IModelItem viewItem);

  /**
   * Whether the given group node of the view shows its content.
   */
  boolean isExpanded(INode groupNode);

  /**
   * Collapses the given group node of the view: its content is hidden and the node stands for it.
   */
  void collapse(INode groupNode);

  /**
   * Expands the given collapsed group node of the view, so that it shows its content again.
   */
  void expand(INode groupNode);

  /**
   * Gets whether the view is no longer valid because its local root is gone from the master
   * graph.
   */
  boolean isInvalid();
}
