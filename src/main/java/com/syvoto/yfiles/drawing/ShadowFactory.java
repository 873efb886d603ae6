/*
 * Produces shadow visuals for a VisualGroup2 by reusing ShadowFrameRenderer instances from a cache
 * of weak references keyed on color and rounded size. createVisual gets a renderer for the current
 * size and color, applies the x and y offsets as padding, and builds a node sized from sizeSource.
 * updateVisual keeps the renderer held in currentShadow while its size and color still match the
 * settings, and otherwise starts over through the cache. Every cache lookup counts as a request,
 * and after cacheLimit requests trimCache drops entries whose renderers were collected and adapts
 * the limit. The createVisualFor and updateVisualFor variants replace sizeSource before
 * delegating, so it must be set before either path runs.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Internal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.scene.paint.Color;

/**
 * Internal class that manages a cache of shadows.
 */
class ShadowFactory implements IVisualCreator
{
  /**
   * Maps a key built from the color hash and rounded size to a weak reference, so cached renderers
   * can be collected once no visual holds them; dead entries stay until trimCache removes them.
   */
  private Map<Integer, WeakReference> shadowCache = new HashMap<>();
  /**
   * Lookups since the last trim; reset to zero each time it passes cacheLimit.
   */
  private int requestCount;
  /**
   * Requests allowed between trims; starts at 32, and trimCache never halves it below 32.
   */
  private int cacheLimit = 32;
  /**
   * Renderer used by the last createVisual; updateVisual compares it with the current settings to
   * choose between decorating and recreating.
   */
  private ShadowFrameRenderer currentShadow;
  private VisualGroup2 sizeSource;

  /**
   * The thickness of the shadow.
   */
  private double shadowSize = 0;

  /**
   * The color of the shadow. This will pick up the opacity, too.
   */
  private Color shadowColor = Color.rgb(0, 0, 0, 0.3607843137254902);

  /**
   * The offset of the shadow in x direction.
   */
  private int offsetX = 3;

  /**
   * The offset of the shadow in y direction.
   */
  private int offsetY = 3;

  /**
   * Creates a new instance.
   * @param sizeSource Provides the size of the shadowed element
   */
  ShadowFactory(VisualGroup2 sizeSource) {
    this.sizeSource = sizeSource;
  }

  /**
   * Gets or creates a shadow renderer to be used with the current settings.
   */
  @Internal
  private final ShadowFrameRenderer getOrCreateShadow(double shadowSize, Color shadowColor){
    // Sizes above 16 clamp to 16 and others round to the nearest integer, e.g. 2.5 becomes 3 and
    // 20 becomes 16.
    int shadowSizeRounded = shadowSize > 16 ? 16 : (int)Math.round(shadowSize);

    // The key combines the color hash with the rounded size; collisions are accepted.
    int key = shadowColor.hashCode() * 31 + shadowSizeRounded;

    ShadowFrameRenderer shadow;
    WeakReference cachedRef = shadowCache.get(key);
    Object cached = cachedRef == null ? null : cachedRef.get();
    // A new renderer is made when the key is absent or its referent has been collected; the local
    // variable keeps it reachable until it is returned, since the weak reference alone would not.
    if(cached == null){
      shadow = new ShadowFrameRenderer(shadowSizeRounded, shadowColor);
      shadowCache.put(key, new WeakReference(shadow));
      if(AbstractStyleRenderer.enabled){
        Object peek = shadowCache.get(key).get();
        shadow = peek instanceof ShadowFrameRenderer ? (ShadowFrameRenderer)peek : null;
      }
    } else {
      // The check above read the live referent once and holds it strongly, so it is used here.
      shadow = cached instanceof ShadowFrameRenderer ? (ShadowFrameRenderer)cached : null;
    }

    // Every call counts toward the trim threshold, whether it hit the cache or not.
    requestCount++;
    trimCache();
    return shadow;
  }

