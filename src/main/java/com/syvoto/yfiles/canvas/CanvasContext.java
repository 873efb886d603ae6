package com.syvoto.yfiles.canvas;

/**
 * A fixed {@link ICanvasContext}: a zoom, a hit test radius in world coordinates, and the canvas
 * that lookups go to.
 */
public class CanvasContext implements ICanvasContext {
  /**
   * A context without a canvas, at zoom 1 with a hit test radius of 3.
   */
  public static final ICanvasContext DEFAULT = new CanvasContext(null, 1, 3);

  private final CanvasControl canvas;
  private final double zoom;
  private final double hitTestRadius;

  /**
   * Creates a context.
   * @param canvas the canvas, or <code>null</code>
   * @param zoom the zoom
   * @param hitTestRadius the hit test radius in world coordinates
   */
  public CanvasContext(CanvasControl canvas, double zoom, double hitTestRadius) {
    this.canvas = canvas;
    this.zoom = zoom;
    this.hitTestRadius = hitTestRadius;
  }

  @Override
  public double getZoom() {
    return zoom;
  }

  @Override
  public double getHitTestRadius() {
    return hitTestRadius;
  }

  @Override
  public CanvasControl getCanvas() {
    return canvas;
  }

  @Override
  public <T> T lookup(Class<T> type) {
    // Without a canvas nothing can be found.
    return canvas != null ? canvas.lookup(type) : null;
  }
}
