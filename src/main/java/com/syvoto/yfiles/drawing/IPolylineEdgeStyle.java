package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.system.Pen;

/**
 * The style of edges drawn as straight segments through their bends.
 */
public interface IPolylineEdgeStyle extends IEdgeStyle, IArrowOwner {
  /**
   * Returns the pen of the path.
   */
  Pen getPen();

  /**
   * Returns the length by which the corners at the bends are rounded; 0 draws sharp corners.
   */
  double getSmoothing();
}
