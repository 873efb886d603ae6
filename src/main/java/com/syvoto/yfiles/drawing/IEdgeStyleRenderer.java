package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.IEdge;

/**
 * The renderer of edge styles.
 */
public interface IEdgeStyleRenderer extends IStyleRenderer<IEdge, IEdgeStyle> {
  /**
   * Returns the path of the edge in the given style.
   */
  IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle style);
}
