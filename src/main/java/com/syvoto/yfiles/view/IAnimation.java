package com.syvoto.yfiles.view;

import java.time.Duration;

/**
 * An animation that an {@link Animator} plays: it is initialized once, then animated with the
 * progress running from 0 to 1, then cleaned up.
 */
public interface IAnimation {
  /**
   * Prepares the animation; called once before the first {@link #animate(double)}.
   */
  void initialize();

  /**
   * Applies the state of the animation at the given progress between 0 and 1.
   */
  void animate(double time);

  /**
   * Ends the animation; called once after the last {@link #animate(double)}.
   */
  void cleanup();

  /**
   * Gets the duration that the animation would like to take.
   */
  Duration getPreferredDuration();

  /**
   * Wraps the animation so that it speeds up until <code>easeInEnd</code> and slows down after
   * <code>easeOutStart</code>, both given as fractions of the progress.
   */
  static IAnimation createEasedAnimation(IAnimation animation, double easeInEnd, double easeOutStart) {
    return new EasedAnimation(animation, easeInEnd, easeOutStart);
  }
}
