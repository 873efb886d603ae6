package com.syvoto.yfiles.canvas;

import com.syvoto.yfiles.geometry.RectD;

/**
 * Keeps the viewport of a canvas within given bounds. Without bounds, every viewport is allowed.
 */
public class ViewportLimiter {
  private RectD bounds;

  public ViewportLimiter() {
  }

  /**
   * Returns the world area the viewport must stay in, or <code>null</code> for no limit.
   */
  public final RectD getBounds() {
    return bounds;
  }

  public final void setBounds(RectD value) {
    bounds = value;
  }

  /**
   * Returns the viewport moved, and if it is larger than the bounds shrunk around its center, so
   * that it lies within the bounds.
   * @param canvasControl the canvas the viewport belongs to
   * @param viewport the suggested viewport
   * @return the allowed viewport
   */
  public RectD limitViewport(CanvasControl canvasControl, RectD viewport) {
    if (bounds == null) {
      return viewport;
    }
    double width = viewport.width;
    double height = viewport.height;
    // A viewport wider or higher than the bounds keeps its aspect ratio while it shrinks.
    double scale = Math.min(1, Math.min(bounds.width / width, bounds.height / height));
    width *= scale;
    height *= scale;
    double centerX = viewport.x + viewport.width / 2;
    double centerY = viewport.y + viewport.height / 2;
    double x = Math.max(bounds.x, Math.min(bounds.x + bounds.width - width, centerX - width / 2));
    double y = Math.max(bounds.y, Math.min(bounds.y + bounds.height - height, centerY - height / 2));
    return new RectD(x, y, width, height);
  }
}
