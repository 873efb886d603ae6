package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.IEdge;

/**
 * The style of an edge.
 */
public interface IEdgeStyle extends IModelItemStyle<IEdge> {
  /**
   * Returns the renderer that paints edges with this style.
   * @return the renderer
   */
  IEdgeStyleRenderer getRenderer();
}
