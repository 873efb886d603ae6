/*
 * Event recognizer that matches a single key of a given key event type, optionally combined with
 * modifier keys. isRecognized extracts the JavaFX KeyEvent from KeyEventArgs, checks the type and
 * then the key code and modifiers; any other event args are rejected. equals and hashCode are both
 * based on the three final fields, so two recognizers built with the same type, key and modifiers
 * are interchangeable as map keys.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.yfiles.support.KeyEventArgs;
import com.syvoto.yfiles.support.ModifierKeys;

import javafx.event.EventType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Provides an {@link IEventRecognizer} for key events.
 *
 */
public class KeyEventRecognizer implements IEventRecognizer {
    private final EventType<KeyEvent> eventType;
    private final KeyCode keyCode;
    private final ModifierKeys modifiers;

    /**
     * Initializes a new instance of the class without modifiers.
     *
     * @param type    The key event type to use.
     * @param keyCode The key code to use.
     */
    public KeyEventRecognizer(EventType<KeyEvent> type, KeyCode keyCode) {
        this(type, keyCode, ModifierKeys.NONE);
    }

    /**
     * Initializes a new instance of the class.
     *
     * @param type      The key event type to use.
     * @param keyCode   The key code to use.
     * @param modifiers The modifier keys to use.
     */
    public KeyEventRecognizer(EventType<KeyEvent> type, KeyCode keyCode, ModifierKeys modifiers) {
        this.eventType = type;
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }

    /**
     * Gets whether the given event data is a key pressed or released event of this recognizer's type, key code
     * and modifiers.
     *
     * @param source    the source of the event
     * @param eventData the event data
     *
     * @see IEventRecognizer
     */
    @Override
    public final boolean isRecognized(Object source, EventArgs eventData) {
        KeyEvent keyEvent = null;
        if (eventData instanceof KeyEventArgs) {
            keyEvent = ((KeyEventArgs) eventData).getKeyEvent();
        }

        if (keyEvent != null && keyEvent.getEventType().equals(eventType)) {
            // Only pressed and released recognizers reach the key code check; for any other event
            // type, such as KEY_TYPED, the method falls through to false.
            if (this.eventType.equals(KeyEvent.KEY_PRESSED) || this.eventType.equals(KeyEvent.KEY_RELEASED)) {
                if (!ModifierKeys.NONE.equals(modifiers)) {
                    // All configured modifiers must be held: for SHIFT|CONTROL, an event with
                    // only SHIFT held does not match, and further held modifiers are never
                    // rejected.
                    return ((KeyEventArgs) eventData).getModifiers().and(modifiers).value() == modifiers.value() && keyEvent.getCode().equals(this.keyCode);
                } else {
                    // With NONE configured the modifier state is not checked at all, so the key
                    // matches whatever modifiers are held.
                    return keyEvent.getCode().equals(this.keyCode);
                }

            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 29 * (29 * this.eventType.hashCode() + this.keyCode.hashCode()) + this.modifiers.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        KeyEventRecognizer other = obj instanceof KeyEventRecognizer ? (KeyEventRecognizer) obj : null;
        if (other == null) return false;
        if (!ObjectExtensions.equals(this.eventType, other.eventType)) return false;
        if (!ObjectExtensions.equals(this.keyCode, other.keyCode)) return false;
        if (!ObjectExtensions.equals(this.modifiers, other.modifiers)) return false;
        return true;
    }
}
