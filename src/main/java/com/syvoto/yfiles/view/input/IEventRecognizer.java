/*
 * Defines a predicate over input events: isRecognized receives the event source and its IEventArgs
 * and answers whether an input mode should treat the event. The constants are ready-made
 * predicates for key, modifier, mouse and touch events. They are taken from the EventRecognizers,
 * MouseRecognizers, TouchRecognizers and CommonRecognizers factories once, when the interface
 * initialises. The static create methods build further recognizers for specific keys, characters,
 * key combinations and grouped conditions. The default methods and, or and inverse compose an
 * existing recognizer, so a gesture can be written as a chain such as
 * MOUSE_LEFT_PRESSED.and(SHIFT_PRESSED).
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.view.ModifierKeys;

import javafx.event.EventType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyEvent;

/**
 * Recognizes various event types that arrive in the context of a {@link IInputMode}
 * implementation and indicates whether they should be treated.
 */
public interface IEventRecognizer {

  /**
   * Checks whether this object recognizes the event.
   * @param sender The event source.
   * @param eventArgs The event information.
   * @return <code>true</code> if this recognizer recognizes the
   * event, <code>false</code> otherwise.
   */
  boolean isRecognized(Object sender, IEventArgs eventArgs);

  /**
   * A recognizer that always returns <code>true</code>.
   */
  IEventRecognizer ALWAYS = CommonRecognizers.always();
  
  /**
   * A recognizer that always returns <code>false</code>.
   */
  IEventRecognizer NEVER = CommonRecognizers.never();

  /**
   * A recognizer that recognizes the ESC key typed.
   */
  IEventRecognizer ESCAPE_TYPED = EventRecognizers.escapeTyped();

  /**
   * A recognizer that recognizes a key pressed.
   */
  IEventRecognizer KEY_PRESSED = EventRecognizers.keyPressed();

  /**
   * A recognizer that recognizes a key typed.
   */
  IEventRecognizer KEY_TYPED = EventRecognizers.keyTyped();

  /**
   * A recognizer that recognizes a key released.
   */
  IEventRecognizer KEY_RELEASED = EventRecognizers.keyReleased();

  /**
   * A recognizer that recognizes the ESC key pressed.
   */
  IEventRecognizer ESCAPE_PRESSED = EventRecognizers.escapePressed();

  /**
   * A recognizer that recognizes the DELETE key pressed.
   */
  IEventRecognizer DELETE_PRESSED = EventRecognizers.deletePressed();

  /**
   * A recognizer that recognizes the ESC key released.
   */
  IEventRecognizer ESCAPE_RELEASED = EventRecognizers.escapeReleased();

  /**
   * A recognizer that recognizes the SHIFT key pressed.
   */
  IEventRecognizer SHIFT_PRESSED = EventRecognizers.shiftModifier();

  /**
   * A recognizer that recognizes the ALT key pressed.
   */
  IEventRecognizer ALT_PRESSED = EventRecognizers.altModifier();

  /**
   * A recognizer that recognizes the CTRL key pressed.
   */
  IEventRecognizer CTRL_PRESSED = EventRecognizers.controlModifier();

  /**
   * A recognizer that recognizes the SHORTCUT key pressed.
   */
  IEventRecognizer SHORTCUT_PRESSED = EventRecognizers.shortcutModifier;

  /**
   * A recognizer that recognizes SHIFT key is down.
   */
  IEventRecognizer SHIFT_DOWN = EventRecognizers.shiftPressed();

  /**
   * A recognizer that recognizes SHIFT key is up.
   */
  IEventRecognizer SHIFT_UP = EventRecognizers.shiftReleased();

  /**
   * A recognizer that recognizes CTRL key is down.
   */
  IEventRecognizer CTRL_DOWN = EventRecognizers.controlPressed();

  /**
   * A recognizer that recognizes CTRL key is up.
   */
  IEventRecognizer CTRL_UP = EventRecognizers.controlReleased();

  /**
   * A recognizer that recognizes SHORTCUT key is down.
   */
  IEventRecognizer SHORTCUT_DOWN = EventRecognizers.shortcutPressed;

