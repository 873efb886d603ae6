/*
 * The newer generation's component layout: the component layouter, run through applyLayout. Both
 * entries, applyLayout and doLayout, go through applyLayout, so a subclass overrides that one.
 */
package com.syvoto.yfiles.layout;

public class ComponentLayout extends ComponentLayouter {

  public ComponentLayout() {
  }

  public ComponentLayout(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  /**
   * Sets the preferred size of the layout, like {@link #setPreferredLayoutSize(double, double)}.
   */
  public void setPreferredSize(com.syvoto.yfiles.algorithms.YDimension size) {
    setPreferredLayoutSize(size.width, size.height);
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    applyLayout(graph);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    super.doLayout(graph);
  }
}
