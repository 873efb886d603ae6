package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.view.IRenderContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;

/**
 * Creates the drop shadows of rounded plates. The shadow images of a radius are made once by a
 * {@link ShadowPainter} and shared through a cache of weak references keyed on the rounded radius,
 * so a painter can be collected once no visual uses it any more. The shadow is sized from the
 * {@link ResizableGroup} it is drawn for.
 */
class ShinyPlateGlossFactory {
  /**
   * The painters' images are cut from 32 pixel tiles with a 16 pixel margin, so a larger ring does
   * not fit.
   */
  private static final int MAX_RADIUS = 16;

  private final Map<Integer, WeakReference<ShadowPainter>> painterCache = new HashMap<>();

  /**
   * The painter used by the last create; an update keeps it while it still matches the radius.
   */
  private ShadowPainter currentPainter;

  private ResizableGroup sizeSource;

  private double radius;

  /**
   * Creates a factory for shadows of the given group's size.
   * @param sizeSource provides the size of the shadowed element
   */
  ShinyPlateGlossFactory(ResizableGroup sizeSource) {
    this.sizeSource = sizeSource;
  }

  /**
   * Sets the corner radius of the shadow that the next create or update draws.
   */
  public void setRadius(double radius) {
    this.radius = radius;
  }

  /**
   * Creates a shadow for the size of the given group.
   * @param context the render context
   * @param sizeSource the group whose size the shadow takes; it is also used by later updates
   * @return the shadow visual
   */
  public Node createVisual(IRenderContext context, ResizableGroup sizeSource) {
    this.sizeSource = sizeSource;
    currentPainter = getOrCreatePainter(radius);
    return currentPainter.createShadowNode(this.sizeSource.getSize());
  }

  /**
   * Fits the given shadow visual to the size of the given group, or creates a new one if the radius
   * has changed since the visual was made.
   * @param context the render context
   * @param oldVisual the shadow visual created before
   * @param sizeSource the group whose size the shadow takes
   * @return the updated or new shadow visual
   */
  public Node updateVisual(IRenderContext context, Node oldVisual, ResizableGroup sizeSource) {
    this.sizeSource = sizeSource;
    if (currentPainter != null && currentPainter.matchesSize(Math.min(radius, MAX_RADIUS))) {
      return currentPainter.wrapNode(oldVisual, this.sizeSource.getSize());
    }
    return createVisual(context, sizeSource);
  }

  /**
   * Gets the cached painter for the radius, rounded and limited to {@link #MAX_RADIUS}, or makes
   * and caches a new one if there is none or it has been collected.
   */
  private ShadowPainter getOrCreatePainter(double radius) {
    int key = radius > MAX_RADIUS ? MAX_RADIUS : (int) Math.round(radius);
    WeakReference<ShadowPainter> reference = painterCache.get(key);
    ShadowPainter painter = reference != null ? reference.get() : null;
    if (painter == null) {
      painter = new ShadowPainter(key);
      painterCache.put(key, new WeakReference<>(painter));
    }
    return painter;
  }
}
