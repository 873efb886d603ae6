/*
 * Fills a template from a stripe that uses a TemplateStripeStyle, with the stripe's tag as its
 * content. The package-level entry points cast the general stripe style, so any other style type
 * throws a ClassCastException. initializeFrom binds the canvas and the item before refreshing the
 * state and content, while updateFor only refreshes them.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;

@Obfuscation(stripAfterObfuscation = false, exclude = true)
public class StripeTemplate extends AbstractGraphItemTemplate<IStripe>
{
  void initializeFromInternal(IRenderContext context, IStripe item, IStripeStyle style) {
    initializeFrom(context, item, (TemplateStripeStyle)style);
  }

  void updateForInternal(IRenderContext context, IStripe item, IStripeStyle style) {
    updateFor(context, item, (TemplateStripeStyle)style);
  }

  protected void initializeFrom(IRenderContext context, IStripe item, TemplateStripeStyle style) {
    // A null context leaves the template without a canvas.
    setCanvas(context != null ? context.getCanvasControl(): null);
    setItem(item);
    updateState(context, item, style);
    updateContent(style, item);
  }

  protected void updateFor(IRenderContext context, IStripe item, TemplateStripeStyle style) {
    updateState(context, item, style);
    updateContent(style, item);
  }


  protected void updateContent(TemplateStripeStyle style, IStripe item) {
    ILookup lookup = getCanvas() == null ? ILookup.EMPTY :
                     (!AbstractTemplateStyle.internalFlag ? getCanvas() :getCanvas());
    Object newTag = item.getTag();
    // Compares by reference, so an equal but distinct tag object still replaces the content.
    if(lastContentObject != newTag) {
      lastContentObject = newTag;
      setContent(newTag);
    }
  }
}