  /**
   * A recognizer that recognizes SHORTCUT key is up.
   */
  IEventRecognizer SHORTCUT_UP = EventRecognizers.shortcutReleased;

  /**
   * A recognizer that recognizes the mouse moved event without any buttons pressed.
   */
  IEventRecognizer MOUSE_MOVED = MouseRecognizers.mouseMoved();

  /**
   * A recognizer that recognizes the mouse moved event.
   */
  IEventRecognizer MOUSE_MOVED_OR_DRAGGED = MouseRecognizers.mouseMovedOrDragged();

  /**
   * A recognizer that recognizes presses of mouse buttons.
   */
  IEventRecognizer MOUSE_PRESSED = MouseRecognizers.mousePressed();

  /**
   * A recognizer that recognizes releases of mouse buttons.
   */
  IEventRecognizer MOUSE_RELEASED = MouseRecognizers.mouseReleased();

  /**
   * A recognizer that recognizes clicks of the left (primary) mouse button.
   */
  IEventRecognizer MOUSE_LEFT_CLICKED = MouseRecognizers.mouseLeftClicked();

  /**
   * A recognizer that recognizes clicks of any mouse button.
   */
  IEventRecognizer MOUSE_CLICKED = MouseRecognizers.mouseClicked();

  /**
   * A recognizer that recognizes multi clicks of any mouse button.
   */
  IEventRecognizer MOUSE_MULTI_CLICKED = MouseRecognizers.mouseMultiClicked();

  /**
   * A recognizer that recognizes clicks of the right (secondary) mouse button.
   */
  IEventRecognizer MOUSE_RIGHT_CLICKED = MouseRecognizers.mouseRightClicked();

  /**
   * A recognizer that recognizes clicks of the middle (auxiliary) mouse button.
   */
  IEventRecognizer MOUSE_MIDDLE_CLICKED = MouseRecognizers.mouseMiddleClicked();

  /**
   * A recognizer that recognizes double clicks of the left (primary) mouse button.
   */
  IEventRecognizer MOUSE_LEFT_DOUBLE_CLICKED = MouseRecognizers.mouseLeftDoubleClicked();

  /**
   * A recognizer that recognizes double clicks of the right (secondary) mouse button.
   */
  IEventRecognizer MOUSE_RIGHT_DOUBLE_CLICKED = MouseRecognizers.mouseRightDoubleClicked();

  /**
   * A recognizer that recognizes double clicks of the middle (auxiliary) mouse button.
   */
  IEventRecognizer MOUSE_MIDDLE_DOUBLE_CLICKED = MouseRecognizers.mouseMiddleDoubleClicked();

  /**
   * A recognizer that recognizes presses of the left (primary) mouse button.
   */
  IEventRecognizer MOUSE_LEFT_PRESSED = MouseRecognizers.mouseLeftPressed();

  /**
   * A recognizer that recognizes releases of the left (primary) mouse button.
   */
  IEventRecognizer MOUSE_LEFT_RELEASED = MouseRecognizers.mouseLeftReleased();

  /**
   * A recognizer that recognizes presses of the right (secondary) mouse button.
   */
  IEventRecognizer MOUSE_RIGHT_PRESSED = MouseRecognizers.mouseRightPressed();

  /**
   * A recognizer that recognizes releases of the right (secondary) mouse button.
   */
  IEventRecognizer MOUSE_RIGHT_RELEASED = MouseRecognizers.mouseRightReleased();

  /**
   * A recognizer that recognizes dragging with a mouse button.
   */
  IEventRecognizer MOUSE_DRAGGED = MouseRecognizers.mouseDragged();

  /**
   * A recognizer that recognizes dragging of the left (primary) mouse button.
   */
  IEventRecognizer MOUSE_LEFT_DRAGGED = MouseRecognizers.mouseLeftDragged();

  /**
   * A recognizer that recognizes the mouse exited event.
   */
  IEventRecognizer MOUSE_EXITED = MouseRecognizers.mouseExited();

  /**
   * A recognizer that recognizes the mouse entered event.
   */
  IEventRecognizer MOUSE_ENTERED = MouseRecognizers.mouseEntered();

  /**
   * A recognizer that recognizes dragging of the right (secondary) mouse button.
   */
  IEventRecognizer MOUSE_RIGHT_DRAGGED = MouseRecognizers.mouseRightDragged();

