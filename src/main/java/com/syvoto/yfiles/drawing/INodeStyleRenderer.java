package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.graph.INode;

/**
 * The renderer of node styles.
 */
public interface INodeStyleRenderer extends IStyleRenderer<INode, INodeStyle> {
  /**
   * Returns the outline of the node in the given style.
   */
  IShapeGeometry getShapeGeometry(INode node, INodeStyle style);
}
