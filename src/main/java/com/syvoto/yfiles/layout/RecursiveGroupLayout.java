/*
 * The newer generation's recursive group layout: the recursive group layouter with the newer names
 * of its keys and settings, run through applyLayout. Both entries, applyLayout and doLayout, go
 * through applyLayout.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

public class RecursiveGroupLayout extends RecursiveGroupLayouter {
  /**
   * Maps group nodes to the layout algorithm that arranges their content; the same key as
   * {@link RecursiveGroupLayouter#GROUP_NODE_LAYOUTER_DPKEY}.
   */
  public static final Object GROUP_NODE_LAYOUT_DPKEY = GROUP_NODE_LAYOUTER_DPKEY;

  /**
   * Gives the source ends of edges a split id.
   */
  public static final EdgeDpKey<Object> SOURCE_SPLIT_ID_DPKEY =
      new EdgeDpKey<Object>(RecursiveGroupLayout.class, "SourceSplitIdDpKey");

  /**
   * Gives the target ends of edges a split id.
   */
  public static final EdgeDpKey<Object> TARGET_SPLIT_ID_DPKEY =
      new EdgeDpKey<Object>(RecursiveGroupLayout.class, "TargetSplitIdDpKey");

  /**
   * A layout algorithm that leaves the graph as it is; mapped to a group node, it keeps the
   * group's content where it is.
   */
  public static final ILayoutAlgorithm NULL_LAYOUT = LayouterAdapter.toAlgorithm(NULL_LAYOUTER);

  public RecursiveGroupLayout() {
  }

  public RecursiveGroupLayout(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  public RecursiveGroupLayout(ILayoutAlgorithm coreLayout, IGroupBoundsCalculator groupBoundsCalculator) {
    super(coreLayout, groupBoundsCalculator);
  }

  public boolean isFromSketchModeEnabled() {
    return isSketchConsiderationEnabled();
  }

  public void setFromSketchModeEnabled(boolean enabled) {
    setSketchConsiderationEnabled(enabled);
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