  /**
   * Trims the cache.
   */
  private final void trimCache(){
    if(requestCount > cacheLimit){
      int lostShadows = 0;
      // Dead entries are swept only once more than 16 keys are cached; otherwise lostShadows stays
      // 0, which with a non-empty cache counts as few lost and doubles the limit.
      if(shadowCache.size() > 16){
        // Dead entries are gathered first and removed in a second pass, so the map is not changed
        // while its entry set is being iterated.
        ArrayList deadShadows = new ArrayList();
        Iterator iterator = shadowCache.entrySet().iterator();
        while(iterator.hasNext()){
          Map.Entry entry = (Map.Entry)iterator.next();
          if(((WeakReference)entry.getValue()).get() == null){
            deadShadows.add(entry);
          }
        }
        lostShadows = deadShadows.size();
        iterator = deadShadows.iterator();
        while(iterator.hasNext()){
          Map.Entry entry = (Map.Entry)iterator.next();
          shadowCache.remove(entry.getKey());
        }
      }

      // Grow the limit when few shadows were lost, shrink it when many were lost
      if(lostShadows < shadowCache.size() * 0.05){
        // The size used here is taken after removal, e.g. with 100 entries left, fewer than 5 lost
        // doubles the limit (capped by the constant), more than 50 lost halves it to no less than
        // 32, and anything between leaves it unchanged.
        cacheLimit = (int)Math.min(cacheLimit*2,8.589934588000001E08);
      } else if(lostShadows > shadowCache.size() * 0.5){
        cacheLimit = Math.max(cacheLimit/2,32);
      }
      requestCount = 0;
    }
  }

  public void setSizeSource(VisualGroup2 sizeSource){
    this.sizeSource = sizeSource;
  }

  public javafx.scene.Node createVisualFor(final IRenderContext context, VisualGroup2 sizeSource) {
    // The replaced source is also used by later updateVisual calls.
    this.sizeSource = sizeSource;
    return createVisual(context);
  }

  public javafx.scene.Node updateVisualFor(final IRenderContext context, javafx.scene.Node oldNode, VisualGroup2 sizeSource) {
    this.sizeSource = sizeSource;
    return updateVisual(context, oldNode);
  }

  @Override
  public javafx.scene.Node createVisual(final IRenderContext context) {
    currentShadow = getOrCreateShadow(shadowSize, shadowColor);
    currentShadow.setPaddingX(offsetX);
    currentShadow.setPaddingY(offsetY);

    return currentShadow.createShadowNode(this.sizeSource.getSize());
  }

  @Override
  public javafx.scene.Node updateVisual(final IRenderContext context, final javafx.scene.Node oldNode) {
    if (null == currentShadow) {
      return createVisual(context);
    } else {
      // Compares the renderer's size against the unrounded shadowSize and compares colors by hash
      // only; any mismatch drops the renderer and goes back through the cache.
      if (currentShadow.getSize() == shadowSize && currentShadow.getShadowColor().hashCode() == shadowColor.hashCode()) {
        currentShadow.setPaddingX(offsetX);
        currentShadow.setPaddingY(offsetY);

        // Decorates the existing node with the current size instead of building a new one.
        return currentShadow.decorate(oldNode, sizeSource.getSize());
      } else {
        currentShadow = null;
        return createVisual(context);
      }
    }
  }

  /**
   * Gets the thickness of the shadow.
   */

  public double getShadowSize() {
    return shadowSize;
  }

  /**
   * Sets the thickness of the shadow.
   */

  public void setShadowSize(double value) {
    shadowSize = value;
  }

  /**
   * Gets the color of the shadow.
   */


  public Color getShadowColor() {
    return shadowColor;
  }

  /**
   * Sets the color of the shadow.
   */


  public void setShadowColor(Color value) {
    shadowColor = value;
  }

  /**
   * Gets the offset of the shadow in x direction.
   */

  public int getOffsetX() {
    return offsetX;
  }

  /**
   * Sets the offset of the shadow in x direction.
   */

  public void setOffsetX(int value) {
    offsetX = value;
  }

  /**
   * Gets the offset of the shadow in y direction.
   */

  public int getOffsetY() {
    return offsetY;
  }

  /**
   * Sets the offset of the shadow in y direction.
   */

  public void setOffsetY(int value) {
    offsetY = value;
  }
}
