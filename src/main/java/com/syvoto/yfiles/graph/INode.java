package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.IRectangle;

/**
 * A node of an {@link IGraph}: a rectangle in the world coordinates with a style, ports and
 * labels.
 */
public interface INode extends IPortOwner, ILabeledItem
{
  /**
   * Gets the bounds of the node; the instance reflects later changes made through
   * {@link IGraph#setBounds(INode, com.syvoto.yfiles.geometry.RectD)}.
   * @return The layout of the node.
   */
  IRectangle getLayout();

  /**
   * Gets the style that draws the node.
   * @return The style.
   */
  INodeStyle getStyle();
}
