/*
 * Moves and zooms a canvas from its current view to a viewport showing given world bounds. An
 * animator calls initialize, then animate with progress w running from 0 to 1, then cleanup.
 * initialize captures the start zoom and center and computes the end viewport, fitted to the
 * target, capped by the maximum zoom and optionally passed through the canvas's viewport limiter.
 * It also swaps scroll bar policies and mouse wheel behavior, saving the old ones. animate
 * interpolates zoom geometrically and moves the center in step with the visible extent,
 * recomputing end values when the inner size changes.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;

import java.time.Duration;

import javafx.scene.control.ScrollPane;

/**
 * An {@link IAnimation} implementation that performs a smooth viewport change for a given target
 * {@link com.syvoto.yfiles.geometry.RectD}.
 */
public class ViewportAnimation implements IAnimation {
  /**
   * Converts natural logarithms to base 2 by division: Math.log(x) / LOG_2 equals log2(x).
   */
  private static final double LOG_2 = Math.log(2);

  private final CanvasControl canvas;
  private RectD targetBounds;
  /**
   * End viewport in world coordinates, computed once by initialize; updateZoomFactors derives the
   * final zoom from it.
   */
  private RectD clampedViewport = new RectD();
  private Duration preferredDuration;
  private ScrollPane.ScrollBarPolicy savedHorizontalScrollBarPolicy =
      ScrollPane.ScrollBarPolicy.NEVER;
  private ScrollPane.ScrollBarPolicy savedVerticalScrollBarPolicy = ScrollPane.ScrollBarPolicy.NEVER;
  private double startZoom;
  private PointD startCenter = new PointD();
  /**
   * Holds Math.log(startZoom), the natural logarithm; together with minLog2Zoom it only forms the
   * constant divisor in zoomCurve.
   */
  private double startLog2Zoom;
  /**
   * log2 of the start zoom, the exponent animate applies at w = 0.
   */
  private double startLogZoomOverLog2;
  private double minLog2Zoom;
  /**
   * log2 of the zoom that fits the clamped viewport into the current inner size, the exponent
   * reached at w = 1.
   */
  private double endLog2Zoom;
  /**
   * zoomCurve(0) and, in zoomSpan, zoomCurve(1) minus it; animate divides by these so the remapped
   * center progress runs from 0 to 1.
   */
  private double zoomBaseline;
  private double zoomSpan;
  /**
   * True when start and end zoom differ by less than 1e-8; animate then moves the center linearly,
   * because zoomSpan is then zero or undefined.
   */
  private boolean zoomUnchanged;
  private PointD targetCenter = new PointD();
  private MouseWheelBehaviors savedMouseWheelBehavior = MouseWheelBehaviors.NONE;
  /**
   * Set only by cancel and never reset, so a cancelled instance stays inert for animate and
   * cleanup.
   */
  private boolean cancelled;
  /**
   * Inner size from the last updateZoomFactors call; animate compares against it to detect a
   * resize.
   */
  private SizeD lastInnerSize = new SizeD();
  private boolean viewportLimiterConsideration;

  private double maximumTargetZoom;

  private ScrollPane.ScrollBarPolicy scrollBarVisibility = ScrollPane.ScrollBarPolicy.NEVER;

  private InsetsD targetViewMargins = new InsetsD();

  /**
   * Creates a new instance of this class.
   * @param canvas   the CanvasControl to operate on.
   * @param targetBounds the target bounds in world coordinates.
   * @param preferredDuration the preferred duration of the animation.
   */
  public ViewportAnimation( CanvasControl canvas, RectD targetBounds, Duration preferredDuration ) {
    // Only canvas is checked here; targetBounds is first dereferenced in initialize, so it must be
    // non-null by then.
    if (canvas == null) {
      throw ExceptionHelper.createIllegalArgumentException("canvasControl cannot be null!", "canvas");
    }
    setScrollBarVisibility(ScrollPane.ScrollBarPolicy.NEVER);
    this.canvas = canvas;
    this.targetBounds = targetBounds;
    this.preferredDuration = preferredDuration;
    // With an infinite cap, initialize uses the fit zoom unchanged.
    setMaximumTargetZoom(Double.POSITIVE_INFINITY);
  }

