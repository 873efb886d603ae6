/*
 * Binds a port to template content. The two internal entry points cast the style to
 * TemplatePortStyle and forward to initializeFrom, for a new visual, or to updateFor, for an
 * existing one. Both refresh the inherited state and then hand the port's tag to setContent
 * whenever it differs from the tag used last time.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;

@Obfuscation(stripAfterObfuscation = false, exclude = true)
public class PortTemplate extends AbstractGraphItemTemplate<IPort> {

  /**
   * The cast throws ClassCastException for any style that is not a TemplatePortStyle; the same
   * holds in updateForInternal.
   */
  public void initializeFromInternal(IRenderContext canvasContext, IPort port, IPortStyle style) {
    initializeFrom(canvasContext, port, (TemplatePortStyle)style);
  }

  public void updateForInternal(IRenderContext canvasContext, IPort port, IPortStyle style) {
    updateFor(canvasContext, port, (TemplatePortStyle)style);
  }

  protected void initializeFrom(IRenderContext context, IPort item, TemplatePortStyle style) {
    // A null context leaves the canvas null instead of failing.
    setCanvas(context != null ? context.getCanvasControl() : null);
    setItem(item);
    updateState(context, item, style);
    updateContent(style, item);
  }

  protected void updateFor(IRenderContext canvasContext, IPort item, TemplatePortStyle style) {
    updateState(canvasContext, item, style);
    updateContent(style, item);
  }

  protected void updateContent(TemplatePortStyle style, IPort po) {

    ILookup results = getCanvas() == null ? ILookup.EMPTY : getCanvas();

    // and finally update the data context for the content
    Object newContextObject = po.getTag();
    // The comparison is by reference, so an equal but distinct tag object still resets the
    // content, while the identical tag skips setContent.
    if (lastContentObject != newContextObject) {
      lastContentObject = newContextObject;
      // tag has changed, update it
      setContent(newContextObject);
    }
  }
}
