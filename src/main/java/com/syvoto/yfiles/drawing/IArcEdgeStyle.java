package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.system.Pen;

/**
 * The style of edges drawn as an arc from the source to the target port.
 */
public interface IArcEdgeStyle extends IEdgeStyle, IArrowOwner {
  Pen getPen();

  /**
   * Returns how far the arc bulges out from the straight line, in world units or, if
   * {@link #isRatio() ratio} is set, relative to the length of the line.
   */
  double getHeight();

  /**
   * Tells whether the height is relative to the length of the line.
   */
  boolean isRatio();
}
