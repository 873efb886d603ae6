package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.view.input.IInputModeContext;

/**
 * Utility interface that resolves related items while graph items are copied.
 * @see GraphCopier
 */
interface ModelItemResolver
{
  /**
   * Resolves the owner of the given label.
   * @param copy The label
   * @return The owner of the label.
   */
  ILabelOwner getLabelOwner(final ILabel copy);

  /**
   * Resolves the owner of the given port.
   * @param copy The port
   * @return The owner of the port.
   */
  IPortOwner getPortOwner(final IPort copy);

  /**
   * Resolves the edge of the given bend.
   * @param bend The bend
   * @return The edge of the bend.
   */
  IEdge getBendEdge(final IBend bend);

  /**
   * Resolves the source or target port of the given edge.
   * @param edge The edge
   * @param isSourcePort Whether the source port is requested.
   * @return The requested port of the edge.
   */
  IPort getPortForEdge(final IEdge edge, final boolean isSourcePort);

  /**
   * Resolves the node that corresponds to the given node.
   * @param copy The node
   * @return The corresponding node.
   */
  INode getNodeMapping(final INode copy);

  /**
   * Calculates the label model parameter to apply to the copy.
   * @param copier The current graph copier that orchestrates the copy.
   * @param targetGraph The target graph.
   * @param original The original item to copy.
   * @param copy The label owner that is in charge of the new label.
   * @return The label model parameter for the new label.
   */
  ILabelModelParameter createLabelModelParameter(final GraphCopier copier, final IGraph targetGraph, final ILabel original, final ILabelOwner copy);

  /**
   * Calculates the port location model parameter to apply to the copy.
   * @param copier The current graph copier that orchestrates the copy.
   * @param targetGraph The target graph.
   * @param original The original item to copy.
   * @param copy The port owner that is in charge of the new port.
   * @return The port location model parameter for the new port.
   */
  IPortLocationModelParameter createPortLocationModelParameter(final GraphCopier copier, final IGraph targetGraph, final IPort original, final IPortOwner copy);

  /**
   * Looks up corresponding edge for states.
   * @param edge The master item
   * @param state The state information for the corresponding edge
   * @return The corresponding edge of the requested state
   */
  IEdge getStateEdge(final IEdge edge, final FoldingEdgeStateId state);

  /**
   * Looks up corresponding IInputModeContext instance for states.
   * @return IInputModeContext instance
   */
  IInputModeContext getInputModeContext();
}
