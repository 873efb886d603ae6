/*
 * The newer generation's multi-stage layout: the canonic multi-stage layouter with the newer names
 * of its stages and switches. Subclasses lay out the graph in applyLayoutCore; the orientation
 * stage is an OrientationLayout.
 */
package com.syvoto.yfiles.layout;

public abstract class MultiStageLayout extends CanonicMultiStageLayouter implements ILayoutAlgorithm {

  protected MultiStageLayout() {
    setOrientationLayouter(new OrientationLayout());
  }

  /**
   * Lays out the graph once the enabled stages have prepared it.
   */
  public abstract void applyLayoutCore(LayoutGraph graph);

  @Override
  public void doLayoutCore(LayoutGraph graph) {
    applyLayoutCore(graph);
  }

  /**
   * Accepts every graph.
   */
  @Override
  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  /**
   * Runs the chain of enabled stages around applyLayoutCore.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    doLayout(graph);
  }

  public ILayoutStage getOrientationLayout() {
    return getOrientationLayouter();
  }

  public void setOrientationLayoutEnabled(boolean value) {
    setOrientationLayouterEnabled(value);
  }

  public void setHideGroupsStageEnabled(boolean value) {
    setGroupNodeHidingEnabled(value);
  }

  public void setParallelEdgeRouterEnabled(boolean value) {
    setParallelEdgeLayouterEnabled(value);
  }

  public void setSelfLoopRouterEnabled(boolean value) {
    setSelfLoopLayouterEnabled(value);
  }

  public void setComponentLayoutEnabled(boolean value) {
    setComponentLayouterEnabled(value);
  }
}
