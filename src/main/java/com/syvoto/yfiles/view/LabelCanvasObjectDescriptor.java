/*
 * Supplies canvas support for labels by asking each label's current style renderer for its visual
 * creator, bounds, visibility and hit test, and reports labels dirty on every check.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.view.input.IHitTestable;

class LabelCanvasObjectDescriptor implements ICanvasObjectDescriptor {
  @Override
  public final IVisualCreator getVisualCreator(Object item) {
    // Each method casts item to ILabel, so only labels may be passed. The style is read at call
    // time, so a changed style is used on the next query.
    ILabel label = (ILabel) item;
    ILabelStyle style = label.getStyle();
    return style.getRenderer().getVisualCreator(label, style);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
    // labels are always considered dirty
    return true;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(Object item) {
    ILabel label = (ILabel) item;
    ILabelStyle style = label.getStyle();
    return style.getRenderer().getBoundsProvider(label, style);
  }

  @Override
  public final IVisibilityTestable getVisibilityTestable(Object item) {
    ILabel label = (ILabel) item;
    ILabelStyle style = label.getStyle();
    return style.getRenderer().getVisibilityTestable(label, style);
  }

  @Override
  public final IHitTestable getHitTestable(Object item) {
    ILabel label = (ILabel) item;
    ILabelStyle style = label.getStyle();
    return style.getRenderer().getHitTestable(label, style);
  }

}
