package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.INode;

/**
 * The style of a node.
 */
public interface INodeStyle extends IModelItemStyle<INode> {
  /**
   * Returns the renderer that paints nodes with this style.
   * @return the renderer
   */
  INodeStyleRenderer getRenderer();
}
