/*
 * Immutable JavaFX input event that carries one pointer action in logical coordinates, together
 * with the button and modifier state, the wheel delta and the click count. All the event types
 * below hang under ANY, which itself sits under InputEvent.ANY, so a handler can register for a
 * single kind or for all of them. The location goes through clone() both when the event is built
 * and on every read. Recognizers in Mouse2DEvents and MouseHoverInputMode consume these events.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.canvas.MouseButtons;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.support.ModifierKeys;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.input.InputEvent;

/**
 * An event that indicates that the device that controls the pointer has been moved, a pointer button has
 * been pressed or released, or a pointer button has been clicked.
 * Events like mouse dragging and double and triple clicking are combinations of this class plus the knowledge
 * how often the mouse button has been pressed or released.
 * 
 */
public class Mouse2DEvent extends InputEvent implements EventArgs{

    /**
     * Root of the Mouse2DEvent type tree. A JavaFX handler added for ANY also receives every child
     * type declared below.
     */
    public static final EventType<Mouse2DEvent> ANY = new EventType<Mouse2DEvent>(InputEvent.ANY, "MOUSE2D_ANY");
    /**
     * EventTypeRecognizer never matches when it is configured with this type, even for an event
     * that carries NONE.
     */
    public static final EventType<Mouse2DEvent> NONE = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_NONE");
    public static final EventType<Mouse2DEvent> MOVED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_MOVED" );
    public static final EventType<Mouse2DEvent> DRAGGED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_DRAGGED" );
    public static final EventType<Mouse2DEvent> PRESSED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_PRESSED" );
    public static final EventType<Mouse2DEvent> RELEASED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_RELEASED" );
    public static final EventType<Mouse2DEvent> ENTERED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_ENTERED" );
    public static final EventType<Mouse2DEvent> EXITED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_EXITED" );
    public static final EventType<Mouse2DEvent> WHEEL_TURNED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_WHEEL_TURNED" );
    public static final EventType<Mouse2DEvent> CLICKED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_CLICKED" );
    /**
     * Recognized both by MOUSE_LOST_CAPTURE and, when changed buttons are reported, by
     * MOUSE_LOST_CAPTURE_DURING_DRAG.
     */
    public static final EventType<Mouse2DEvent> LOST_CAPTURE = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_LOST_CAPTURE" );

    private final PointD location;
    private final ModifierKeys modifierState;
    /**
     * Buttons held after the event. The drag recognizers test this value rather than
     * changedButtons.
     */
    private final MouseButtons buttonPressedState;
    /**
     * Buttons whose state this event changed. The press, release, click and double-click
     * recognizers test this value.
     */
    private final MouseButtons changedButtons;
    private final ModifierKeys changedModifiers;
    /**
     * Stays 0 for events built with the seven-argument constructor.
     */
    private final double wheelDelta;
    private final int clickCount;

    /**
     * Creates a new instance of this class and initializes it with the given values.
     */
    public Mouse2DEvent(Object source, EventType<Mouse2DEvent> eventType, PointD eventLocation, MouseButtons changedButtons, ModifierKeys changedModifiers, MouseButtons buttonPressedState, ModifierKeys modifierState) {
        // The target starts as JavaFX's NULL_SOURCE_TARGET placeholder; the real target is
        // supplied when the event is dispatched.
        super(source, NULL_SOURCE_TARGET, eventType);
        this.eventType = eventType;
        // Events made here have click count 0, so they never satisfy ClickCountRecognizer(1) or
        // DoubleClickRecognizer, even when their type is CLICKED.
        this.clickCount = 0;
        this.location = eventLocation.clone();
        this.changedButtons = changedButtons;
        this.changedModifiers = changedModifiers;
        this.buttonPressedState = buttonPressedState;
        this.modifierState = modifierState;
        this.wheelDelta = 0;
    }

    /**
     * Creates a new instance of this class and initializes it with the given values.
     */
    public Mouse2DEvent(Object source, EventType<Mouse2DEvent> eventType, PointD eventLocation, MouseButtons changedButtons, ModifierKeys changedModifiers, MouseButtons buttonPressedState, ModifierKeys modifierState, double wheelDeltaParameter, int clickCount) {
        super(source, NULL_SOURCE_TARGET, eventType);
        this.eventType = eventType;
        this.location = eventLocation.clone();
        this.changedButtons = changedButtons;
        this.changedModifiers = changedModifiers;
        this.buttonPressedState = buttonPressedState;
        this.modifierState = modifierState;
        this.wheelDelta = wheelDeltaParameter;
        this.clickCount = clickCount;
    }

    /**
     * Retrieves the type of event that occurred.
     * @return The type of event that occurred.
     */
    @Override
    public final EventType<Mouse2DEvent> getEventType() {
        // The unchecked cast holds because both constructors accept only EventType<Mouse2DEvent>.
        return (EventType<Mouse2DEvent>) super.getEventType();
    }

    /**
     * Retrieves the mouse pointer position in logical coordinates.
     * @return the position in logical coordinates
     */
    public final PointD getLocation() {
        // Returns a clone, so a caller that mutates the result does not alter this event's stored
        // location.
        return location.clone();
    }

    /**
     * Returns the number of mouse clicks associated with this event.
     */
    public final int getClickCount() {
        return clickCount;
    }

    /**
     * Retrieves the mouse wheel delta for all combined wheel rotations.
     * @return The mouse wheel delta for all combined wheel rotations.
     */
    public final double getWheelDelta() {
        return wheelDelta;
    }

    /**
     * Retrieves the changed pressed keyboard modifiers.
     */
    public final ModifierKeys getChangedModifiers() {
        return changedModifiers;
    }

    /**
     * Retrieves the changed pressed mouse buttons.
     */
    public final MouseButtons getChangedButtons() {
        return changedButtons;
    }

    /**
     * Retrieves the pressed state of all modifiers after the event occurred.
     * @return the pressed state of all modifiers after the event occurred.
     */
    public final ModifierKeys getModifierState() {
        return modifierState;
    }

    /**
     * Retrieves the pressed state of all mouse buttons after the event occurred.
     * @return the pressed state of all mouse buttons after the event occurred.
     */
    public final MouseButtons getButtonPressedState() {
        return buttonPressedState;
    }

    @Override
    public String toString() {
        // Changed buttons and changed modifiers are not part of this text.
        return "Mouse2DEvent Type: " + getEventType() + " Buttons pressed: " + getButtonPressedState() + " Modifiers State: " + getModifierState() + " Location: " + getLocation() + " WheelDelta: " + getWheelDelta() + " ClickCount: " + getClickCount();

    }
}
