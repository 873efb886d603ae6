package com.syvoto.yfiles.animation;

import javafx.util.Duration;

/**
 * An animation that an {@link Animator} runs: it is initialized, then animated with fractions of
 * its duration from 0 to 1, and cleaned up at the end.
 */
public interface IAnimation {
  /**
   * Prepares the animation; called before the first {@link #animate(double)}.
   */
  void initialize();

  /**
   * Shows the state at the given fraction of the animation.
   * @param time the fraction, from 0 to 1
   */
  void animate(double time);

  /**
   * Ends the animation; called after the last {@link #animate(double)}.
   */
  void cleanup();

  /**
   * Returns how long the animation wants to run.
   */
  Duration getPreferredDuration();
}
