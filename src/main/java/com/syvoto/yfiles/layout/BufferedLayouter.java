/*
 * Runs a layouter on a copy of a graph, so that the original graph is only touched when the
 * finished result is written back, or not at all.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IGraphInterface;

public class BufferedLayouter {
  private final ILayouter coreLayouter;

  public BufferedLayouter(ILayouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /**
   * Lays out a copy of the graph and writes the result into the given layout.
   */
  public void doLayout(IGraphInterface graph, IGraphLayout layout) {
    CopiedLayoutGraph copy = new CopiedLayoutGraph(graph, layout);
    coreLayouter.doLayout(copy);
    copy.commitLayoutToOriginalGraph();
  }

  /**
   * Lays out a copy of the graph and returns the result, addressed by the nodes and edges of the
   * graph; the given layout is left unchanged.
   */
  public IGraphLayout calcLayout(IGraphInterface graph, IGraphLayout layout) {
    CopiedLayoutGraph copy = new CopiedLayoutGraph(graph, layout);
    coreLayouter.doLayout(copy);
    return copy.getLayoutForOriginalGraph();
  }
}