  /**
   * Gets the target bounds in world coordinates.
   * @see com.syvoto.yfiles.geometry.RectD
   */
  public final RectD getTargetBounds() {
    return targetBounds;
  }

  /**
   * Sets the target bounds in world coordinates.
   * @see com.syvoto.yfiles.geometry.RectD
   */
  public final void setTargetBounds( RectD value ) {
    targetBounds = value;
  }

  /**
   * Indicates whether the animation limits its target viewport with the
   * {@link com.syvoto.yfiles.view.ViewportLimiter} of the canvas control.
   * @see com.syvoto.yfiles.view.ViewportLimiter
   * @see com.syvoto.yfiles.view.ViewportLimiter#limitViewport(com.syvoto.yfiles.view.CanvasControl, com.syvoto.yfiles.geometry.RectD)
   */
  public final boolean isViewportLimiterConsiderationEnabled() {
    return viewportLimiterConsideration;
  }

  /**
   * Sets whether the animation limits its target viewport with the
   * {@link com.syvoto.yfiles.view.ViewportLimiter} of the canvas control.
   * @see com.syvoto.yfiles.view.ViewportLimiter
   * @see com.syvoto.yfiles.view.ViewportLimiter#limitViewport(com.syvoto.yfiles.view.CanvasControl, com.syvoto.yfiles.geometry.RectD)
   */
  public final void setViewportLimiterConsiderationEnabled( boolean value ) {
    viewportLimiterConsideration = value;
  }

  /**
   * Gets the duration which this animation should adhere to.
   */
  @Override
  public final Duration getPreferredDuration() {
    return preferredDuration;
  }

  /**
   * Sets the the duration which this animation should adhere to.
   */
  public final void setPreferredDuration( Duration value ) {
    preferredDuration = value;
  }

  /**
   * Gets the maximum zoom factor applied for the target properties.
   * This property does not affect the start properties which may have a zoom larger
   * than this value.
   */
  public final double getMaximumTargetZoom() {
    return maximumTargetZoom;
  }

  /**
   * Sets the maximum zoom factor applied for the target properties.
   * This property does not affect the start properties which may have a zoom larger
   * than this value.
   * The default value is {@link Double#POSITIVE_INFINITY}.
   */
  public final void setMaximumTargetZoom( double value ) {
    maximumTargetZoom = value;
  }

