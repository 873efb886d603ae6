package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILookup;

/**
 * The context of a canvas: its zoom, the radius for hit tests and the canvas control itself.
 */
public interface ICanvasContext extends ILookup {
  /**
   * Gets the zoom of the canvas.
   */
  double getZoom();

  /**
   * Gets the radius around a point, in world coordinates, within which a hit test counts as a hit.
   */
  double getHitTestRadius();

  /**
   * Gets the canvas control of this context.
   */
  CanvasControl getCanvasControl();
}
