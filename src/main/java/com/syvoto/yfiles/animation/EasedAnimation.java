package com.syvoto.yfiles.animation;

import javafx.util.Duration;

/**
 * Runs another animation slowly at the start and at the end and faster in between.
 */
public class EasedAnimation implements IAnimation {
  private final IAnimation animation;

  /**
   * Eases the given animation.
   * @param animation the animation
   */
  public EasedAnimation(IAnimation animation) {
    this.animation = animation;
  }

  @Override
  public void initialize() {
    animation.initialize();
  }

  /**
   * Maps the fraction onto a smooth curve that starts and ends with speed 0.
   */
  @Override
  public void animate(double time) {
    double t = Math.max(0, Math.min(1, time));
    animation.animate(t * t * (3 - 2 * t));
  }

  @Override
  public void cleanup() {
    animation.cleanup();
  }

  @Override
  public Duration getPreferredDuration() {
    return animation.getPreferredDuration();
  }
}