  /**
   * Initializes the class members, and changes the scroll bar and mouse wheel behavior.
   * @see com.syvoto.yfiles.view.CanvasControl#setHorizontalScrollBarPolicy(javafx.scene.control.ScrollPane.ScrollBarPolicy)
   * @see com.syvoto.yfiles.view.CanvasControl#setVerticalScrollBarPolicy(javafx.scene.control.ScrollPane.ScrollBarPolicy)
   * @see com.syvoto.yfiles.view.CanvasControl#setMouseWheelBehavior(MouseWheelBehaviors)
   */
  @Override
  public void initialize() {
    // Start values are read once; every later animate call interpolates from them.
    startZoom = canvas.getZoom();
    startCenter = canvas.getCenter();
    startLog2Zoom = Math.log(startZoom);
    // Example: a start zoom of 4 gives ln 4 / ln 2 = 2.
    startLogZoomOverLog2 = startLog2Zoom / LOG_2;

    SizeD innerSize = canvas.getInnerSize();
    // Each side is at least 0.1, so a target of zero width or height, such as a single point,
    // still has a positive size to fit.
    SizeD desiredContentSize =
        new SizeD(Math.max(targetBounds.width, 0.1), Math.max(targetBounds.height, 0.1));
    // Centered on the target's center so the 0.1 minimum grows the rectangle symmetrically.
    RectD desiredContentBounds = RectD.fromCenter(RectangleExtensions.getCenter(targetBounds),
        desiredContentSize);

    double preferredFitZoom = CanvasControl.computeFitScale(desiredContentSize, innerSize, getTargetViewMargins());
    // Example: a fit zoom of 8 with a maximum of 2 yields 2, so the end view shows more than the
    // target.
    double targetZoom = Math.min(getMaximumTargetZoom(), preferredFitZoom);
    RectD targetContentBounds = CanvasControl.computeFitRect(desiredContentBounds, innerSize, getTargetViewMargins(), targetZoom);

    // When enabled, the limiter may shift or shrink the fitted rectangle, so the end viewport can
    // differ from it.
    if (viewportLimiterConsideration) {
      // limit the viewport with the canvas' viewport limiter
      this.clampedViewport = canvas.getViewportLimiter().limitViewport(canvas, targetContentBounds);
    } else {
      // NO clamping
      this.clampedViewport = targetContentBounds;
    }

    // NOTE: the inner size can vary during the animation - this is handled in updateZoomFactors()
    updateZoomFactors(innerSize);
    // The end center comes from the clamped viewport, so a limiter shift also moves where the
    // animation ends.
    targetCenter = clampedViewport.getCenter();

    // Current settings are saved before being replaced, so cleanup can restore them.
    savedHorizontalScrollBarPolicy = canvas.getHorizontalScrollBarPolicy();
    savedVerticalScrollBarPolicy = canvas.getVerticalScrollBarPolicy();
    savedMouseWheelBehavior = canvas.getMouseWheelBehavior();

    // Both scroll bars take the animation policy, NEVER by default, and wheel behavior becomes
    // NONE until cleanup.
    canvas.setHorizontalScrollBarPolicy(getScrollBarVisibility());
    canvas.setMouseWheelBehavior(MouseWheelBehaviors.NONE);
    canvas.setVerticalScrollBarPolicy(getScrollBarVisibility());
  }


  /**
   * Updates some fields required when the inner size is changing
   * @param innerSize The new inner size
   */
  private void updateZoomFactors(SizeD innerSize) {
    // Scale at which the whole clamped viewport fits; the tighter axis wins. Example: inner
    // 800x600 and viewport 400x200 give min(2, 3) = 2.
    double zoomToShowWholeViewport = Math.min(innerSize.width / clampedViewport.width, innerSize.height / clampedViewport.height);

    minLog2Zoom = Math.log(zoomToShowWholeViewport);
    // Converted to base 2: a zoom of 2 gives 1.
    endLog2Zoom = minLog2Zoom / LOG_2;

    lastInnerSize = innerSize;

    // Baseline and span are the curve values at w = 0 and w = 1. Since zoomCurve is proportional
    // to the inverse zoom, they describe the visible world extent at start and end.
    zoomBaseline = zoomCurve(0);
    zoomSpan = zoomCurve(1) - zoomBaseline;
    zoomUnchanged = Math.abs(startZoom - zoomToShowWholeViewport) < 1e-8;
  }

  /**
   * Gets the scroll bar visibility during the animation.
   * By default this value is {@link javafx.scene.control.ScrollPane.ScrollBarPolicy#NEVER}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollPane.ScrollBarPolicy.class, stringValue = "NEVER")
  public final ScrollPane.ScrollBarPolicy getScrollBarVisibility() {
    return scrollBarVisibility;
  }

  /** 
   * Sets the scroll bar visibility during the animation.
   * @see javafx.scene.control.ScrollPane.ScrollBarPolicy
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ScrollPane.ScrollBarPolicy.class, stringValue = "NEVER")
  public final void setScrollBarVisibility( ScrollPane.ScrollBarPolicy value ) {
    scrollBarVisibility = value;
  }

  /**
   * Gets the view margins for the {@link com.syvoto.yfiles.view.ViewportAnimation#getTargetBounds() target rectangle}.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final InsetsD getTargetViewMargins() {
    return targetViewMargins;
  }

  /**
   * Sets the view margins for the {@link com.syvoto.yfiles.view.ViewportAnimation#getTargetBounds() target rectangle}.
   * By default no margins are used.
   * @see com.syvoto.yfiles.geometry.InsetsD
   * @see #getTargetViewMargins()
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final void setTargetViewMargins( InsetsD value ) {
    targetViewMargins = value;
  }

  /**
   * Returns 2^(-z(w)) divided by (startLog2Zoom - minLog2Zoom), where z(w) is the log2 zoom
   * animate applies. With start zoom 1 and end zoom 4 it is proportional to 1, 0.5 and 0.25 at w =
   * 0, 0.5 and 1.
   */
  private double zoomCurve( double w ) {
    return Math.pow(2, (startLogZoomOverLog2 - endLog2Zoom) * w - startLogZoomOverLog2) / (startLog2Zoom - minLog2Zoom);
  }

