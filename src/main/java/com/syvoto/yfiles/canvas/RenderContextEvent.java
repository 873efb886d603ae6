package com.syvoto.yfiles.canvas;

import com.syvoto.yfiles.drawing.IRenderContext;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * An event that carries the render context of a painting pass of a {@link CanvasControl}. Handlers
 * of {@link #PREPARE} may replace the context; the canvas then paints with the replaced one.
 */
public class RenderContextEvent extends Event {
  public static final EventType<RenderContextEvent> ANY = new EventType<RenderContextEvent>(Event.ANY, "RENDER_CONTEXT_ANY");

  /**
   * Fired before the visuals are updated.
   */
  public static final EventType<RenderContextEvent> PREPARE = new EventType<RenderContextEvent>(ANY, "RENDER_CONTEXT_PREPARE");

  private IRenderContext context;

  public RenderContextEvent(Object source, EventType<? extends RenderContextEvent> eventType, IRenderContext context) {
    super(source, null, eventType);
    this.context = context;
  }

  public final IRenderContext getContext() {
    return context;
  }

  public final void setContext(IRenderContext value) {
    context = value;
  }
}
