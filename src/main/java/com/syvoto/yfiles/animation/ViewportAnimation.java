package com.syvoto.yfiles.animation;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;

import javafx.util.Duration;

/**
 * Moves and zooms the view of a canvas so that a world rectangle fits into it, within the target
 * view margins and up to the maximum target zoom. The target is computed from the size of the
 * canvas when the animation starts; the move itself is a {@link ViewPointAnimation}.
 */
public class ViewportAnimation implements IAnimation {
  private final CanvasControl canvas;
  private final RectD targetBounds;
  private final Duration duration;
  private double maximumTargetZoom = Double.POSITIVE_INFINITY;
  private InsetsD targetViewMargins = new InsetsD(0);
  private ViewPointAnimation animation;

  /**
   * Creates an animation to the given bounds.
   * @param canvas the canvas
   * @param targetBounds the world rectangle to show
   * @param duration the duration
   */
  public ViewportAnimation(CanvasControl canvas, RectD targetBounds, Duration duration) {
    this.canvas = canvas;
    this.targetBounds = targetBounds;
    this.duration = duration;
  }

  public final double getMaximumTargetZoom() {
    return maximumTargetZoom;
  }

  public final void setMaximumTargetZoom(double value) {
    maximumTargetZoom = value;
  }

  /**
   * Returns the margins in view coordinates that stay free around the target bounds.
   */
  public final InsetsD getTargetViewMargins() {
    return targetViewMargins;
  }

  public final void setTargetViewMargins(InsetsD value) {
    targetViewMargins = value;
  }

  @Override
  public void initialize() {
    SizeD size = canvas.getSize();
    InsetsD margins = targetViewMargins;
    double width = Math.max(1, size.width - margins.left - margins.right);
    double height = Math.max(1, size.height - margins.top - margins.bottom);
    double zoom = canvas.getZoom();
    if (targetBounds.width > 0 && targetBounds.height > 0) {
      zoom = Math.min(width / targetBounds.width, height / targetBounds.height);
    }
    zoom = Math.min(zoom, maximumTargetZoom);
    // The bounds are centered within the area inside the margins.
    double centerX = targetBounds.x + targetBounds.width / 2 - (margins.left - margins.right) / 2 / zoom;
    double centerY = targetBounds.y + targetBounds.height / 2 - (margins.top - margins.bottom) / 2 / zoom;
    PointD viewPoint = new PointD(centerX - size.width / 2 / zoom, centerY - size.height / 2 / zoom);
    animation = new ViewPointAnimation(canvas, viewPoint, zoom, duration);
    animation.initialize();
  }

  @Override
  public void animate(double time) {
    if (animation != null) {
      animation.animate(time);
    }
  }

  @Override
  public void cleanup() {
    if (animation != null) {
      animation.cleanup();
      animation = null;
    }
  }

  @Override
  public Duration getPreferredDuration() {
    return duration;
  }
}
