package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.animation.LayoutMorpherWrapper;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.view.IAnimation;

import java.time.Duration;

/**
 * An animation that morphs a graph from its current layout to the layout that a
 * {@link CopiedLayoutGraph} holds for it: node bounds, bends, port locations and label parameters
 * are interpolated, and at the end the graph has the copied layout.
 */
public class LayoutAnimation implements IAnimation
{
  private final LayoutMorpherWrapper morpher;
  private final Duration duration;

  /**
   * Creates the animation.
   * @param graph the graph to animate.
   * @param layout the copy of the graph that holds the target layout.
   * @param duration the preferred duration of the animation.
   */
  public LayoutAnimation(IGraph graph, CopiedLayoutGraph layout, Duration duration) {
    this.duration = duration;
    this.morpher = new LayoutMorpherWrapper(graph, layout, javafx.util.Duration.millis(duration != null ? duration.toMillis() : 0));
  }

  @Override
  public void initialize() {
    morpher.initialize();
  }

  @Override
  public void animate(double time) {
    morpher.animate(time);
  }

  @Override
  public void cleanup() {
    morpher.cleanup();
  }

  @Override
  public Duration getPreferredDuration() {
    return duration;
  }
}
