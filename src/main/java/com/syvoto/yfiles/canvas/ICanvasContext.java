package com.syvoto.yfiles.canvas;

import com.syvoto.util.ILookup;

/**
 * The context in which canvas objects are measured and hit-tested.
 */
public interface ICanvasContext extends ILookup {
  /**
   * Returns the zoom of the canvas: the number of view pixels per world unit.
   * @return the zoom
   */
  double getZoom();

  /**
   * Returns the radius in world coordinates within which a point counts as hitting an item.
   * @return the hit test radius
   */
  double getHitTestRadius();

  /**
   * Returns the canvas this context belongs to.
   * @return the canvas or <code>null</code>
   */
  CanvasControl getCanvas();
}
