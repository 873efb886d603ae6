package com.syvoto.yfiles.animation;

/**
 * A method that shows the state of an animation at a fraction of its duration.
 */
public interface AnimationHandler {
  void animate(double time);
}
