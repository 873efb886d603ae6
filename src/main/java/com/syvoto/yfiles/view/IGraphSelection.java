package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IModelItem;

/**
 * The selection of the items of a graph: nodes, edges, labels, ports and bends in one selection model.
 */
public interface IGraphSelection extends ISelectionModel<IModelItem> {
}
