package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.graph.IPort;

/**
 * Extracts all necessary information from an {@link IPortStyle} to let a specific {@link ICanvasObject} represent a
 * {@link IPort}: each getter asks the renderer of the port's current style.
 */
public class PortStyleDescriptor implements ICanvasObjectDescriptor {
  /**
   * Shared descriptor; it holds no state, so one instance serves all ports.
   */
  public static final ICanvasObjectDescriptor INSTANCE = new PortStyleDescriptor();

  public PortStyleDescriptor() {
  }

  @Override
  public final IVisualCreator getVisualCreator(Object userData) {
    IPort port = (IPort) userData;
    IPortStyle style = port.getStyle();
    // A port without a style yields null here and in the other getters.
    return style != null ? style.getRenderer().getVisualCreator(port, style) : null;
  }

  @Override
  public boolean isDirty(ICanvasObject canvasObject, ICanvasContext context) {
    // Every canvas object is reported dirty, so its visual is updated whenever the canvas paints.
    return true;
  }

  @Override
  public final IBoundsProvider getBoundsProvider(Object userData) {
    IPort port = (IPort) userData;
    IPortStyle style = port.getStyle();
    return style != null ? style.getRenderer().getBoundsProvider(port, style) : null;
  }

  @Override
  public final IVisibilityTest getVisibilityTest(Object userData) {
    IPort port = (IPort) userData;
    IPortStyle style = port.getStyle();
    return style != null ? style.getRenderer().getVisibilityTest(port, style) : null;
  }

  @Override
  public final IHitTestable getHitTestable(Object userData) {
    IPort port = (IPort) userData;
    IPortStyle style = port.getStyle();
    return style != null ? style.getRenderer().getHitTestable(port, style) : null;
  }
}
