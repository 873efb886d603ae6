package com.syvoto.yfiles.animation;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Duration;

/**
 * Runs several animations together. Its duration is the longest duration of its children.
 */
public class CompositeAnimation implements IAnimation {
  private final List<IAnimation> children = new ArrayList<IAnimation>();

  public CompositeAnimation() {
  }

  /**
   * Adds an animation that runs with the others.
   * @param animation the animation
   */
  public final void addChild(IAnimation animation) {
    children.add(animation);
  }

  @Override
  public void initialize() {
    for (IAnimation child : children) {
      child.initialize();
    }
  }

  @Override
  public void animate(double time) {
    for (IAnimation child : children) {
      child.animate(time);
    }
  }

  @Override
  public void cleanup() {
    for (IAnimation child : children) {
      child.cleanup();
    }
  }

  @Override
  public Duration getPreferredDuration() {
    Duration longest = Duration.ZERO;
    for (IAnimation child : children) {
      Duration duration = child.getPreferredDuration();
      if (duration != null && duration.greaterThan(longest)) {
        longest = duration;
      }
    }
    return longest;
  }
}
