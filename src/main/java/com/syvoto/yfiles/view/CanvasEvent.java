package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

/**
 * A base class for events fired by the {@link CanvasControl container component}.
 */
public class CanvasEvent extends Event implements IEventArgs {

  /**
   * Base type for all canvas events.
   */
  public static final EventType<CanvasEvent> ANY = new EventType<CanvasEvent>(Event.ANY, "CANVAS");

  /**
   * This event is sent before the canvas begins updating its visual representation.
   */
  public static final EventType<CanvasEvent> UPDATING = new EventType<CanvasEvent>(ANY, "UPDATING");

  /**
   * This event is sent after the canvas completes the update of its visual representation.
   */
  public static final EventType<CanvasEvent> UPDATED = new EventType<CanvasEvent>(ANY, "UPDATED");

  /**
   * Constructs a new {@code CanvasEvent} that has the given component as its source, the
   * given type, and using the given {@code EventTarget} as its target.
   * @param source The event source.
   * @param target The event target.
   * @param type The type of the event.
   */
  public CanvasEvent( CanvasControl source, EventTarget target, EventType<? extends Event> type ) {
    // Source is stored as the canvas control, which getCanvasControl casts back.
    super( source, target, type );
  }

  /**
   * Gets the {@link CanvasControl} from which this event originated.
   */
  public CanvasControl getCanvasControl() {
    // The cast holds as long as events are built through this constructor; a copy with another
    // source could fail the cast.
    return (CanvasControl) getSource();
  }
}
