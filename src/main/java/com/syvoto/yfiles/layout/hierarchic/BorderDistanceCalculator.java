/*
 * Computes the minimum horizontal distance between two neighbouring nodes of a layer from four
 * optional per-node values that the graph may register under the keys below. initialize looks up
 * the providers once per layout, getMinDistance combines them for each neighbour pair, and dispose
 * drops them again. Without a prior initialize, every distance is 0.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * This class is responsible for setting the minimum distances between adjacent nodes in the same
 * layer. It allows to set left and right distances for each node individually.
 */
class BorderDistanceCalculator implements IDrawingDistanceCalculator {
  /** The data provider key for the node-specific left border distance. */
  public static final NodeDpKey<Double> leftBorderKey =
      new NodeDpKey<>(BorderDistanceCalculator.class, "LeftBorderDpKey");

  /** The data provider key for the node-specific right border distance. */
  public static final NodeDpKey<Double> rightBorderKey =
      new NodeDpKey<>(BorderDistanceCalculator.class, "RightBorderDpKey");

  /** The data provider key for the node-specific left minimum gap distance. */
  public static final NodeDpKey<Double> leftMinDistanceKey =
      new NodeDpKey<>(BorderDistanceCalculator.class, "LeftMinDistanceDpKey");

  /** The data provider key for the node-specific right minimum gap distance. */
  public static final NodeDpKey<Double> rightMinDistanceKey =
      new NodeDpKey<>(BorderDistanceCalculator.class, "RightMinDistanceDpKey");

  /** The data provider for the node-specific left border distance. */
  private IDataProvider leftBorderProvider;

  /** The data provider for the node-specific right border distance. */
  private IDataProvider rightBorderProvider;

  /** The data provider for the node-specific left minimum gap distance. */
  private IDataProvider leftMinDistanceProvider;

  /** The data provider for the node-specific right minimum gap distance. */
  private IDataProvider rightMinDistanceProvider;

  /**
   * Lets getMinDistance return 0 at once when the graph registered none of the four keys; it stays
   * false until initialize finds at least one.
   */
  private boolean hasProviders;

  /** Creates a new instance of <code>BorderDistanceCalculator</code>. */
  public BorderDistanceCalculator() {}

  @Override
  public void initialize(
      LayoutGraph graph, ILayers layers, ILayoutDataProvider nodeInformationProvider) {
    // Any of these lookups may yield null; getMinDistance then counts that side as 0.
    leftBorderProvider = graph.getDataProvider(leftBorderKey);
    rightBorderProvider = graph.getDataProvider(rightBorderKey);
    leftMinDistanceProvider = graph.getDataProvider(leftMinDistanceKey);
    rightMinDistanceProvider = graph.getDataProvider(rightMinDistanceKey);
    hasProviders =
        leftMinDistanceProvider != null
            || rightMinDistanceProvider != null
            || leftBorderProvider != null
            || rightBorderProvider != null;
  }

  @Override
  public void dispose(
      LayoutGraph graph, ILayers layers, ILayoutDataProvider nodeInformationProvider) {
    // Clearing the references keeps a later getMinDistance from reading the providers of a graph
    // whose layout has finished.
    leftMinDistanceProvider = null;
    rightMinDistanceProvider = null;
    leftBorderProvider = null;
    rightBorderProvider = null;
    hasProviders = false;
  }

  @Override
  public double getMinDistance(
      LayoutGraph layoutGraph,
      ILayer layer,
      ILayoutDataProvider nodeInformationProvider,
      Node left,
      Node right) {
    if (!hasProviders) return 0;

    // Border values add up, the right border of left plus the left border of right, while minimum
    // gaps do not: only the larger gap counts, and the result is the larger of the sum and that
    // gap. For borders 4 and 3 and gaps 10 and 5 this gives max(7, 10) = 10. A null node, as at
    // either end of a layer, adds 0 for its side.
    return Math.max(
            (leftBorderProvider == null || right == null
                ? 0
                : leftBorderProvider.getDouble(right))
                + (rightBorderProvider == null || left == null
                    ? 0
                    : rightBorderProvider.getDouble(left)),
            Math.max(
                leftMinDistanceProvider == null || right == null
                    ? 0
                    : leftMinDistanceProvider.getDouble(right),
                rightMinDistanceProvider == null || left == null
                    ? 0
                    : rightMinDistanceProvider.getDouble(left)));
  }
}
