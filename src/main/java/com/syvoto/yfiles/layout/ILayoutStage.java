/*
 * A layouter that wraps another one, its core: it prepares the graph, hands it on to the core and
 * finishes the result. It carries the members of both API generations: getCoreLayouter and
 * setCoreLayouter beside getCoreLayout and setCoreLayout, doLayout beside applyLayout. Each default
 * hands on to the other generation's member, so a stage overrides the members of one generation.
 */
package com.syvoto.yfiles.layout;

public interface ILayoutStage extends ILayouter, ILayoutAlgorithm {

  public default ILayouter getCoreLayouter() {
    return LayouterAdapter.toLayouter(getCoreLayout());
  }

  public default void setCoreLayouter(ILayouter coreLayouter) {
    setCoreLayout(LayouterAdapter.toAlgorithm(coreLayouter));
  }

  public default ILayoutAlgorithm getCoreLayout() {
    return LayouterAdapter.toAlgorithm(getCoreLayouter());
  }

  public default void setCoreLayout(ILayoutAlgorithm coreLayout) {
    setCoreLayouter(LayouterAdapter.toLayouter(coreLayout));
  }

  @Override
  public default void applyLayout(LayoutGraph graph) {
    doLayout(graph);
  }

  @Override
  public default void doLayout(LayoutGraph graph) {
    applyLayout(graph);
  }

  /**
   * Asks the core; without one the graph is accepted.
   */
  @Override
  public default boolean canLayout(LayoutGraph graph) {
    ILayouter core = getCoreLayouter();
    return core == null || core.canLayout(graph);
  }
}
