/*
 * Carries one touch in world coordinates together with the touch point that caused it, the
 * modifier keys and a tap count, under a family of event types rooted in the JavaFX input events.
 * Instances are built with no target, so the event is not yet bound to any node. Every field is
 * final, so what a handler reads is what the creator passed in.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEventArgs;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.input.InputEvent;

/**
 * A touch event in world coordinates, as the canvas passes it to the input modes.
 */
public class Touch2DEvent extends InputEvent implements IEventArgs {
  /**
   * Deriving from InputEvent.ANY lets handlers registered for all input events receive these too;
   * each type below derives from ANY, so a handler for ANY sees all of them.
   */
  public static final EventType<Touch2DEvent> ANY = new EventType<Touch2DEvent>(InputEvent.ANY, "TOUCH2D_ANY");
  public static final EventType<Touch2DEvent> NONE = new EventType<Touch2DEvent>(ANY, "TOUCH2D_NONE");
  public static final EventType<Touch2DEvent> DOWN = new EventType<Touch2DEvent>(ANY, "TOUCH2D_DOWN");
  public static final EventType<Touch2DEvent> MOVED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_MOVED");
  public static final EventType<Touch2DEvent> UP = new EventType<Touch2DEvent>(ANY, "TOUCH2D_UP");
  public static final EventType<Touch2DEvent> ENTERED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_ENTERED");
  public static final EventType<Touch2DEvent> EXITED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_EXITED");
  public static final EventType<Touch2DEvent> TAPPED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_TAPPED");
  public static final EventType<Touch2DEvent> LONG_PRESSED = new EventType<Touch2DEvent>(ANY, "TOUCH2D_LONG_PRESSED");
  public static final EventType<Touch2DEvent> LOST_CAPTURE = new EventType<Touch2DEvent>(ANY, "TOUCH2D_LOST_CAPTURE");

  private final PointD location;
  private final Touch2DPoint device;
  /**
   * The keys whose state changed since the last event that reported a change; TouchHandler hands
   * over its pending changes here and then clears them.
   */
  private final ModifierKeys changedModifiers;
  private final ModifierKeys modifiers;
  /**
   * Zero unless the creator passes a count; TouchHandler passes one only for TAPPED.
   */
  private final int tapCount;

  public Touch2DEvent(Object source, EventType<Touch2DEvent> eventType, PointD location, Touch2DPoint device,
      ModifierKeys changedModifiers, ModifierKeys modifiers) {
    // Events other than taps carry a tap count of 0.
    this(source, eventType, location, device, changedModifiers, modifiers, 0);
  }

  public Touch2DEvent(Object source, EventType<Touch2DEvent> eventType, PointD location, Touch2DPoint device,
      ModifierKeys changedModifiers, ModifierKeys modifiers, int tapCount) {
    // Event.NULL_SOURCE_TARGET leaves the target unset.
    super(source, Event.NULL_SOURCE_TARGET, eventType);
    this.location = location;
    this.device = device;
    this.changedModifiers = changedModifiers;
    this.modifiers = modifiers;
    this.tapCount = tapCount;
  }

  @Override
  public final EventType<Touch2DEvent> getEventType() {
    // The cast holds because both constructors accept only an EventType<Touch2DEvent>.
    return (EventType<Touch2DEvent>) super.getEventType();
  }

  public final PointD getLocation() {
    return location;
  }

  /**
   * Gets the touch point that caused the event, or <code>null</code>.
   */
  public final Touch2DPoint getDevice() {
    return device;
  }

  public final ModifierKeys getChangedModifiers() {
    return changedModifiers;
  }

  public final ModifierKeys getModifiers() {
    return modifiers;
  }

  /**
   * Gets the number of taps in a row, for {@link #TAPPED} events.
   */
  public final int getTapCount() {
    return tapCount;
  }
}
