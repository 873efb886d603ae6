/*
 * Shared base of the void style renderers. Each getter ignores its item and style and returns a
 * shared constant helper, so every item looks the same. Subclasses add only the extra geometry or
 * size methods that their renderer interface requires.
 */
package com.syvoto.yfiles.common.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.drawing.BoundsProvider;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IMarqueeTestable;
import com.syvoto.yfiles.drawing.IStyleRenderer;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.MarqueeTestable;
import com.syvoto.yfiles.drawing.VisibilityTest;
import com.syvoto.yfiles.drawing.VoidVisualCreator;
import com.syvoto.yfiles.support.Lookups;

/**
 * The base of the renderers of the void styles: nothing is painted, hit or found in a marquee, and
 * the item takes no space.
 */
abstract class VoidStyleRenderer<TItem, TStyle> implements IStyleRenderer<TItem, TStyle> {
  @Override
  public IVisualCreator getVisualCreator(TItem item, TStyle style) {
    // One shared creator serves every item.
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  public IBoundsProvider getBoundsProvider(TItem item, TStyle style) {
    return BoundsProvider.EMPTY;
  }

  @Override
  public IHitTestable getHitTestable(TItem item, TStyle style) {
    // The constant helpers make the item never hit, never caught by a marquee and never visible in
    // any clip.
    return HitTestable.NEVER;
  }

  @Override
  public IMarqueeTestable getMarqueeTestable(TItem item, TStyle style) {
    return MarqueeTestable.NEVER;
  }

  @Override
  public IVisibilityTest getVisibilityTest(TItem item, TStyle style) {
    return VisibilityTest.NEVER;
  }

  @Override
  public ILookup getContext(TItem item, TStyle style) {
    // An empty lookup, so the renderer offers no further services for the item.
    return Lookups.EMPTY;
  }
}
