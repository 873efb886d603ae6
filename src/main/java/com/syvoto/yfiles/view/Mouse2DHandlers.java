/*
 * Gives a canvas one JavaFX object property per Mouse2DEvent type, each holding at most one
 * handler. Writing a property goes through HandlerProperty.invalidated. That method unregisters
 * the previous handler from the canvas and registers the new one for the property's event type.
 * The canvas thus carries the handler each property currently holds and none it held before. The
 * getters only read the properties and register nothing themselves.
 */
package com.syvoto.yfiles.view;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.event.EventHandler;
import javafx.event.EventType;

/**
 * Holds the onMouse2D... handler properties of a canvas. A handler set on a property is registered
 * with the canvas for the matching {@link Mouse2DEvent} type, and the one it replaces is removed.
 */
class Mouse2DHandlers {
  /**
   * Both the target of every registration and the bean each property reports.
   */
  private final CanvasControl canvas;
  private final HandlerProperty onMouse2DExited;
  private final HandlerProperty onMouse2DEntered;
  private final HandlerProperty onMouse2DMoved;
  private final HandlerProperty onMouse2DPressed;
  private final HandlerProperty onMouse2DDragged;
  private final HandlerProperty onMouse2DReleased;
  private final HandlerProperty onMouse2DWheelTurned;
  private final HandlerProperty onMouse2DClicked;

  public Mouse2DHandlers(CanvasControl canvas) {
    this.canvas = canvas;
    // Each property is tied to exactly one event type, and the name given here is what getName
    // returns.
    onMouse2DExited = new HandlerProperty("onMouse2DExited", Mouse2DEvent.EXITED);
    onMouse2DEntered = new HandlerProperty("onMouse2DEntered", Mouse2DEvent.ENTERED);
    onMouse2DMoved = new HandlerProperty("onMouse2DMoved", Mouse2DEvent.MOVED);
    onMouse2DPressed = new HandlerProperty("onMouse2DPressed", Mouse2DEvent.PRESSED);
    onMouse2DDragged = new HandlerProperty("onMouse2DDragged", Mouse2DEvent.DRAGGED);
    onMouse2DReleased = new HandlerProperty("onMouse2DReleased", Mouse2DEvent.RELEASED);
    onMouse2DWheelTurned = new HandlerProperty("onMouse2DWheelTurned", Mouse2DEvent.WHEEL_TURNED);
    onMouse2DClicked = new HandlerProperty("onMouse2DClicked", Mouse2DEvent.CLICKED);
  }

  /**
   * Getters and property accessors come in pairs per event type; a handler must be set through the
   * property returned by the accessor, since no setter exists here.
   */
  public final EventHandler<? super Mouse2DEvent> getOnMouse2DExited() {
    return onMouse2DExited.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DExitedProperty() {
    return onMouse2DExited;
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DEntered() {
    return onMouse2DEntered.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DEnteredProperty() {
    return onMouse2DEntered;
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DMoved() {
    return onMouse2DMoved.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DMovedProperty() {
    return onMouse2DMoved;
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DPressed() {
    return onMouse2DPressed.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DPressedProperty() {
    return onMouse2DPressed;
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DDragged() {
    return onMouse2DDragged.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DDraggedProperty() {
    return onMouse2DDragged;
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DReleased() {
    return onMouse2DReleased.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DReleasedProperty() {
    return onMouse2DReleased;
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DWheelTurned() {
    return onMouse2DWheelTurned.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DWheelTurnedProperty() {
    return onMouse2DWheelTurned;
  }

  public final EventHandler<? super Mouse2DEvent> getOnMouse2DClicked() {
    return onMouse2DClicked.get();
  }

  public final ObjectProperty<EventHandler<? super Mouse2DEvent>> onMouse2DClickedProperty() {
    return onMouse2DClicked;
  }

  private final class HandlerProperty extends ObjectPropertyBase<EventHandler<? super Mouse2DEvent>> {
    private final String name;
    private final EventType<Mouse2DEvent> eventType;
    /**
     * The handler last added to the canvas by this property, kept because invalidated sees only
     * the new value and needs the old one to remove it.
     */
    private EventHandler<? super Mouse2DEvent> registered;

    HandlerProperty(String name, EventType<Mouse2DEvent> eventType) {
      this.name = name;
      this.eventType = eventType;
    }

    @Override
    protected void invalidated() {
      // Removing before adding means that replacing handler A by B leaves only B registered, and
      // setting null leaves none.
      if (registered != null) {
        canvas.removeEventHandler(eventType, registered);
      }
      // Reading the value with get also marks an ObjectPropertyBase valid again, so the next
      // change calls invalidated once more.
      registered = get();
      if (registered != null) {
        canvas.addEventHandler(eventType, registered);
      }
    }

    /**
     * The canvas is reported as the owner, so listeners of the property see the canvas rather than
     * this helper.
     */
    @Override
    public Object getBean() {
      return canvas;
    }

    @Override
    public String getName() {
      return name;
    }
  }
}
