package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;

import javafx.event.EventType;

/**
 * Recognizers for the touch events of the primary finger.
 */
public final class Touch2DEvents {
  private Touch2DEvents() {
  }

  public static final IEventRecognizer TOUCH_DOWN_PRIMARY = new PrimaryRecognizer(Touch2DEvent.DOWN, 0);
  public static final IEventRecognizer TOUCH_MOVED_PRIMARY = new PrimaryRecognizer(Touch2DEvent.MOVED, 0);
  public static final IEventRecognizer TOUCH_UP_PRIMARY = new PrimaryRecognizer(Touch2DEvent.UP, 0);
  public static final IEventRecognizer TOUCH_ENTERED_PRIMARY = new PrimaryRecognizer(Touch2DEvent.ENTERED, 0);
  public static final IEventRecognizer TOUCH_LONG_PRESSED_PRIMARY = new PrimaryRecognizer(Touch2DEvent.LONG_PRESS, 0);
  /**
   * A single tap.
   */
  public static final IEventRecognizer TOUCH_TAPPED_PRIMARY = new PrimaryRecognizer(Touch2DEvent.TAPPED, 1);
  /**
   * The second tap of a double tap.
   */
  public static final IEventRecognizer TOUCH_DOUBLE_TAPPED_PRIMARY = new PrimaryRecognizer(Touch2DEvent.TAPPED, 2);
  /**
   * Any tap after the first of a series.
   */
  public static final IEventRecognizer TOUCH_MULTI_TAPPED_PRIMARY = new PrimaryRecognizer(Touch2DEvent.TAPPED, -2);

  /**
   * Recognizes events of a type from the primary finger. A tap count above 0 must match exactly;
   * a negative one is the lowest count that matches; 0 matches any count.
   */
  private static final class PrimaryRecognizer implements IEventRecognizer {
    private final EventType<Touch2DEvent> eventType;
    private final int tapCount;

    PrimaryRecognizer(EventType<Touch2DEvent> eventType, int tapCount) {
      this.eventType = eventType;
      this.tapCount = tapCount;
    }

    @Override
    public boolean isRecognized(Object sender, EventArgs args) {
      if (!(args instanceof Touch2DEvent)) {
        return false;
      }
      Touch2DEvent event = (Touch2DEvent) args;
      if (!event.getEventType().equals(eventType) || event.getDevice() == null || !event.getDevice().isPrimary()) {
        return false;
      }
      if (tapCount > 0) {
        return event.getTapCount() == tapCount;
      }
      return tapCount == 0 || event.getTapCount() >= -tapCount;
    }
  }
}
