package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;

import java.time.Duration;

import javafx.scene.control.ScrollPane;

/**
 * Moves the view point of a canvas to a target top left point and zooms it to a target zoom. The
 * zoom changes by a constant factor per unit of progress, the view point moves linearly.
 */
class ScrollAnimation implements IAnimation {
  private final CanvasControl canvas;
  private final PointD targetViewPoint;
  private final double targetZoom;
  private final Duration preferredDuration;
  private ScrollPane.ScrollBarPolicy scrollBarPolicy = ScrollPane.ScrollBarPolicy.NEVER;
  private PointD startViewPoint = PointD.ORIGIN;
  private double startZoom = 1;
  private boolean stopped;
  private ScrollPane.ScrollBarPolicy oldHorizontalPolicy;
  private ScrollPane.ScrollBarPolicy oldVerticalPolicy;

  /**
   * Creates an animation of the given canvas towards the given view point and zoom.
   */
  public ScrollAnimation(CanvasControl canvas, PointD targetViewPoint, double targetZoom, Duration preferredDuration) {
    this.canvas = canvas;
    this.targetViewPoint = targetViewPoint;
    this.targetZoom = targetZoom;
    this.preferredDuration = preferredDuration;
  }

  /**
   * Sets the policy that both scroll bars of the canvas take while the animation runs.
   */
  public final void setScrollBarPolicy(ScrollPane.ScrollBarPolicy value) {
    this.scrollBarPolicy = value;
  }

  @Override
  public void initialize() {
    startViewPoint = canvas.getViewPoint();
    startZoom = canvas.getZoom();
    oldHorizontalPolicy = canvas.getHorizontalScrollBarPolicy();
    oldVerticalPolicy = canvas.getVerticalScrollBarPolicy();
    canvas.setHorizontalScrollBarPolicy(scrollBarPolicy);
    canvas.setVerticalScrollBarPolicy(scrollBarPolicy);
  }

  @Override
  public void animate(double time) {
    if (stopped) {
      return;
    }
    canvas.setZoom(startZoom * Math.pow(targetZoom / startZoom, time));
    canvas.setViewPoint(new PointD(startViewPoint.x + (targetViewPoint.x - startViewPoint.x) * time,
        startViewPoint.y + (targetViewPoint.y - startViewPoint.y) * time));
  }

  @Override
  public void cleanup() {
    if (oldHorizontalPolicy != null) {
      canvas.setHorizontalScrollBarPolicy(oldHorizontalPolicy);
    }
    if (oldVerticalPolicy != null) {
      canvas.setVerticalScrollBarPolicy(oldVerticalPolicy);
    }
  }

  @Override
  public Duration getPreferredDuration() {
    return preferredDuration;
  }

  /**
   * Stops the animation: later frames leave the canvas as it is.
   */
  public final void stop() {
    stopped = true;
  }
}
