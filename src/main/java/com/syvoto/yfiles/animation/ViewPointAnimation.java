/*
 * Animates a CanvasControl from its current view point and zoom to a target view point and zoom.
 * initialize must run first: it records the starting zoom and view point, precomputes the zoom
 * curve, saves the scroll bar and mouse wheel zoom settings and replaces them for the run. animate
 * then sets zoom and view point for each progress value from 0 to 1. cleanup restores the saved
 * settings unless cancel was called.
 */
package com.syvoto.yfiles.animation;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ScrollBarVisibility;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;

import javafx.util.Duration;

/**
 * An {@link IAnimation} to change the {@link CanvasControl#getViewPoint() viewport} and {@link CanvasControl#getZoom() zoom
 * factor} of a {@link CanvasControl} to given values.
 */
@Deprecated
@Internal
public class ViewPointAnimation implements IAnimation {
  /**
   * Divisor that turns natural logarithms of the zoom factors into base-2 logarithms.
   */
  private final static double LOG_2 = Math.log(2);

  private final CanvasControl canvasControl;
  /**
   * Policies saved by initialize and written back by cleanup; the NEVER values only hold until
   * initialize runs.
   */
  private ScrollBarVisibility savedHorizontalScrollBarPolicy = ScrollBarVisibility.NEVER;
  private ScrollBarVisibility savedVerticalScrollBarPolicy = ScrollBarVisibility.NEVER;

  private double startZoom;
  private double logStartZoom;
  private double startZoomLog2;
  private double logTargetZoom;
  private double targetZoomLog2;
  /**
   * Value of zoomCurve at progress 0, and its span up to progress 1; animate uses both to map the
   * curve onto 0..1.
   */
  private double zoomCurveOffset;
  private double zoomCurveScale;
  /**
   * True when start and target zoom differ by less than 1e-8. animate then moves the view point
   * linearly, because the curve's divisor ln(startZoom) - ln(targetZoom) would be zero.
   */
  private boolean sameZoom;
  private boolean savedAutoMouseWheelZoom;
  private boolean cancelled;

  /**
   * Canvas size used by the last recalculate; animate compares against it to notice a resize.
   */
  private SizeD lastSize = new SizeD();

  private PointD startViewPoint = new PointD();

  private Duration preferredDuration;

  /**
   * Creates the animation with given parameters.
   *
   * @param canvasControl   The {@link CanvasControl} whose viewport should be manipulated.
   * @param targetViewPoint The target top-left corner of the visible part (i.e. {@link CanvasControl#getViewPoint()}).
   * @param targetZoom      The target zoom factor as in {@link CanvasControl#getZoom()}.
   * @param duration        the duration of the animation.
   */
  public ViewPointAnimation(CanvasControl canvasControl, PointD targetViewPoint, double targetZoom, Duration duration) {
    if (canvasControl == null) {
      throw ExceptionHelper.createIllegalArgumentException("canvasControl cannot be null!", "canvasControl");
    }

    setScrollBarVisibility(ScrollBarVisibility.HIDDEN);

    this.canvasControl = canvasControl;
    setTargetViewPoint(targetViewPoint.clone());
    setTargetZoom(targetZoom);
    setPreferredDuration(duration);
  }

  /**
   * Returns the target top-left corner of the visible part (i.e. {@link CanvasControl#getViewPoint()}).
   */
  public final PointD getTargetViewPoint() {
    return this.targetViewPoint;
  }

  /**
   * Sets the target top-left corner of the visible part (i.e. {@link CanvasControl#getViewPoint()}).
   */
  public final void setTargetViewPoint(PointD value) {
    this.targetViewPoint = value;
  }

  private PointD targetViewPoint = new PointD();

  @Override
  public final Duration getPreferredDuration() {
    return this.preferredDuration;
  }

  /**
   * Sets the duration of the animation.
   *
   * @param value the duration of the animation
   */
  public final void setPreferredDuration(Duration value) {
    this.preferredDuration = value;
  }

  /**
   * Returns the target factor as in {@link CanvasControl#getZoom()}.
   */
  public final double getTargetZoom() {
    return this.targetZoom;
  }

  /**
   * Sets the target factor as in {@link CanvasControl#getZoom()}.
   */
  public final void setTargetZoom(double value) {
    this.targetZoom = value;
  }

  private double targetZoom;

  @Override
  public final void initialize() {
    // The start values must be set before recalculate, because recalculate evaluates zoomCurve
    // with them.
    startZoom = canvasControl.getZoom();

    logStartZoom = Math.log(startZoom);
    startZoomLog2 = logStartZoom / LOG_2;

    recalculate(canvasControl.getSize());

    startViewPoint = canvasControl.getViewPoint();

    savedHorizontalScrollBarPolicy = canvasControl.getHorizontalScrollBarPolicy();
    savedVerticalScrollBarPolicy = canvasControl.getVerticalScrollBarPolicy();

    savedAutoMouseWheelZoom = canvasControl.isAutoMouseWheelZoomEnabled();
    // The canvas settings are replaced only after being saved above, so cleanup can restore them.
    canvasControl.setHorizontalScrollBarPolicy(getScrollBarVisibility());
    canvasControl.setAutoMouseWheelZoomEnabled(false);
    canvasControl.setVerticalScrollBarPolicy(getScrollBarVisibility());
  }


