package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IBend;

/**
 * Interface used to determine which bends are at a given location or inside a given rectangle.
 */
public interface IBendSelectionTester {
  /**
   * Determine which bend, if any, should be returned for the supplied coordinates.
   * @param coords The location in world coordinates to test for.
   * @param context The current context.
   * @return The bend that has been hit.
   */
  public IBend getBend(PointD coords, ICanvasContext context);

  /**
   * Gets all bends inside the given rectangle.
   * @param newBox The rectangle to test.
   * @param context The current context.
   * @return The bends inside the given box.
   */
  public Iterable<IBend> getBends(RectD newBox, ICanvasContext context);
}
