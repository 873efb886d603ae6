/*
 * Returns a rectangle as an element's bounds, whatever the canvas context. An IRectangle passed in
 * is read on every call, so a changing rectangle reports its current value, while a RectD is
 * turned into an immutable rectangle once. The shared EMPTY and UNBOUND instances cover elements
 * without size and elements without limit.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;

/**
 * Helper class that provides a reusable instance for both predefined bounds as well as bounds
 * that provide their value only later.
 */
public class BoundsProvider implements IBoundsProvider {
  /**
   * An empty implementation for situations where an element does not take up space.
   * This implementation returns {@link com.syvoto.yfiles.geometry.RectD#getEmpty()}, e.g. in
   * {@link #getBounds(com.syvoto.yfiles.canvas.ICanvasContext)}.
   */
  public static final IBoundsProvider EMPTY = new BoundsProvider(RectD.getEmpty());

  /**
   * The unbound implementation for situations where an element has no fixed size and can grow as large
   * as necessary.
   * This implementation returns {@link com.syvoto.yfiles.geometry.RectD#getInfinite()}, e.g. in
   * {@link #getBounds(com.syvoto.yfiles.canvas.ICanvasContext)}.
   */
  public static final IBoundsProvider UNBOUND = new BoundsProvider(RectD.getInfinite());

  private final IRectangle bounds;

  /**
   * Initializes the provider with the provided instance.
   *
   * @param bounds the provided instance.
   */
  public BoundsProvider(IRectangle bounds) {
    this.bounds = bounds;
  }
  
  public BoundsProvider(RectD bounds) {
    // The RectD is converted to an immutable rectangle, so bounds built this way never change.
    this.bounds = bounds.toImmutableRectangle();
  }

  /**
   * See {@link com.syvoto.yfiles.drawing.IBoundsProvider#getBounds(com.syvoto.yfiles.canvas.ICanvasContext)}
   */
  @Override
  public final RectD getBounds(final ICanvasContext context) {
    // Builds a new RectD from the rectangle's current values on each call; the context is not
    // used.
    return RectD.fromRectangle(bounds);
  }
}
