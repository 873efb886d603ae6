/*
 * Builds event recognizers for touch events, each keyed on an event type, on whether the touch
 * point is primary, and on a tap-count range. All recognizers but one go through the private
 * create factory, which returns an anonymous IEventRecognizer that captures those parameters.
 * mouseLostCapture instead matches lost-capture events that carry no touch point. Each factory
 * call returns a new, independent instance.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.view.Touch2DEvent;
import com.syvoto.yfiles.view.Touch2DPoint;

import javafx.event.EventType;

/**
 * Creates the recognizers of touch events. A primary recognizer accepts events of the primary
 * touch point, a secondary one events of any other touch point.
 */
final class TouchRecognizers {
  /**
   * Private so the class is used only through its static factories.
   */
  private TouchRecognizers() {
  }

  /**
   * Creates a recognizer of touch events of the type whose device is primary (or not) and whose
   * tap count is at least <code>minTapCount</code> and, if <code>maxTapCount</code> is positive, at
   * most <code>maxTapCount</code>.
   */
  private static IEventRecognizer create(final EventType<Touch2DEvent> type, final boolean primary,
      final int minTapCount, final int maxTapCount) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        // Any other argument type, including null, is rejected because instanceof is false for
        // null.
        if (!(args instanceof Touch2DEvent)) {
          return false;
        }
        Touch2DEvent event = (Touch2DEvent) args;
        Touch2DPoint device = event.getDevice();
        // Event types are compared by identity. An event without a device never matches here,
        // which leaves such lost-capture events to mouseLostCapture.
        if (event.getEventType() != type || device == null || device.isPrimary() != primary) {
          return false;
        }
        // A maxTapCount of zero or less removes the upper bound. Example: (2, 2) accepts only a
        // tap count of 2, (2, 0) accepts 2, 3 and more, and (0, 0) accepts any count.
        return event.getTapCount() >= minTapCount && (maxTapCount <= 0 || event.getTapCount() <= maxTapCount);
      }
    };
  }

  /**
   * Recognizes the lost capture of the mouse: a lost capture event that belongs to no touch point.
   */
  static final IEventRecognizer mouseLostCapture() {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        // Requires a null device, the opposite of create, so this never matches the same event as
        // lostCapturePrimary or lostCaptureSecondary.
        return args instanceof Touch2DEvent && ((Touch2DEvent) args).getEventType() == Touch2DEvent.LOST_CAPTURE
            && ((Touch2DEvent) args).getDevice() == null;
      }
    };
  }

  static final IEventRecognizer lostCapturePrimary() {
    return create(Touch2DEvent.LOST_CAPTURE, true, 0, 0);
  }

  static final IEventRecognizer lostCaptureSecondary() {
    return create(Touch2DEvent.LOST_CAPTURE, false, 0, 0);
  }

  static final IEventRecognizer touchMovedPrimary() {
    return create(Touch2DEvent.MOVED, true, 0, 0);
  }

  static final IEventRecognizer touchDownPrimary() {
    return create(Touch2DEvent.DOWN, true, 0, 0);
  }

  static final IEventRecognizer touchUpPrimary() {
    return create(Touch2DEvent.UP, true, 0, 0);
  }

  static final IEventRecognizer touchTappedPrimary() {
    return create(Touch2DEvent.TAPPED, true, 0, 0);
  }

  static final IEventRecognizer touchDoubleTappedPrimary() {
    // Matches exactly the second tap, while touchMultiTappedPrimary also matches the third and
    // later taps.
    return create(Touch2DEvent.TAPPED, true, 2, 2);
  }

  static final IEventRecognizer touchMultiTappedPrimary() {
    return create(Touch2DEvent.TAPPED, true, 2, 0);
  }

  static final IEventRecognizer touchExitedPrimary() {
    return create(Touch2DEvent.EXITED, true, 0, 0);
  }

  static final IEventRecognizer touchEnteredPrimary() {
    return create(Touch2DEvent.ENTERED, true, 0, 0);
  }

  static final IEventRecognizer touchLongPressedPrimary() {
    return create(Touch2DEvent.LONG_PRESSED, true, 0, 0);
  }

  static final IEventRecognizer touchMovedSecondary() {
    // Secondary recognizers match any touch point whose isPrimary is false, so several fingers
    // beyond the first all match.
    return create(Touch2DEvent.MOVED, false, 0, 0);
  }

  static final IEventRecognizer touchDownSecondary() {
    return create(Touch2DEvent.DOWN, false, 0, 0);
  }

  static final IEventRecognizer touchUpSecondary() {
    return create(Touch2DEvent.UP, false, 0, 0);
  }

  static final IEventRecognizer touchTappedSecondary() {
    return create(Touch2DEvent.TAPPED, false, 0, 0);
  }

  static final IEventRecognizer touchDoubleTappedSecondary() {
    return create(Touch2DEvent.TAPPED, false, 2, 2);
  }

  static final IEventRecognizer touchMultiTappedSecondary() {
    return create(Touch2DEvent.TAPPED, false, 2, 0);
  }

  static final IEventRecognizer touchExitedSecondary() {
    return create(Touch2DEvent.EXITED, false, 0, 0);
  }

  static final IEventRecognizer touchEnteredSecondary() {
    return create(Touch2DEvent.ENTERED, false, 0, 0);
  }

  static final IEventRecognizer touchLongPressedSecondary() {
    return create(Touch2DEvent.LONG_PRESSED, false, 0, 0);
  }
}
