package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * The older name of the {@link ShuffleLayout}: removes node overlaps by moving nodes along a sweep
 * line, keeping the minimal node distance; the settings and the run hand on to a
 * {@link ShuffleLayout} without core layout.
 */
public class ShuffleLayouter implements ILayouter {
  private final ShuffleLayout layout = new ShuffleLayout();

  public ShuffleLayouter() {
  }

  public void setMinimalNodeDistance(double minimalNodeDistance) {
    layout.setMinimumNodeDistance(minimalNodeDistance);
  }

  public void setSimpleModeActive(boolean simpleModeActive) {
    layout.setSimpleModeEnabled(simpleModeActive);
  }

  public void setBarycenterModeActive(boolean barycenterModeActive) {
    layout.setBarycenterModeEnabled(barycenterModeActive);
  }

  public void setHorizontalOverlapCriterium(HorizontalOverlapCriterion criterion) {
    layout.setHorizontalOverlapCriterion(criterion);
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    layout.applyLayout(graph);
  }
}
