package com.syvoto.yfiles.canvas;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * An event that a {@link CanvasControl} fires about its own painting.
 */
public class CanvasEvent extends Event {
  public static final EventType<CanvasEvent> ANY = new EventType<CanvasEvent>(Event.ANY, "CANVAS_ANY");

  /**
   * Fired after the canvas has brought its visuals up to date.
   */
  public static final EventType<CanvasEvent> UPDATED = new EventType<CanvasEvent>(ANY, "CANVAS_UPDATED");

  public CanvasEvent(Object source, EventType<? extends CanvasEvent> eventType) {
    super(source, null, eventType);
  }
}
