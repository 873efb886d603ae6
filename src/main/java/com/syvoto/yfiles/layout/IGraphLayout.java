/*
 * Geometry of a graph looked up by its node and edge objects.
 */
package com.syvoto.yfiles.layout;

public interface IGraphLayout {

  public INodeLayout getNodeLayout(Object node);

  public IEdgeLayout getEdgeLayout(Object edge);

  public INodeLabelLayout[] getNodeLabelLayout(Object node);

  public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge);

  /**
   * Returns the box around the nodes and edge paths of the graph, as a rectangle of either
   * generation: {@link com.syvoto.yfiles.algorithms.Rectangle2D} is one of this type too.
   */
  public com.syvoto.yfiles.algorithms.geom.Rectangle2D getBoundingBox();
}
