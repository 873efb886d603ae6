/*
 * Geometry of a graph looked up by its node and edge objects.
 */
package com.syvoto.yfiles.layout;

public interface IGraphLayout {

  public INodeLayout getNodeLayout(Object node);

  public IEdgeLayout getEdgeLayout(Object edge);

  public INodeLabelLayout[] getNodeLabelLayout(Object node);

  public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge);
}