  /**
   * Derives the target logarithms, the curve offset and scale, and sameZoom from the current
   * target zoom, and records the size it was called for.
   */
  private void recalculate(SizeD size) {
    double targetZoom = getTargetZoom();
    logTargetZoom = Math.log(targetZoom);
    targetZoomLog2 = logTargetZoom / LOG_2;

    boolean horizontalClipped = !ScrollBarVisibility.VISIBLE.equals(canvasControl.getHorizontalScrollBarPolicy())
      && !(getTargetViewPoint().x < canvasControl.getContentRect().x)
      && !(getTargetViewPoint().x + size.width / getTargetZoom() > canvasControl.getContentRect().getMaxX());
    boolean verticalClipped = !ScrollBarVisibility.VISIBLE.equals(canvasControl.getVerticalScrollBarPolicy())
      && !(getTargetViewPoint().y < canvasControl.getContentRect().y)
      && !(getTargetViewPoint().y + size.height / getTargetZoom() > canvasControl.getContentRect().getMaxY());

    this.lastSize = size;

    zoomCurveOffset = zoomCurve(0);
    zoomCurveScale = zoomCurve(1) - zoomCurveOffset;

    sameZoom = Math.abs(startZoom - targetZoom) < 1.0e-8;
  }

  /**
   * Gets the visibility policy for the scroll bars of the {@link CanvasControl}. The default is {@link
   * ScrollBarVisibility#HIDDEN}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollBarVisibility.class, stringValue = "HIDDEN")
  public final ScrollBarVisibility getScrollBarVisibility() {
    return this.scrollBarVisibility;
  }

  /**
   * Sets the visibility policy for the scroll bars of the {@link CanvasControl}. The default is {@link
   * ScrollBarVisibility#HIDDEN}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollBarVisibility.class, stringValue = "HIDDEN")
  public final void setScrollBarVisibility(ScrollBarVisibility value) {
    this.scrollBarVisibility = value;
  }

  private ScrollBarVisibility scrollBarVisibility = ScrollBarVisibility.NEVER;

  /**
   * Returns the extra space around the {@link #getTargetViewPoint() target view point}.
   * The margins are interpreted in the target zoom level.
   */
  public final InsetsD getTargetViewMargins() {
    return this.targetViewMargins;
  }

  /**
   * Sets the extra space around the {@link #getTargetViewPoint() target view point}.
   * The margins are interpreted in the target zoom level.
   */
  public final void setTargetViewMargins(InsetsD value) {
    this.targetViewMargins = value;
  }

  private InsetsD targetViewMargins = new InsetsD();

  /**
   * The exponent is minus the base-2 log of the interpolated zoom, so this returns
   * 1/zoom(progress) divided by (ln startZoom - ln targetZoom). animate's normalization cancels
   * that constant divisor and leaves the reciprocal zoom.
   */
  private double zoomCurve(double progress) {
    return Math.pow(2, (startZoomLog2 - targetZoomLog2) * progress - startZoomLog2) / (logStartZoom - logTargetZoom);
  }

  @Override
  public void animate(double progress) {
    if (cancelled) {
      return;
    }

    SizeD size = canvasControl.getSize();
    // A change in canvas size during the run recomputes the curve, and a clone of the size is
    // stored as lastSize.
    if (SizeD.notEquals(lastSize, size)) {
      recalculate(size.clone());
    }

    double complementaryProgress = 1 - progress;

    // Interpolates the zoom geometrically in base-2 log space. For example, from zoom 1 to zoom 4,
    // progress 0.5 gives 2^(0.5*0 + 0.5*2) = 2.
    applyZoom(Math.pow(2,
      complementaryProgress * startZoomLog2 +
        progress * targetZoomLog2));

    if (sameZoom) {
      applyViewPoint(PointD.add(PointD.times(complementaryProgress, startViewPoint),
        PointD.times(progress, getTargetViewPoint())));
      return;
    }
    // Moves the view point in step with the reciprocal zoom. From zoom 1 to zoom 4, progress 0.5
    // has 1/zoom = 0.5, so curveProgress = (0.5-1)/(0.25-1) ≈ 0.67, which is two thirds of the way
    // to the target.
    double curveProgress = (zoomCurve(progress) - zoomCurveOffset) / zoomCurveScale;
    applyViewPoint(PointD.add(PointD.times(1 - curveProgress, startViewPoint),
      PointD.times(curveProgress, getTargetViewPoint())));
  }

  /**
   * This method is called from within the animation process in order to change the view point.
   *
   * @param newViewPoint A new view point which has been calculated based on the current animation fraction.
   */
  protected void applyViewPoint(PointD newViewPoint) {
    canvasControl.setViewPoint(newViewPoint);
  }

  /**
   * This method applies a new zoom level to the canvas control.
   *
   * @param newZoom The new zoom level to apply.
   */
  protected void applyZoom(double newZoom) {
    canvasControl.setZoom(newZoom);
  }

  /**
   * After cancel, animate no longer changes the canvas, and cleanup leaves the settings that
   * initialize applied in place.
   */
  public void cancel() {
    cancelled = true;
  }

  @Override
  public final void cleanup() {
    // Scroll bar policies are written back only when they differ from the applied policy. Mouse
    // wheel zoom needs restoring only when it had been enabled, since initialize turned it off.
    if (!cancelled) {
      if (!getScrollBarVisibility().equals(savedHorizontalScrollBarPolicy)) {
        canvasControl.setHorizontalScrollBarPolicy(savedHorizontalScrollBarPolicy);
      }
      if (!getScrollBarVisibility().equals(savedVerticalScrollBarPolicy)) {
        canvasControl.setVerticalScrollBarPolicy(savedVerticalScrollBarPolicy);
      }
      if (savedAutoMouseWheelZoom) {
        canvasControl.setAutoMouseWheelZoomEnabled(savedAutoMouseWheelZoom);
      }
    }
  }

}
