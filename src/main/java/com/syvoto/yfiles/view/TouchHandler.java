/*
 * Turns each JavaFX touch callback into one or two Touch2DEvents on the canvas, and every callback
 * starts with getPoint, which finds the finger's tracked state by id and updates its view and
 * world locations. A press starts a timer whose end may report a long press. A move marks the
 * finger as moved once it strays more than half the double tap size from its press point. A
 * release stops the timer and, unless the finger moved or long pressed, reports a tap whose count
 * grows with quick, close taps. Modifier changes wait in changedModifiers until the next event
 * reports them once.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.geometry.Point2D;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;

/**
 * Turns the JavaFX touch events of a canvas into {@link Touch2DEvent}s in world coordinates. It
 * tracks the touch points, and reports a tap when a finger is lifted close to where it went down
 * and a long press when it stays down there for the canvas's long press duration.
 */
class TouchHandler {
  /**
   * Kept in the order in which fingers were first seen; lookups by id are linear.
   */
  private final List<TrackedPoint> points = new ArrayList<TrackedPoint>();
  private ModifierKeys modifiers = ModifierKeys.NONE;
  private ModifierKeys changedModifiers = ModifierKeys.NONE;
  /**
   * The tap count, time and place of the last tap are shared by all fingers, so a tap by a second
   * finger near the first one continues the row.
   */
  private int tapCount;
  private long lastTapMillis;
  private PointD lastTapViewLocation = PointD.ORIGIN;

  /**
   * Gets the touch points that are currently tracked.
   */
  public final IListEnumerable<Touch2DPoint> getTouchDevices() {
    List<Touch2DPoint> devices = new ArrayList<Touch2DPoint>();
    for (TrackedPoint point : points) {
      devices.add(point.device);
    }
    return IListEnumerable.create(devices);
  }

  /**
   * Takes the current modifier keys, which the following touch events report.
   */
  public final void updateModifiers(ModifierKeys newModifiers) {
    // Each call replaces the pending change rather than adding to it; the next event that is
    // created reports it and clears it.
    changedModifiers = modifiers.xor(newModifiers);
    modifiers = newModifiers;
  }

  public final void onTouchEnter(TouchEvent e, CanvasControl canvas) {
    TrackedPoint point = getPoint(e, canvas);
    canvas.onTouch2DEntered(createEvent(canvas, Touch2DEvent.ENTERED, point));
  }

  public final void onTouchDown(TouchEvent e, final CanvasControl canvas) {
    final TrackedPoint point = getPoint(e, canvas);
    point.device.setDown(true);
    // The press point is reset here, so isOutside measures from this press and not from where the
    // finger was first seen.
    point.pressViewLocation = point.viewLocation;
    point.moved = false;
    point.longPressed = false;
    canvas.onTouch2DDown(createEvent(canvas, Touch2DEvent.DOWN, point));
    PauseTransition longPress = new PauseTransition(javafx.util.Duration.millis(canvas.getLongPressDuration().toMillis()));
    // The timer can still fire after the finger left, which does not stop it, so the point must
    // still be tracked, down and unmoved.
    longPress.setOnFinished(event -> {
      if (point.device.isDown() && !point.moved && points.contains(point)) {
        // Marks the press as long, so the following release reports no tap.
        point.longPressed = true;
        canvas.onTouch2DLongPress(createEvent(canvas, Touch2DEvent.LONG_PRESSED, point));
      }
    });
    point.longPressTimer = longPress;
    longPress.play();
  }

  public final void onTouchMove(TouchEvent e, CanvasControl canvas) {
    TrackedPoint point = getPoint(e, canvas);
    // Moved is set only while down and is cleared only by the next press, so a finger that strays
    // and comes back no longer taps.
    if (point.device.isDown() && isOutside(point, canvas.getDoubleTapSize())) {
      point.moved = true;
    }
    canvas.onTouch2DMoved(createEvent(canvas, Touch2DEvent.MOVED, point));
  }

