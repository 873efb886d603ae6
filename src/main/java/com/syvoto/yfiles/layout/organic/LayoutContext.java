package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.YRandom;

/**
 * The state of the running layout that force calculators and stages may query.
 */
interface LayoutContext {
  YRandom getRandom();

  LayoutDataProvider getDataProvider();

  /**
   * The factor by which forces are scaled in the current iteration.
   */
  double getForceScale();

  /**
   * The progress of the iterations, from 0 at the start to 1 at the end.
   */
  double getProgress();

  /**
   * The node and edge information of the running layout; the engine's data provider is one.
   */
  default GraphInformation getGraphInformation() {
    return (GraphInformation) getDataProvider();
  }

  /**
   * The length scale of the forces: the preferred edge length.
   */
  default double getScale() {
    return getDataProvider().getEdgeLengthFactor();
  }

  /**
   * The distance that nodes should keep at least.
   */
  default double getBaseDistance() {
    return getDataProvider().getMinNodeDistance();
  }

  /**
   * The factor by which the repulsion between nodes is strengthened; 1 leaves it as it is.
   */
  default double getRepulsionFactor() {
    return 1;
  }
}