  /**
   * A recognizer that recognizes dragging of the middle (auxiliary) mouse button.
   */
  IEventRecognizer MOUSE_MIDDLE_DRAGGED = MouseRecognizers.mouseMiddleDragged();

  /**
   * A recognizer that recognizes the touch moved event of the first touch point.
   */
  IEventRecognizer TOUCH_MOVED_PRIMARY = TouchRecognizers.touchMovedPrimary();
  
  /**
   * A recognizer that recognizes the mouse event indicating a lost capture.
   */
  IEventRecognizer MOUSE_LOST_CAPTURE = TouchRecognizers.mouseLostCapture();

  /**
   * A recognizer that recognizes the touch lost capture event of the first touch point.
   */
  IEventRecognizer LOST_CAPTURE_PRIMARY = TouchRecognizers.lostCapturePrimary();
  
  /**
   * A recognizer that recognizes the touch lost capture event of the second touch point.
   */
  IEventRecognizer LOST_CAPTURE_SECONDARY = TouchRecognizers.lostCaptureSecondary();
  
  /**
   * A recognizer that recognizes the touch down event of the first touch point.
   */
  IEventRecognizer TOUCH_DOWN_PRIMARY = TouchRecognizers.touchDownPrimary();

  /**
   * A recognizer that recognizes the touch up event of the first touch point.
   */
  IEventRecognizer TOUCH_UP_PRIMARY = TouchRecognizers.touchUpPrimary();

  /**
   * A recognizer that recognizes the touch tapped event of the first touch point.
   */
  IEventRecognizer TOUCH_TAPPED_PRIMARY = TouchRecognizers.touchTappedPrimary();

  /**
   * A recognizer that recognizes the touch double tapped event of the first touch point.
   */
  IEventRecognizer TOUCH_DOUBLE_TAPPED_PRIMARY = TouchRecognizers.touchDoubleTappedPrimary();

  /**
   * A recognizer that recognizes the touch multi tapped event of the first touch point.
   */
  IEventRecognizer TOUCH_MULTI_TAPPED_PRIMARY = TouchRecognizers.touchMultiTappedPrimary();

  /**
   * A recognizer that recognizes the touch exited event of the first touch point.
   */
  IEventRecognizer TOUCH_EXITED_PRIMARY = TouchRecognizers.touchExitedPrimary();

  /**
   * A recognizer that recognizes the touch entered event of the first touch point.
   */
  IEventRecognizer TOUCH_ENTERED_PRIMARY = TouchRecognizers.touchEnteredPrimary();

  /**
   * A recognizer that recognizes the touch tapped and held (long press) event of the first touch point.
   */
  IEventRecognizer TOUCH_LONG_PRESSED_PRIMARY = TouchRecognizers.touchLongPressedPrimary();

  /**
   * A recognizer that recognizes the touch moved event of the second touch point.
   */
  IEventRecognizer TOUCH_MOVED_SECONDARY = TouchRecognizers.touchMovedSecondary();

  /**
   * A recognizer that recognizes the touch down event of the second touch point.
   */
  IEventRecognizer TOUCH_DOWN_SECONDARY = TouchRecognizers.touchDownSecondary();

  /**
   * A recognizer that recognizes the touch up event of the second touch point.
   */
  IEventRecognizer TOUCH_UP_SECONDARY = TouchRecognizers.touchUpSecondary();

  /**
   * A recognizer that recognizes the touch tapped event of the second touch point.
   */
  IEventRecognizer TOUCH_TAPPED_SECONDARY = TouchRecognizers.touchTappedSecondary();

  /**
   * A recognizer that recognizes the touch double tapped event of the second touch point.
   */
  IEventRecognizer TOUCH_DOUBLE_TAPPED_SECONDARY = TouchRecognizers.touchDoubleTappedSecondary();

  /**
   * A recognizer that recognizes the touch multi tapped event of the second touch point.
   */
  IEventRecognizer TOUCH_MULTI_TAPPED_SECONDARY = TouchRecognizers.touchMultiTappedSecondary();

