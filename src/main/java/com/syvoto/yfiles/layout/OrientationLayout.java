/*
 * The newer generation's orientation stage: the orientation layouter with the newer names, run
 * through applyLayout. While it runs, it registers itself with the graph under
 * PARTITION_ORIENTATION_DPKEY, so that the core can read the orientation.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.GraphDpKey;

public class OrientationLayout extends OrientationLayouter {
  /**
   * Holds, during a layout, the orientation stage the core runs in.
   */
  public static final GraphDpKey<OrientationLayout> PARTITION_ORIENTATION_DPKEY =
      new GraphDpKey<OrientationLayout>(OrientationLayout.class, "PartitionOrientationDpKey");

  public OrientationLayout() {
  }

  public OrientationLayout(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  public OrientationLayout(LayoutOrientation orientation) {
    super(orientation);
  }

  public void setMirrorMode(MirrorModes value) {
    setMirrorMask(MirrorMask.fromOrdinal(value.value()));
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    applyLayout(graph);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    graph.addDataProvider(PARTITION_ORIENTATION_DPKEY, DataProviders.createConstantDataProvider(this));
    super.doLayout(graph);
    graph.removeDataProvider(PARTITION_ORIENTATION_DPKEY);
  }
}
