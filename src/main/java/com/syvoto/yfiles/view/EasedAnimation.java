/*
 * Wraps an animation and reshapes its progress through EaseCurve, which accelerates until
 * easeInEnd, moves at constant speed until easeOutStart and then decelerates to 1. initialize,
 * cleanup and the preferred duration pass straight through to the wrapped animation.
 */
package com.syvoto.yfiles.view;

import java.time.Duration;

/**
 * Decorator for any other {@link IAnimation} that controls the interpolation of an {@link IAnimation}.
 * In essence, this is used for making an animation return slower or faster values in the beginning
 * or the end of the animation.
 */
class EasedAnimation implements IAnimation {
  /**
   * Stores the animation to ease.
   */
  private final IAnimation animation;
  /**
   * Stores the ease curve.
   */
  private final EaseCurve curve;

  /**
   * Constructor that accepts the animation to ease and two values defining
   * where the ease in ends and where the ease out begins.
   * @param animation The animation to ease.
   * @param easeInEnd The value where to ease in ends.
   * @param easeOutStart The value where to ease out starts.
   */
  public EasedAnimation(IAnimation animation, double easeInEnd, double easeOutStart) {
    this.animation = animation;
    this.curve = new EaseCurve(easeInEnd, easeOutStart);
  }

  /**
   * Called once for initialization purposes. Propagates the call to the decorated animation.
   */
  @Override
  public void initialize() {
    animation.initialize();
  }

  /**
   * Animates the underlying animation by calculating the interpolated time parameter.
   * @param t The time.
   */
  @Override
  public void animate(double t) {
    animation.animate(curve.ease(t));
  }

  /**
   * Cleans the underlying animation.
   */
  @Override
  public void cleanup() {
    animation.cleanup();
  }

  /**
   * Returns the duration of the underlying animation.
   */
  @Override
  public final Duration getPreferredDuration() {
    return animation.getPreferredDuration();
  }
  /**
   * Class that defines an ease curve for an animation.
   */
  private static final class EaseCurve {
    /**
     * The slope of the linear middle part of the curve.
     */
    private final double peakHeight;
    /**
     * Holds the point where this curve stops to ease in.
     */
    private final double easeInEnd;

    /**
     * Holds the point where this curve starts to ease out.
     */
    private final double easeOutStart;

    /**
     * Creates a new instance of this curve.
     * @param easeInEnd where to stop easing in.
     * @param easeOutStart where to start easing out.
     */
    public EaseCurve(double easeInEnd, double easeOutStart) {
      // peakHeight is the middle speed that makes the whole speed profile (rising ramp, plateau,
      // falling ramp) cover exactly 1. The area is peak * (easeInEnd/2 + (easeOutStart -
      // easeInEnd) + (1 - easeOutStart)/2) = peak * (1 - easeInEnd + easeOutStart)/2. With 0.25
      // and 0.75 this gives 2 / 1.5 ≈ 1.333.
      this.peakHeight = 2.0 / (1.0 - easeInEnd + easeOutStart);
      this.easeInEnd = easeInEnd;
      this.easeOutStart = easeOutStart;
    }


    /**
     * Returns the eased animation parameter for the given unmodified parameter.
     * <p>
     * Parameters below 0 return 0, parameters above 1 return 1.
     * </p>
     * <p>
     * The result is a parabolic interpolation between zero and "easeInEnd",
     * a linear interpolation between "easeInEnd" and "easeOutStart"
     * and again a parabolic interpolation between "easeOutStart" and one.
     * </p>
     * @param t Parameter unmodified animation parameter.
     * @return modified animation parameter.
     */
    public final double ease(double t) {
      // The pieces join without jumps. With 0.25 and 0.75, ease-in at 0.25 gives 1.333 / 0.5 *
      // 0.0625 ≈ 0.167 and the linear part gives 1.333 * (0.25 - 0.125) ≈ 0.167; at 0.75, both the
      // linear part and ease-out give ≈ 0.833. An easeInEnd of 0 or an easeOutStart of 1 skips
      // that ramp, because its branch can no longer be reached and its division is never
      // evaluated.
      if (0 >= t) {
        // rounding
        return 0;
      } else if (1 <= t) {
        // rounding
        return 1;
      } else if (easeInEnd > t) {
        //ease in
        return peakHeight / (2 * easeInEnd) * t * t;
      } else if (easeOutStart < t) {
        //ease out
        double reverse_t = 1.0 - t;
        // Mirrors the ease-in ramp, so the distance still left to 1 shrinks quadratically as t
        // approaches 1.
        return 1.0 - peakHeight / (2 - 2 * easeOutStart) * reverse_t * reverse_t;
      } else {
        //constant slope
        return peakHeight / 1.0 * (t - easeInEnd / 2);
      }
    }

  }
}
