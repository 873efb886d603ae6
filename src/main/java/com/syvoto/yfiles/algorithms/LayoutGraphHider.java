package com.syvoto.yfiles.algorithms;

/**
 * A {@link GraphHider} as the layout algorithms use it.
 */
public class LayoutGraphHider extends GraphHider {
  public LayoutGraphHider(final Graph graph) {
    super(graph);
  }

  /**
   * Returns a cursor over the nodes hidden so far.
   */
  public INodeCursor getHiddenNodeCursor() {
    return hiddenNodes();
  }
}
