/*
 * Shared, preconfigured recognizers for common keyboard conditions, built from three strategies.
 * KeyEventRecognizer constants match one key code on one key event type. KeyEventTypeRecognizer
 * matches every key event of a type regardless of key. ModifierKeysRecognizer checks only the
 * modifier state carried by an event. The constants are created once when the class is initialized
 * and never change, and the private constructor prevents instances.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.yfiles.support.KeyEventArgs;
import com.syvoto.yfiles.support.ModifierKeys;

import javafx.event.EventType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * This static class provides a small collection of constants holding pre-configured IEventRecognizer
 * instances for the most common keyboard events.<br/>
 */
public final class KeyEvents {
    /**
     * Constants built on KeyEventRecognizer use the two-argument constructor and so the NONE
     * modifiers, which means held modifiers do not prevent a match for the pressed and released
     * variants.
     */
    public static final IEventRecognizer ESCAPE_TYPED = new KeyEventRecognizer(KeyEvent.KEY_TYPED, KeyCode.ESCAPE);

    /**
     * Gets the recognizer for key pressed events in general.
     */
    public static final IEventRecognizer KEY_PRESSED = new KeyEventTypeRecognizer(KeyEvent.KEY_PRESSED);

    /**
     * Gets the recognizer for key typed events in general.
     */
    public static final IEventRecognizer KEY_TYPED = new KeyEventTypeRecognizer(KeyEvent.KEY_TYPED);

    /**
     * Gets the recognizer for key released events in general.
     */
    public static final IEventRecognizer KEY_RELEASED = new KeyEventTypeRecognizer(KeyEvent.KEY_RELEASED);

    /**
     * Gets the recognizer for the escape key pressed event.
     */
    public static final IEventRecognizer ESCAPE_PRESSED = new KeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.ESCAPE);

    /**
     * Gets the recognizer for the delete key pressed event.
     */
    public static final IEventRecognizer DELETE_PRESSED = new KeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.DELETE);

    /**
     * Gets the recognizer for the escape key released event.
     */
    public static final IEventRecognizer ESCAPE_RELEASED = new KeyEventRecognizer(KeyEvent.KEY_RELEASED, KeyCode.ESCAPE);

    /**
     * Gets the recognizer for the shift pressed event.
     */
    public static final IEventRecognizer SHIFT_PRESSED = new ModifierKeysRecognizer(ModifierKeys.SHIFT);

    /**
     * Gets the recognizer for the alt pressed event.
     */
    public static final IEventRecognizer ALT_PRESSED = new ModifierKeysRecognizer(ModifierKeys.ALT);

    /**
     * Gets the recognizer for the control pressed event.
     */
    public static final IEventRecognizer CONTROL_PRESSED = new ModifierKeysRecognizer(ModifierKeys.CONTROL);

    /**
     * Gets the recognizer for the shift key pressed event.
     */
    public static final IEventRecognizer SHIFT_DOWN = new KeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.SHIFT);

    /**
     * Gets the recognizer for the shift key released event.
     */
    public static final IEventRecognizer SHIFT_UP = new KeyEventRecognizer(KeyEvent.KEY_RELEASED, KeyCode.SHIFT);

    /**
     * Gets the recognizer for the Ctrl key pressed event.
     */
    public static final IEventRecognizer CTRL_DOWN = new KeyEventRecognizer(KeyEvent.KEY_PRESSED, KeyCode.CONTROL);

    /**
     * Gets the recognizer for the Ctrl key released event.
     */
    public static final IEventRecognizer CTRL_UP = new KeyEventRecognizer(KeyEvent.KEY_RELEASED, KeyCode.CONTROL);

    /**
     * Non-instantiable class.
     */
    private KeyEvents() {

    }

    /**
     * An event recognizer for a given type of {@link KeyEvent}.
     *
     * @see KeyEvents#KEY_PRESSED
     * @see KeyEventRecognizer
     */
    private static class KeyEventTypeRecognizer implements IEventRecognizer {
        /**
         * This is the only state; key code and modifiers are never looked at, so every key of this
         * type is recognized.
         */
        private final EventType<KeyEvent> eventType;

        /**
         * Initializes a new instance of the KeyEventTypeRecognizer class.
         * @param eventType The type of key events to recognize.
         */
        public KeyEventTypeRecognizer(EventType<KeyEvent> eventType) {
            this.eventType = eventType;
        }

        /**
         * Recognizes KeyEventArgs with the same event type.
         */
        @Override
        public final boolean isRecognized(Object sender, EventArgs evt) {
            if (evt instanceof KeyEventArgs) {
                // Compares the KeyEvent's JavaFX type directly, without the key code check that
                // KeyEventRecognizer adds.
                return ((KeyEventArgs) evt).getKeyEvent().getEventType().equals(eventType);
            }

            // Mouse and other non-key event args are never key events of any type, so they are
            // rejected.
            return false;
        }
    }

    /**
     * An event recognizer that checks whether the given modifier keys are pressed.
     *
     * @see KeyEvents#SHIFT_PRESSED
     */
    private static class ModifierKeysRecognizer implements IEventRecognizer {
        /**
         * The {@link ModifierKeys} to which this recognizer responds to.
         */
        private final ModifierKeys modifierKeys;

        /**
         * Initializes a new instance of the class.
         *
         * @param modifierKeys The modifier keys for which to check.
         */
        public ModifierKeysRecognizer(ModifierKeys modifierKeys) {
            this.modifierKeys = modifierKeys;
        }

        /**
         * Test for recognition of a given event.
         *
         * @param sender The sender of the event. This argument is ignored.
         * @param evt    The {@link EventArgs} to check.
         * @return true if all modifier keys of this instance are pressed, otherwise false.
         */
        @Override
        public final boolean isRecognized(Object sender, EventArgs evt) {
            // Mouse events carry their own modifier state and are checked first.
            if (evt instanceof Mouse2DEvent) {
                // All configured bits must be held: for SHIFT, a state of SHIFT|ALT ANDs to SHIFT
                // and matches, while ALT alone ANDs to NONE and fails; extra modifiers do not
                // matter.
                return ((Mouse2DEvent) evt).getModifierState().and(modifierKeys).equals(modifierKeys);
            }
            if (evt instanceof KeyEventArgs) {
                // Key events are tested the same way against the modifiers stored in KeyEventArgs,
                // unlike KeyEventRecognizer, which accepts any overlap.
                return ((KeyEventArgs) evt).getModifiers().and(modifierKeys).equals(modifierKeys);
            }
            // Other kinds of event args are not rejected outright; their state is obtained through
            // ModifierKeys.fromEvent and tested with the same all-bits rule.
            return ModifierKeys.fromEvent(evt).and(modifierKeys).equals(modifierKeys);
        }
    }
}
