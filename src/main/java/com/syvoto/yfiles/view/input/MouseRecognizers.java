/*
 * Builds the recognizers of mouse events that state machines use: every factory method calls the
 * private create method with an event type, an optional button and a minimum click count, and the
 * recognizer it returns checks those three against the event it is given. Each call returns a new
 * recognizer, and mouseMovedOrDragged joins the moved and dragged ones through CommonRecognizers.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.view.Mouse2DEvent;
import com.syvoto.yfiles.view.MouseButtons;

import javafx.event.EventType;

/**
 * Factories for the recognizers of {@link Mouse2DEvent mouse events}.
 */
final class MouseRecognizers {
  /**
   * The class only holds static factories, so it is never instantiated.
   */
  private MouseRecognizers() {
  }

  /**
   * Recognizes mouse events of the given type whose changed buttons (for presses, releases and
   * clicks) or held buttons (for drags) include the given button, and that have at least the given
   * click count; a <code>null</code> button accepts any.
   */
  private static IEventRecognizer create(final EventType<Mouse2DEvent> type, final MouseButtons button, final int minClickCount) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        // Arguments that aren't mouse events, such as key events, are turned down first, so the
        // cast below cannot fail.
        if (!(args instanceof Mouse2DEvent)) {
          return false;
        }
        Mouse2DEvent event = (Mouse2DEvent) args;
        // The type must match exactly, so a recognizer for drags never accepts a plain move.
        if (event.getEventType() != type) {
          return false;
        }
        if (button != null) {
          // For drags the buttons held down are tested, for every other type the buttons that
          // changed with the event.
          MouseButtons buttons = type == Mouse2DEvent.DRAGGED ? event.getButtons() : event.getChangedButtons();
          // A shared bit is enough, so a drag with left and another button held still matches
          // mouseLeftDragged; missing buttons never match.
          if (buttons == null || (buttons.value() & button.value()) == 0) {
            return false;
          }
        }
        // With a minimum of 0 any click count passes; with 2 a count of 2 or 3 passes, so a triple
        // click also matches the double-click recognizers.
        return event.getClickCount() >= minClickCount;
      }
    };
  }

  static final IEventRecognizer mouseMoved() {
    return create(Mouse2DEvent.MOVED, null, 0);
  }

  static final IEventRecognizer mouseMovedOrDragged() {
    return CommonRecognizers.createOrRecognizer(mouseMoved(), mouseDragged());
  }

  static final IEventRecognizer mousePressed() {
    return create(Mouse2DEvent.PRESSED, null, 0);
  }

  static final IEventRecognizer mouseReleased() {
    return create(Mouse2DEvent.RELEASED, null, 0);
  }

  static final IEventRecognizer mouseClicked() {
    return create(Mouse2DEvent.CLICKED, null, 0);
  }

  static final IEventRecognizer mouseMultiClicked() {
    // No button is given, so a double click of any button matches.
    return create(Mouse2DEvent.CLICKED, null, 2);
  }

  static final IEventRecognizer mouseLeftClicked() {
    return create(Mouse2DEvent.CLICKED, MouseButtons.LEFT, 0);
  }

  static final IEventRecognizer mouseRightClicked() {
    return create(Mouse2DEvent.CLICKED, MouseButtons.RIGHT, 0);
  }

  static final IEventRecognizer mouseMiddleClicked() {
    return create(Mouse2DEvent.CLICKED, MouseButtons.MIDDLE, 0);
  }

  static final IEventRecognizer mouseLeftDoubleClicked() {
    return create(Mouse2DEvent.CLICKED, MouseButtons.LEFT, 2);
  }

  static final IEventRecognizer mouseRightDoubleClicked() {
    return create(Mouse2DEvent.CLICKED, MouseButtons.RIGHT, 2);
  }

  static final IEventRecognizer mouseMiddleDoubleClicked() {
    return create(Mouse2DEvent.CLICKED, MouseButtons.MIDDLE, 2);
  }

  static final IEventRecognizer mouseLeftPressed() {
    return create(Mouse2DEvent.PRESSED, MouseButtons.LEFT, 0);
  }

  static final IEventRecognizer mouseLeftReleased() {
    return create(Mouse2DEvent.RELEASED, MouseButtons.LEFT, 0);
  }

  static final IEventRecognizer mouseRightPressed() {
    return create(Mouse2DEvent.PRESSED, MouseButtons.RIGHT, 0);
  }

  static final IEventRecognizer mouseRightReleased() {
    return create(Mouse2DEvent.RELEASED, MouseButtons.RIGHT, 0);
  }

  static final IEventRecognizer mouseDragged() {
    return create(Mouse2DEvent.DRAGGED, null, 0);
  }

  static final IEventRecognizer mouseLeftDragged() {
    return create(Mouse2DEvent.DRAGGED, MouseButtons.LEFT, 0);
  }

  static final IEventRecognizer mouseRightDragged() {
    return create(Mouse2DEvent.DRAGGED, MouseButtons.RIGHT, 0);
  }

  static final IEventRecognizer mouseMiddleDragged() {
    return create(Mouse2DEvent.DRAGGED, MouseButtons.MIDDLE, 0);
  }

  /**
   * Entering and leaving the canvas are matched by type alone, with no button or click check.
   */
  static final IEventRecognizer mouseEntered() {
    return create(Mouse2DEvent.ENTERED, null, 0);
  }

  static final IEventRecognizer mouseExited() {
    return create(Mouse2DEvent.EXITED, null, 0);
  }
}