  public final void onTouchUp(TouchEvent e, CanvasControl canvas) {
    TrackedPoint point = getPoint(e, canvas);
    point.device.setDown(false);
    if (point.longPressTimer != null) {
      point.longPressTimer.stop();
      point.longPressTimer = null;
    }
    canvas.onTouch2DUp(createEvent(canvas, Touch2DEvent.UP, point));
    // Checking the distance again here also catches a finger lifted far away without a move event
    // in between. Example: with a double tap duration of 500 ms and a size of 10 by 10, a tap 300
    // ms after the last one and 4 view units to the side gives a count of 2. At 6 units, or 600 ms
    // later, the count starts again at 1.
    if (!point.moved && !point.longPressed && !isOutside(point, canvas.getDoubleTapSize())) {
      long now = System.currentTimeMillis();
      SizeD size = canvas.getDoubleTapSize();
      // A tap soon after the last one and close to it continues the row of taps.
      boolean inRow = now - lastTapMillis <= canvas.getDoubleTapDuration().toMillis()
          && Math.abs(point.viewLocation.x - lastTapViewLocation.x) <= size.width * 0.5
          && Math.abs(point.viewLocation.y - lastTapViewLocation.y) <= size.height * 0.5;
      tapCount = inRow ? tapCount + 1 : 1;
      lastTapMillis = now;
      lastTapViewLocation = point.viewLocation;
      ModifierKeys changed = changedModifiers;
      changedModifiers = ModifierKeys.NONE;
      // Built directly rather than through createEvent so that it can carry the tap count.
      canvas.onTouch2DTapped(new Touch2DEvent(canvas, Touch2DEvent.TAPPED, point.device.getLocation(), point.device,
          changed, modifiers, tapCount));
    }
  }

  public final void onTouchLeave(TouchEvent e, CanvasControl canvas) {
    TrackedPoint point = getPoint(e, canvas);
    // Removed before EXITED is raised, so getTouchDevices no longer lists it, while the primary
    // flag is cleared only after the event has reported it.
    points.remove(point);
    canvas.onTouch2DExited(createEvent(canvas, Touch2DEvent.EXITED, point));
    point.device.setPrimary(false);
  }

  private Touch2DEvent createEvent(CanvasControl canvas, javafx.event.EventType<Touch2DEvent> type, TrackedPoint point) {
    ModifierKeys changed = changedModifiers;
    changedModifiers = ModifierKeys.NONE;
    return new Touch2DEvent(canvas, type, point.device.getLocation(), point.device, changed, modifiers);
  }

  /**
   * A finger that moved more than half the double tap size away from where it went down no longer
   * taps.
   */
  private static boolean isOutside(TrackedPoint point, SizeD size) {
    // Example: with a size of 20 by 20, an offset of 10 in x stays inside, while 11 is outside.
    return Math.abs(point.viewLocation.x - point.pressViewLocation.x) > size.width * 0.5
        || Math.abs(point.viewLocation.y - point.pressViewLocation.y) > size.height * 0.5;
  }

  /**
   * Finds or starts tracking the point of the event and updates its location.
   */
  private TrackedPoint getPoint(TouchEvent e, CanvasControl canvas) {
    TouchPoint touchPoint = e.getTouchPoint();
    // Scene coordinates are taken into the content visual group to get view coordinates, which the
    // canvas then maps to world coordinates.
    Point2D local = canvas.getContentVisualGroup().sceneToLocal(touchPoint.getSceneX(), touchPoint.getSceneY());
    PointD viewLocation = new PointD(local.getX(), local.getY());
    PointD location = canvas.toWorldCoordinates(viewLocation);
    TrackedPoint point = null;
    for (TrackedPoint candidate : points) {
      if (candidate.device.getId() == touchPoint.getId()) {
        point = candidate;
        break;
      }
    }
    if (point == null) {
      point = new TrackedPoint(new Touch2DPoint(touchPoint.getId(), location), viewLocation);
      // A new finger is primary only if no tracked finger is, so a finger added while another is
      // primary stays non-primary even after that one leaves.
      boolean hasPrimary = false;
      for (TrackedPoint tracked : points) {
        hasPrimary |= tracked.device.isPrimary();
      }
      point.device.setPrimary(!hasPrimary);
      points.add(point);
    }
    point.viewLocation = viewLocation;
    point.device.setLocation(location);
    return point;
  }

  private static final class TrackedPoint {
    final Touch2DPoint device;
    PointD viewLocation;
    /**
     * Starts at the first location seen, so isOutside has a reference point even for a finger that
     * has not been pressed.
     */
    PointD pressViewLocation;
    boolean moved;
    boolean longPressed;
    PauseTransition longPressTimer;

    TrackedPoint(Touch2DPoint device, PointD viewLocation) {
      this.device = device;
      this.viewLocation = viewLocation;
      this.pressViewLocation = viewLocation;
    }
  }
}