  /**
   * A recognizer that recognizes the touch exited event of the second touch point.
   */
  IEventRecognizer TOUCH_EXITED_SECONDARY = TouchRecognizers.touchExitedSecondary();

  /**
   * A recognizer that recognizes the touch entered event of the second touch point.
   */
  IEventRecognizer TOUCH_ENTERED_SECONDARY = TouchRecognizers.touchEnteredSecondary();

  /**
   * A recognizer that recognizes the touch tapped and held (long press) event of the second touch point.
   */
  IEventRecognizer TOUCH_LONG_PRESSED_SECONDARY = TouchRecognizers.touchLongPressedSecondary();
  
  // Factory methods for new recognizers.

  static IEventRecognizer createAndRecognizer(IEventRecognizer... recognizers) {
    // Passes the varargs array on as received, so its length and any null entries are left for
    // CommonRecognizers to handle.
    return CommonRecognizers.createAndRecognizer(recognizers);
  }
  
  /**
   * Varargs counterpart of createAndRecognizer for a logical or, also delegating to
   * CommonRecognizers; the instance method or(...) below goes through EventRecognizers2 instead.
   */
  static IEventRecognizer createOrRecognizer(IEventRecognizer... recognizers) {
    return CommonRecognizers.createOrRecognizer(recognizers);
  }
  
  /**
   * Matches one KeyCode for the given JavaFX key event type, such as KeyEvent.KEY_PRESSED; no
   * modifier condition is passed on.
   */
  static IEventRecognizer createKeyEventRecognizer(EventType<KeyEvent> type,
                                                         KeyCode key) {
    return EventRecognizers.byKey(type, key);
  }
  
  /**
   * Adds a ModifierKeys condition to the type and key; this form goes to byKeyAndModifiers, while
   * the two-argument form goes to byKey.
   */
  static IEventRecognizer createKeyEventRecognizer(EventType<KeyEvent> type,
                                                         KeyCode key,
                                                         ModifierKeys modifierKeys) {
    return EventRecognizers.byKeyAndModifiers(type, key, modifierKeys);
  }
  
  /**
   * Matches a char value rather than a KeyCode and takes no event type, leaving that choice to
   * EventRecognizers.byChar.
   */
  static IEventRecognizer createKeyEventRecognizer(char key) {
    return EventRecognizers.byChar(key);
  }
  
  /**
   * Takes a JavaFX KeyCodeCombination, which bundles a KeyCode with its modifier settings, and
   * hands it unchanged to EventRecognizers.byCombination.
   */
  static IEventRecognizer createKeyPress(KeyCodeCombination combination) {
    return EventRecognizers.byCombination(combination);
  }

  /**
   * Creates a new event recognizer that recognizes events that both this and the given recognizer recognize.
   * @param recognizers The other recognizer.
   * @return A new {@link IEventRecognizer} instance combining the recognizers.
   * @see #or(IEventRecognizer)
   */
  default IEventRecognizer and(IEventRecognizer recognizers) {
    // Combines this recognizer with one other through EventRecognizers2, passing this instance
    // first, so in a.and(b), a is the left operand.
    return EventRecognizers2.and(this, recognizers);
  }

  /**
   * Creates a new event recognizer that recognizes events that this or the given recognizer recognizes.
   * @param recognizers The other recognizer.
   * @return A new {@link IEventRecognizer} instance combining the recognizers.
   * @see #and(IEventRecognizer)
   */
  default IEventRecognizer or(IEventRecognizer recognizers) {
    // Works like and(...) but for a logical or. Chaining a.or(b).or(c) nests two-way combinations,
    // whereas createOrRecognizer(a, b, c) receives all three at once.
    return EventRecognizers2.or(this, recognizers);
  }

  /**
   * Creates an inverse of this {@link IEventRecognizer} instance.
   * The returned <code>IEventRecognizer</code> will recognize an event when this recognizer does not and vice versa.
   * @return A new <code>IEventRecognizer</code> instance that is the inverse of this one.
   */
  default IEventRecognizer inverse() {
    // Wraps only this recognizer, so to negate a compound condition, apply inverse after building
    // it; for example, a.and(b).inverse() recognizes events where a and b do not both hold.
    return EventRecognizers2.inverse(this);
  }
}
