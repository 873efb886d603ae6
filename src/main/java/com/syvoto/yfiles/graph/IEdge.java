package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.IEdgeStyle;

/**
 * An edge of an {@link IGraph}: connects a source port with a target port through its bends.
 */
public interface IEdge extends IPortOwner, ILabeledItem
{
  /**
   * Gets the port the edge starts at.
   */
  IPort getSourcePort();

  /**
   * Gets the port the edge ends at.
   */
  IPort getTargetPort();

  /**
   * Gets the bends of the edge, from the source to the target.
   */
  IListEnumerable<IBend> getBends();

  /**
   * Gets the style that draws the edge.
   */
  IEdgeStyle getStyle();
}
