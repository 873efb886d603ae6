/*
 * Runs a list of layout stages as a single stage by linking them at layout time. Each stage's core
 * becomes the next stage, and the last stage's core becomes this stage's own core layout. Stages
 * can be added at the front or the end before applyLayout is called.
 */
package com.syvoto.yfiles.layout;

import java.util.ArrayList;
import java.util.List;

public class CompositeLayoutStage extends AbstractLayoutStage {
  private List<Object> stages = new ArrayList<Object>();

  public CompositeLayoutStage() {
    super((ILayoutAlgorithm) null);
  }

  public CompositeLayoutStage(ILayoutStage first, ILayoutStage second) {
    this();
    stages.add(first);
    stages.add(second);
  }

  public void prependStage(ILayoutStage ilayoutstage) {
    stages.add(0, ilayoutstage);
  }

  /**
   * Returns the live list, so edits made through it change the chain. Anything added this way must
   * be an ILayoutStage, or the cast in getStageAt fails.
   */
  public List<Object> getLayoutStages() {
    return stages;
  }

  public void appendStage(ILayoutStage ilayoutstage) {
    stages.add(ilayoutstage);
  }

  @Override
  public void applyLayout(LayoutGraph layoutGraph) {
    final boolean earlyExit = LayoutGraph.earlyExit;
    // With one stage this loop does nothing. With no stages, getStageAt(-1) below throws
    // IndexOutOfBoundsException.
    for (int i = 0; i < stages.size() - 1; i++) {
      getStageAt(i).setCoreLayout(getStageAt(i + 1));
      if (earlyExit) {
        return;
      }
    }
    // The last stage receives whatever getCoreLayout returns at the time of this call.
    getStageAt(stages.size() - 1).setCoreLayout(getCoreLayout());
    getStageAt(0).applyLayout(layoutGraph);
  }


  private ILayoutStage getStageAt(int i) {
    return (ILayoutStage) stages.get(i);
  }
}
