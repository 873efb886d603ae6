package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEventArgs;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.input.InputEvent;

/**
 * Mouse event arguments that support the injection of location.
 */
public class Mouse2DEvent extends InputEvent implements IEventArgs{

    /**
     * Common super type of all {@link Mouse2DEvent} types.
     */
    public static final EventType<Mouse2DEvent> ANY = new EventType<Mouse2DEvent>(InputEvent.ANY, "MOUSE2D_ANY");

    /**
     * Event type for a {@link Mouse2DEvent} that defines no specific type.
     */
    public static final EventType<Mouse2DEvent> NONE = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_NONE");
    /**
     * Event type for a {@link Mouse2DEvent} that is generated when the mouse moves.
     */
    public static final EventType<Mouse2DEvent> MOVED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_MOVED");
    /**
     * Event type for a {@link Mouse2DEvent} that is generated when the mouse is dragged.
     */
    public static final EventType<Mouse2DEvent> DRAGGED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_DRAGGED");
    /**
     * Event type for a {@link Mouse2DEvent} that is generated when a mouse button is pressed.
     */
    public static final EventType<Mouse2DEvent> PRESSED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_PRESSED");
    /**
     * Event type for a {@link Mouse2DEvent} that is generated when a mouse button is released.
     */
    public static final EventType<Mouse2DEvent> RELEASED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_RELEASED");
    /**
     * Event type for a {@link Mouse2DEvent} that is generated when the mouse pointer enters the canvas.
     */
    public static final EventType<Mouse2DEvent> ENTERED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_ENTERED");
    /**
     * Event type for a {@link Mouse2DEvent} that is generated when the mouse pointer leaves the canvas.
     */
    public static final EventType<Mouse2DEvent> EXITED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_EXITED");

    /**
     * Event type for a {@link Mouse2DEvent} that is generated when the mouse wheel is turned.
     * @see #getWheelDelta()
     * @see #getScrollAmount()
     * @see #getScrollType()
     */
    public static final EventType<Mouse2DEvent> WHEEL_TURNED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_WHEEL_TURNED");

    /**
     * Event type for a {@link Mouse2DEvent} that is generated when the mouse is clicked.
     */
    public static final EventType<Mouse2DEvent> CLICKED = new EventType<Mouse2DEvent>(ANY, "MOUSE2D_CLICKED");

    /**
     * The location of this mouse event.
     */
    private final PointD location;
    /**
     * The modifiers that are currently active.
     */
    private final ModifierKeys modifiers;
    /**
     * The mouse buttons that are currently pressed.
     */
    private final MouseButtons buttons;
    /**
     * The changed buttons.
     */
    private final MouseButtons changedButtons;
    private final ModifierKeys changedModifiers;
    /**
     * The distance that the mouse wheel is rotated.
     */
    private final double wheelDelta;
    /**
     * The number of times the mouse button was clicked.
     */
    private final int clickCount;
    /**
     * The amount by which to scroll. This amount is based on the scroll type.
     */
    private final double scrollAmount;
    /**
     * The type of wheel scrolling.
     */
    private final ScrollType scrollType;

    public Mouse2DEvent(Object source, EventType<Mouse2DEvent> eventType, PointD location, MouseButtons changedButtons, ModifierKeys changedModifiers, MouseButtons buttons, ModifierKeys modifiers) {
        // The dispatch target is the JavaFX null source target; the event is constructed with no
        // node to route to.
        super(source, Event.NULL_SOURCE_TARGET, eventType);

        // Assigns the event type field inherited from the JavaFX event so getEventType returns the
        // type passed in.
        this.eventType = eventType;
        // This form carries no wheel or click data: click count and both wheel values are zero and
        // the scroll type is LINES.
        this.clickCount = 0;
        this.location = location;
        this.changedButtons = changedButtons;
        this.changedModifiers = changedModifiers;
        this.buttons = buttons;
        this.modifiers = modifiers;
        this.wheelDelta = 0d;
        this.scrollType = com.syvoto.yfiles.view.ScrollType.LINES;
        this.scrollAmount = 0d;
    }

    /**
     * The wheel delta and scroll amount are taken as int here but stored as double, so fractional
     * wheel values cannot be passed through this constructor.
     */
    public Mouse2DEvent(Object source, EventType<Mouse2DEvent> eventType, PointD location, MouseButtons changedButtons, ModifierKeys changedModifiers, final MouseButtons buttons, final ModifierKeys modifiers,
                        int wheelDelta, final ScrollType scrollType, int scrollAmount, int clickCount) {
        super(source, Event.NULL_SOURCE_TARGET, eventType);

        // Assigns the inherited event type field so getEventType returns the type passed in.
        this.eventType = eventType;
        this.location = location;
        this.changedButtons = changedButtons;
        this.changedModifiers = changedModifiers;
        this.buttons = buttons;
        this.modifiers = modifiers;
        this.wheelDelta = wheelDelta;
        this.scrollType = scrollType;
        this.scrollAmount = scrollAmount;
        this.clickCount = clickCount;
    }

    /**
     * The cast is unchecked; it holds because both constructors only accept Mouse2DEvent types.
     */
    @Override
    public final EventType<Mouse2DEvent> getEventType() {
        return (EventType<Mouse2DEvent>) super.getEventType();
    }

    /**
     * The location of this event in the current coordinates of the input device.
     */
    public final PointD getLocation() {
        return this.location;
    }

    /**
     * Zero for events made with the short constructor.
     */
    public final int getClickCount() {
        return this.clickCount;
    }

    /**
     * Gets the amount of mouse wheel movement.
     *
     * @see #getScrollAmount()
     * @see #getScrollType()
     */
    public final double getWheelDelta() {
        return this.wheelDelta;
    }

    /**
     * The amount by which to scroll.
     *
     * @return
     *   The amount of scrolling or zooming, measured in the unit given by {@link #getScrollType()}.
     *
     * @see #getWheelDelta()
     */
    public final double getScrollAmount() {
        return this.scrollAmount;
    }

    /**
     * The type of wheel scrolling.
     *
     * @see #getScrollAmount()
     */
    public final ScrollType getScrollType() {
        return this.scrollType;
    }

    /**
     * The changed modifiers.
     */
    public final ModifierKeys getChangedModifiers() {
        return this.changedModifiers;
    }

    /**
     * The buttons whose state changed with this event, as opposed to all buttons currently held.
     */
    public final MouseButtons getChangedButtons() {
        return changedButtons;
    }

    /**
     * The modifiers that are currently active.
     */
    public final ModifierKeys getModifiers() {
        return this.modifiers;
    }

    /**
     * All buttons held down at the time of the event; a bit mask that may combine several flags.
     */
    public final MouseButtons getButtons() {
        return this.buttons;
    }

    /**
     * Omits the scroll amount, scroll type and changed buttons and modifiers.
     */
    @Override
    public String toString (){
        return "Mouse2DEvent Type: " + getEventType() + " Buttons: " + getButtons() + " Modifiers: " + getModifiers() + " Location: " + getLocation() + " WheelDelta: " + getWheelDelta() + " ClickCount: " + getClickCount();
    }

}
