/*
 * Base of the layout stages: it holds the core layouter and hands the graph on to it. A stage
 * without a core layouter only does its own work. Stages of the older API override doLayout (and
 * canLayout), stages of the newer API override applyLayout; each hands on to the other, so a stage
 * of either kind runs in a chain of the other.
 */
package com.syvoto.yfiles.layout;

public abstract class AbstractLayoutStage implements ILayoutStage {
  private ILayouter coreLayouter;

  protected AbstractLayoutStage() {
  }

  protected AbstractLayoutStage(ILayouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  protected AbstractLayoutStage(ILayoutAlgorithm coreLayout) {
    this.coreLayouter = LayouterAdapter.toLayouter(coreLayout);
  }

  public ILayouter getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(ILayouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public ILayoutAlgorithm getCoreLayout() {
    return LayouterAdapter.toAlgorithm(coreLayouter);
  }

  public void setCoreLayout(ILayoutAlgorithm coreLayout) {
    this.coreLayouter = LayouterAdapter.toLayouter(coreLayout);
  }

  /**
   * Runs applyLayout, for stages of the newer API.
   */
  public void doLayout(LayoutGraph graph) {
    applyLayout(graph);
  }

  /**
   * Runs doLayout, for stages of the older API.
   */
  public void applyLayout(LayoutGraph graph) {
    doLayout(graph);
  }

  /**
   * Asks the core layouter, for stages that don't check the graph themselves.
   */
  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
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

  /**
   * Runs the core layout on the graph; without one nothing happens.
   */
  protected void applyLayoutCore(LayoutGraph graph) {
    doLayoutCore(graph);
  }
}
