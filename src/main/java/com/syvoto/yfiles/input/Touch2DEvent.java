/*
 * Wraps a touch as a JavaFX input event carrying a world-coordinate location, the touch point it
 * came from and a tap count. Recognizers tell events apart by their event type, by whether the
 * touch point is the primary finger, and by the tap count.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.geometry.PointD;

import javafx.event.EventType;
import javafx.scene.input.InputEvent;

/**
 * A touch event in world coordinates, as the canvas passes it to the input modes.
 */
public class Touch2DEvent extends InputEvent implements EventArgs {
  /**
   * Every type below has ANY as its supertype, so a handler registered for ANY receives all touch
   * events, and ANY itself sits under InputEvent.ANY.
   */
  public static final EventType<Touch2DEvent> ANY = new EventType<Touch2DEvent>(InputEvent.ANY, "TOUCH2D_ANY");
  public static final EventType<Touch2DEvent> NONE = new EventType<Touch2DEvent>(ANY, "TOUCH2D_NONE");
  public static final EventType<Touch2DEvent> DOWN = new EventType<Touch2DEvent>(ANY, "TOUCH2D_DOWN");
  public static final EventType<Touch2DEvent> MOVED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_MOVED");
  public static final EventType<Touch2DEvent> UP = new EventType<Touch2DEvent>(ANY, "TOUCH2D_UP");
  public static final EventType<Touch2DEvent> ENTERED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_ENTERED");
  public static final EventType<Touch2DEvent> TAPPED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_TAPPED");
  public static final EventType<Touch2DEvent> LONG_PRESS = new EventType<Touch2DEvent>(ANY, "TOUCH2D_LONG_PRESS");

  private final PointD location;
  private final Touch2DPoint device;
  private final int tapCount;

  public Touch2DEvent(Object source, EventType<Touch2DEvent> eventType, PointD location, Touch2DPoint device) {
    // Events other than taps get a tap count of 0.
    this(source, eventType, location, device, 0);
  }

  public Touch2DEvent(Object source, EventType<Touch2DEvent> eventType, PointD location, Touch2DPoint device, int tapCount) {
    super(source, NULL_SOURCE_TARGET, eventType);
    this.location = location.clone();
    this.device = device;
    this.tapCount = tapCount;
  }

  @Override
  public final EventType<Touch2DEvent> getEventType() {
    // This unchecked cast holds because both constructors accept only EventType<Touch2DEvent>.
    return (EventType<Touch2DEvent>) super.getEventType();
  }

  public final PointD getLocation() {
    return location.clone();
  }

  /**
   * Returns the touch point, which tells the finger.
   */
  public final Touch2DPoint getDevice() {
    return device;
  }

  /**
   * Returns the number of taps in a row, for {@link #TAPPED} events.
   */
  public final int getTapCount() {
    // The tap count is 1 for a single tap and 2 for the second tap of a double tap.
    return tapCount;
  }
}
