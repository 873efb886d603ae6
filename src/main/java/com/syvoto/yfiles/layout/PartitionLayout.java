/*
 * The newer generation's partition layout: the partition layouter run through applyLayout. Both
 * entries, applyLayout and doLayout, go through applyLayout.
 */
package com.syvoto.yfiles.layout;

public class PartitionLayout extends PartitionLayouter {

  @Override
  public void doLayout(LayoutGraph graph) {
    applyLayout(graph);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    super.doLayout(graph);
  }
}
