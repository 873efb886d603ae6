/*
 * Lets a layouter of the older API stand where a layout algorithm is expected: applyLayout runs its
 * doLayout and canLayout asks it.
 */
package com.syvoto.yfiles.layout;

final class LayouterAdapter implements ILayoutAlgorithm {
  private final ILayouter layouter;

  private LayouterAdapter(ILayouter layouter) {
    this.layouter = layouter;
  }

  /**
   * Returns the layouter itself when it is a layout algorithm already, else wraps it; null stays
   * null.
   */
  static ILayoutAlgorithm toAlgorithm(ILayouter layouter) {
    if (layouter == null || layouter instanceof ILayoutAlgorithm) {
      return (ILayoutAlgorithm) layouter;
    }
    return new LayouterAdapter(layouter);
  }

  /**
   * Returns the wrapped layouter of an adapter, else the algorithm itself.
   */
  static ILayouter toLayouter(ILayoutAlgorithm algorithm) {
    return algorithm instanceof LayouterAdapter ? ((LayouterAdapter) algorithm).layouter : algorithm;
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    layouter.doLayout(graph);
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return layouter.canLayout(graph);
  }
}
