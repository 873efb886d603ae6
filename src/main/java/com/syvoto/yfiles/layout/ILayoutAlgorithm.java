/*
 * Layout algorithm contract of the newer API: applyLayout lays out the given graph. It is a layouter
 * of the older API too: doLayout hands on to applyLayout, and every graph is accepted.
 */
package com.syvoto.yfiles.layout;

public interface ILayoutAlgorithm extends ILayouter {

  public void applyLayout(LayoutGraph graph);

  @Override
  public default void doLayout(LayoutGraph graph) {
    applyLayout(graph);
  }

  @Override
  public default boolean canLayout(LayoutGraph graph) {
    return true;
  }
}
