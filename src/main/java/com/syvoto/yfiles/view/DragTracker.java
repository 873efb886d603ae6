package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;

import javafx.animation.AnimationTimer;

/**
 * Scrolls a canvas while a drag stays within its auto drag insets: on each frame the view moves
 * towards that border by as many view pixels as the pointer lies within the insets, and the drag
 * is dispatched again at the new world location.
 */
class DragTracker {
  private final CanvasControl canvas;
  private PointD delta = PointD.ORIGIN;
  private boolean active;
  private final AnimationTimer timer = new AnimationTimer() {
    @Override
    public void handle(long now) {
      scroll();
    }
  };

  public DragTracker(CanvasControl canvas) {
    this.canvas = canvas;
  }

  /**
   * Tells whether the tracker currently scrolls the canvas.
   */
  public final boolean isActive() {
    return active;
  }

  /**
   * Updates the tracker with the pointer location in view coordinates.
   * @return whether the location lies within the auto drag insets, so that the tracker scrolls
   */
  public final boolean update(PointD viewLocation) {
    if (!canvas.isAutoDragEnabled()) {
      stop();
      return false;
    }
    InsetsD insets = canvas.getAutoDragInsets();
    SizeD size = canvas.getInnerSize();
    double dx = 0;
    double dy = 0;
    if (viewLocation.x < insets.left) {
      dx = viewLocation.x - insets.left;
    } else if (viewLocation.x > size.width - insets.right) {
      dx = viewLocation.x - (size.width - insets.right);
    }
    if (viewLocation.y < insets.top) {
      dy = viewLocation.y - insets.top;
    } else if (viewLocation.y > size.height - insets.bottom) {
      dy = viewLocation.y - (size.height - insets.bottom);
    }
    if (dx == 0 && dy == 0) {
      stop();
      return false;
    }
    delta = new PointD(dx, dy);
    if (!active) {
      active = true;
      timer.start();
    }
    return true;
  }

  /**
   * Stops scrolling.
   */
  public final void stop() {
    if (active) {
      active = false;
      timer.stop();
    }
  }

  private void scroll() {
    double zoom = canvas.getZoom();
    PointD viewPoint = canvas.getViewPoint();
    canvas.setViewPoint(new PointD(viewPoint.x + delta.x / zoom, viewPoint.y + delta.y / zoom));
    canvas.redispatchMouse2DEvent(canvas.getLastMouse2DEvent().getModifiers());
    canvas.invalidate();
  }
}
