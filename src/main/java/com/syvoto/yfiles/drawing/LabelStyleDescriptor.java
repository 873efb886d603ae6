package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.graph.ILabel;

/**
 * Extracts all necessary information from an {@link ILabelStyle} to let a specific {@link ICanvasObject} represent a
 * {@link ILabel}: each getter asks the renderer of the label's current style.
 */
public class LabelStyleDescriptor implements ICanvasObjectDescriptor {
  /**
   * Shared descriptor; it holds no state, so one instance serves all labels.
   */
  public static final ICanvasObjectDescriptor INSTANCE = new LabelStyleDescriptor();

  public LabelStyleDescriptor() {
  }

  @Override
  public final IVisualCreator getVisualCreator(Object userData) {
    ILabel label = (ILabel) userData;
    ILabelStyle style = label.getStyle();
    // A label without a style yields null here and in the other getters.
    return style != null ? style.getRenderer().getVisualCreator(label, style) : null;
  }

  @Override
  public boolean isDirty(ICanvasObject canvasObject, ICanvasContext context) {
    // Every canvas object is reported dirty, so its visual is updated whenever the canvas paints.
    return true;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(Object userData) {
    ILabel label = (ILabel) userData;
    ILabelStyle style = label.getStyle();
    return style != null ? style.getRenderer().getBoundsProvider(label, style) : null;
  }

  @Override
  public final IVisibilityTest getVisibilityTest(Object userData) {
    ILabel label = (ILabel) userData;
    ILabelStyle style = label.getStyle();
    return style != null ? style.getRenderer().getVisibilityTest(label, style) : null;
  }

  @Override
  public final IHitTestable getHitTestable(Object userData) {
    ILabel label = (ILabel) userData;
    ILabelStyle style = label.getStyle();
    return style != null ? style.getRenderer().getHitTestable(label, style) : null;
  }
}
