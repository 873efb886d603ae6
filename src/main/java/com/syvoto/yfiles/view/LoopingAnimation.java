/*
 * Repeats a wrapped animation endlessly, driving it from the wall clock instead of from the
 * progress value it is given.
 */
package com.syvoto.yfiles.view;

import java.time.Duration;

/**
 * Decorates an animation and plays it in an endless loop.
 */
class LoopingAnimation implements IAnimation {
  /**
   * <code>IAnimation</code> that will define how the value will be interpolated.
   */
  private final IAnimation animation;

  /**
   * The duration of this <code>IAnimation</code>.
   */
  private final Duration duration;

  /**
   * The time when this <code>IAnimation</code> was initialized, in ms.
   */
  private long startTime;

  /**
   * Creates an instance of a decorator looping around the given animation.
   * @param animation the animation to play in a loop
   * @param duration the preferred duration of this animation
   */
  public LoopingAnimation(IAnimation animation, Duration duration) {
    this.animation = animation;
    this.duration = duration;
  }

  /**
   * Plays the animation in a loop by modifying the time to restart the animation before it completes.
   * @param time the current time in the [0..1] range
   */
  @Override
  public void animate(double time) {
    // The time argument is ignored. Milliseconds elapsed since initialize are taken modulo the
    // wrapped animation's preferred duration: with 1000 ms and 2500 ms elapsed, the wrapped
    // animation gets 500 / 1000 = 0.5. The remainder stays below maxTime, so the wrapped animation
    // never receives 1.0, and a zero duration passes NaN.
    double maxTime = animation.getPreferredDuration().toMillis();
    long currentTime = System.currentTimeMillis();
    double animationTime = (currentTime - startTime) % maxTime;
    animation.animate(animationTime / maxTime);
  }

  /**
   * Initializes the "real" animation.
   */
  @Override
  public void initialize() {
    startTime = System.currentTimeMillis();
    animation.initialize();
  }

  /**
   * Cleans up the "real" animation.
   */
  @Override
  public void cleanup() {
    animation.cleanup();
  }

  /**
   * Returns the preferred duration of this <code>IAnimation</code>.
   */
  @Override
  public Duration getPreferredDuration() {
    // Only reported here; the loop period comes from the wrapped animation's duration, not from
    // this value.
    return duration;
  }
}
