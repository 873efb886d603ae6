/*
 * Pans the canvas by dragging with the mouse or a touch. Mouse and touch events share one state:
 * dragging and lastViewLocation. While no drag runs, each event only goes to the matching pressed
 * recognizer, and a match with the mutex available starts a drag. During a drag, each move shifts
 * the view point by the move in view coordinates divided by the zoom. A mouse release, a lost
 * capture or a touch-up ends it. endDrag releases the mutex and the cursor, and uninstall and
 * cancel also run it.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.geometry.PointD;

import javafx.event.EventHandler;

/**
 * Moves the viewport of the canvas when the user drags the mouse: a press that the
 * {@link #getPressedRecognizer() pressed recognizer} accepts starts the move, the drag moves the
 * view along with the mouse, and the release ends it.
 */
public class MoveViewportInputMode extends AbstractConcurrentInputMode {
  /**
   * The default starts a move on a left mouse press.
   */
  private IEventRecognizer pressedRecognizer = Mouse2DEvents.MOUSE_LEFT_PRESSED;
  /**
   * The default starts a touch move on a long press of the primary touch point.
   */
  private IEventRecognizer touchPressedRecognizer = Touch2DEvents.TOUCH_LONG_PRESSED_PRIMARY;
  private boolean dragging;
  /**
   * Stored in view coordinates, because the world point under the pointer changes as the view
   * moves.
   */
  private PointD lastViewLocation;
  private CanvasControl installedCanvas;

  private final EventHandler<Mouse2DEvent> mouseHandler = new EventHandler<Mouse2DEvent>() {
    public void handle(Mouse2DEvent event) {
      onMouse2DEvent(event);
    }
  };

  private final EventHandler<Touch2DEvent> touchHandler = new EventHandler<Touch2DEvent>() {
    public void handle(Touch2DEvent event) {
      onTouch2DEvent(event);
    }
  };

  public MoveViewportInputMode() {
  }

  public final IEventRecognizer getPressedRecognizer() {
    return pressedRecognizer;
  }

  public final void setPressedRecognizer(IEventRecognizer value) {
    pressedRecognizer = value;
  }

  /**
   * A null recognizer turns off starting a move by touch; setting the mouse recognizer to null
   * does the same for the mouse.
   */
  public final void setTouchPressedRecognizer(IEventRecognizer value) {
    touchPressedRecognizer = value;
  }

  @Override
  public void install(IInputModeContext context) {
    super.install(context);
    installedCanvas = context.getCanvasControl();
    if (installedCanvas != null) {
      installedCanvas.addEventHandler(Mouse2DEvent.ANY, mouseHandler);
      installedCanvas.addEventHandler(Touch2DEvent.ANY, touchHandler);
    }
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // Ends a running move before the handlers are removed, so the mutex and cursor are given back.
    endDrag();
    if (installedCanvas != null) {
      installedCanvas.removeEventHandler(Mouse2DEvent.ANY, mouseHandler);
      installedCanvas.removeEventHandler(Touch2DEvent.ANY, touchHandler);
      installedCanvas = null;
    }
    super.uninstall(context);
  }

  @Override
  public void cancel() {
    endDrag();
    super.cancel();
  }

  private void onMouse2DEvent(Mouse2DEvent event) {
    if (!isEnabled() || installedCanvas == null) {
      return;
    }
    if (!dragging) {
      // The mutex check comes last, so a press that the recognizer rejects never asks the
      // controller.
      if (pressedRecognizer != null && pressedRecognizer.isRecognized(installedCanvas, event) && canRequestMutex()) {
        startDrag(event.getLocation());
      }
      return;
    }
    if (Mouse2DEvent.DRAGGED.equals(event.getEventType())) {
      moveTo(event.getLocation());
    } else if (Mouse2DEvent.RELEASED.equals(event.getEventType()) || Mouse2DEvent.LOST_CAPTURE.equals(event.getEventType())) {
      endDrag();
    }
  }

  private void onTouch2DEvent(Touch2DEvent event) {
    if (!isEnabled() || installedCanvas == null) {
      return;
    }
    if (!dragging) {
      if (touchPressedRecognizer != null && touchPressedRecognizer.isRecognized(installedCanvas, event) && canRequestMutex()) {
        startDrag(event.getLocation());
      }
      return;
    }
    // Only the primary touch point moves or ends the drag.
    if (Touch2DEvents.TOUCH_MOVED_PRIMARY.isRecognized(installedCanvas, event)) {
      moveTo(event.getLocation());
    } else if (Touch2DEvents.TOUCH_UP_PRIMARY.isRecognized(installedCanvas, event)) {
      endDrag();
    }
  }

  private void startDrag(PointD worldLocation) {
    // The mutex is taken before the state is set, so other modes stop before the view starts
    // moving.
    requestMutex();
    dragging = true;
    lastViewLocation = installedCanvas.toViewCoordinates(worldLocation);
    setPreferredCursor(CanvasCursor.getSizeAll());
  }

  /**
   * Moves the view so that the world point under the mouse follows it.
   */
  private void moveTo(PointD worldLocation) {
    PointD viewLocation = installedCanvas.toViewCoordinates(worldLocation);
    double zoom = installedCanvas.getZoom();
    PointD viewPoint = installedCanvas.getViewPoint();
    // Moving the pointer right moves the view point left by that distance in world units. For
    // example, at zoom 2 a move of 10 view units to the right lowers viewPoint.x by 5.
    installedCanvas.setViewPoint(new PointD(viewPoint.x - (viewLocation.x - lastViewLocation.x) / zoom,
        viewPoint.y - (viewLocation.y - lastViewLocation.y) / zoom));
    // The next move is measured from here, so the deltas do not add up to more than the pointer
    // moved.
    lastViewLocation = viewLocation;
  }

  private void endDrag() {
    // Does nothing if no drag runs, so cancel and uninstall can call it at any time.
    if (dragging) {
      dragging = false;
      lastViewLocation = null;
      setPreferredCursor(null);
      releaseMutex();
    }
  }
}