  /**
   * Performs the animation for the current animation time.
   */
  @Override
  public void animate( double w ) {
    // After cancel nothing is applied, and the canvas keeps the last state set.
    if (!cancelled) {
      SizeD innerSize = canvas.getInnerSize();
      // A resized control needs a different zoom to fit the end viewport, so end values are
      // recomputed before this frame's zoom.
      if (SizeD.notEquals(lastInnerSize, innerSize)) {
        updateZoomFactors(innerSize);
      }

      // Linear in log2 space, so zoom changes by a constant factor per unit of w: from 1 to 4 it
      // is 2 at w = 0.5.
      double z = (1 - w) * startLogZoomOverLog2 + w * endLog2Zoom;
      applyZoom(Math.pow(2, z));

      if (zoomUnchanged) {
        applyCenterPoint(PointD.add(PointD.times((1 - w), startCenter), PointD.times(w, this.targetCenter)));
        return;
      }

      // Remaps w so the center moves with the change of visible extent rather than with time.
      // Example: zoom 1 to 4 at w = 0.5 gives zoom 2, with inverse zooms 1, 0.5 and 0.25, so w
      // becomes (0.5 - 1) / (0.25 - 1) = 2/3.
      w = (zoomCurve(w) - zoomBaseline) / zoomSpan;
      applyCenterPoint(PointD.add(PointD.times((1 - w), startCenter), PointD.times(w, targetCenter)));
    }
  }

  /**
   * Applies the view point.
   */
  protected void applyViewPoint( PointD value ) {
    canvas.setViewPoint(value);
  }

  /**
   * Applies the current center point to the canvas.
   */
  protected void applyCenterPoint( PointD value ) {
    canvas.setCenter(value);
  }

  /**
   * Applies the specified zoom to the canvas.
   */
  protected void applyZoom( double value ) {
    // animate calls this once per frame, before applyCenterPoint, so overrides see zoom and center
    // applied in that order.
    canvas.setZoom(value);
  }

  /**
   * Cancels the animation.
   * After this call, {@link #animate(double)} and {@link #cleanup()} do nothing.
   * @see com.syvoto.yfiles.view.IAnimation#cleanup
   */
  public void cancel() {
    // Only sets the flag; because cleanup then returns at once, the scroll bar policies and wheel
    // behavior set by initialize remain.
    cancelled = true;
  }

  /**
   * Undoes the scroll bar and mouse wheel changes.
   */
  @Override
  public void cleanup() {
    if (!cancelled) {
      // A policy is restored only if it differs from the one applied during the animation,
      // avoiding a redundant set.
      if (getScrollBarVisibility() != savedHorizontalScrollBarPolicy) {
        canvas.setHorizontalScrollBarPolicy(savedHorizontalScrollBarPolicy);
      }
      if (getScrollBarVisibility() != savedVerticalScrollBarPolicy) {
        canvas.setVerticalScrollBarPolicy(savedVerticalScrollBarPolicy);
      }
      // initialize applied NONE, so a saved NONE needs no restoring.
      if (!MouseWheelBehaviors.NONE.equals(savedMouseWheelBehavior)) {
        canvas.setMouseWheelBehavior(savedMouseWheelBehavior);
      }
    }
  }

}
