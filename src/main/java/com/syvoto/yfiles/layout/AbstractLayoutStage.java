/*
 * Base of the layout stages: it holds the core layouter and hands the graph on to it. A stage
 * without a core layouter only does its own work.
 */
package com.syvoto.yfiles.layout;

public abstract class AbstractLayoutStage implements ILayoutStage {
  private ILayouter coreLayouter;

  protected AbstractLayoutStage() {
  }

  protected AbstractLayoutStage(ILayouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public ILayouter getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(ILayouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /**
   * Asks the core layouter; without one the graph is accepted.
   */
  protected boolean canLayoutCore(LayoutGraph graph) {
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  /**
   * Runs the core layouter on the graph; without one nothing happens.
   */
  protected void doLayoutCore(LayoutGraph graph) {
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
  }
}
