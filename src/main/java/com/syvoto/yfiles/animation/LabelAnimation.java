package com.syvoto.yfiles.animation;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;

import javafx.util.Duration;

/**
 * Moves a label to a new label model parameter. A parameter has no in-between values, so the
 * label keeps its parameter during the animation and takes the new one when the animation ends.
 */
public final class LabelAnimation implements IAnimation {
  private final IGraph graph;
  private final ILabel label;
  private final ILabelModelParameter targetParameter;
  private final Duration duration;

  public LabelAnimation(IGraph graph, ILabel label, ILabelModelParameter targetParameter, Duration duration) {
    this.graph = graph;
    this.label = label;
    this.targetParameter = targetParameter;
    this.duration = duration;
  }

  @Override
  public void initialize() {
  }

  @Override
  public void animate(double time) {
    if (time >= 1 && label.getLabelModelParameter() != targetParameter) {
      graph.setLabelModelParameter(label, targetParameter);
    }
  }

  @Override
  public void cleanup() {
  }

  @Override
  public Duration getPreferredDuration() {
    return duration;
  }
}
