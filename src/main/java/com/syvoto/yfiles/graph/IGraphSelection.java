package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;

/**
 * The selection of the items of a graph, with a selection model for each kind of item.
 */
public interface IGraphSelection extends ISelectionModel<IModelItem>
{
  ISelectionModel<INode> getSelectedNodes();

  ISelectionModel<IEdge> getSelectedEdges();

  ISelectionModel<ILabel> getSelectedLabels();

  ISelectionModel<IPort> getSelectedPorts();

  ISelectionModel<IBend> getSelectedBends();
}
