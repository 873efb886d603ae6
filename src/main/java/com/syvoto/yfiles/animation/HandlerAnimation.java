/*
 * Adapts an AnimationHandler to IAnimation: animate forwards each fraction to the handler, and
 * cleanup drops the handler so later animate calls do nothing.
 */
package com.syvoto.yfiles.animation;

import javafx.util.Duration;

class HandlerAnimation implements IAnimation {
  private AnimationHandler handler;
  private final Duration duration;

  public HandlerAnimation(AnimationHandler handler, Duration duration) {
    this.handler = handler;
    this.duration = duration;
  }

  @Override
  public final void initialize() {
  }

  @Override
  public final void animate(double animationFraction) {
    // The local copy ensures the null check and the call use the same reference.
    AnimationHandler handler = this.handler;
    if (handler != null) {
      handler.animate(animationFraction);
    }
  }

  @Override
  public final void cleanup() {
    this.handler = null;
  }

  @Override
  public final Duration getPreferredDuration() {
    return this.duration;
  }
}
